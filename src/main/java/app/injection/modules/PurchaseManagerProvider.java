package app.injection.modules;

import agi.billing.PurchaseManager;

import android.content.Context;

import javax.inject.Provider;

/**
 * Every get() asks contextProvider for a context; the manager itself comes from getInstance in
 * BillingModule.
 */
public final class PurchaseManagerProvider implements Provider<PurchaseManager> {
  private final BillingModule module;

  private final Provider<Context> contextProvider;

  public PurchaseManagerProvider(BillingModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PurchaseManager get() {
    return proxyProvidePurchaseManager(module, contextProvider.get());
  }

  /**
   * Static form of get() taking an already-resolved context.
   */
  public static PurchaseManager proxyProvidePurchaseManager(BillingModule instance,
      Context context) {
    PurchaseManager purchaseManager = instance.providePurchaseManager(context);
    k.b.c.c(purchaseManager, "Cannot return null from a non-@Nullable @Provides method");
    return purchaseManager;
  }
}
