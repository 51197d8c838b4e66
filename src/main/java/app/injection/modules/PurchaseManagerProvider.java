/*
 * Supplies a PurchaseManager by passing its provider's Context to
 * BillingModule.providePurchaseManager, which delegates to PurchaseManager.Companion.getInstance.
 */
package app.injection.modules;

import agi.billing.PurchaseManager;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class PurchaseManagerProvider implements Provider<PurchaseManager> {
  private final BillingModule module;

  private final Provider<Context> contextProvider;

  public PurchaseManagerProvider(BillingModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PurchaseManager get() {
    // This class keeps no copy, so whether repeated get() calls return the same manager is decided
    // by getInstance.
    return providePurchaseManager(module, contextProvider.get());
  }

  public static PurchaseManager providePurchaseManager(BillingModule instance,
      Context context) {
    PurchaseManager purchaseManager = instance.providePurchaseManager(context);
    // A null manager throws a NullPointerException here.
    Preconditions.checkNotNull(purchaseManager, "Cannot return null from a non-@Nullable @Provides method");
    return purchaseManager;
  }
}
