/*
 * Supplies a SubscriptionPurchaseHelper by fetching a Context, an ApiClient and a PurchaseManager
 * from their providers and handing them to BillingModule.provideBillingService. The static method
 * holds the logic so callers with values already in hand can skip the providers; either way a null
 * helper is refused.
 */
package app.injection.modules;

import agi.billing.PurchaseManager;

import android.content.Context;

import app.client.ApiClient;
import app.purchase.SubscriptionPurchaseHelper;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class BillingServiceProvider implements Provider<SubscriptionPurchaseHelper> {
  private final BillingModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> clientProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  public BillingServiceProvider(BillingModule module, Provider<Context> contextProvider,
      Provider<ApiClient> clientProvider, Provider<PurchaseManager> purchaseManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  @Override
  public SubscriptionPurchaseHelper get() {
    // All three dependency providers are queried on every get(), and since the module constructs a
    // new helper per call, each get() yields a distinct instance.
    return provideBillingService(module, contextProvider.get(), clientProvider.get(), purchaseManagerProvider.get());
  }

  public static SubscriptionPurchaseHelper provideBillingService(BillingModule instance,
      Context context, ApiClient client, PurchaseManager purchaseManager) {
    SubscriptionPurchaseHelper helper = instance.provideBillingService(context, client, purchaseManager);
    // Throws a NullPointerException with this message if the module returns null.
    Preconditions.checkNotNull(helper, "Cannot return null from a non-@Nullable @Provides method");
    return helper;
  }
}
