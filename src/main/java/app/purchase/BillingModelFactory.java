package app.purchase;

import agi.app.purchase.BillingModel;

import i.q.w;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates each BillingModel around the given saved state handle.
 */
public final class BillingModelFactory implements i.o.a.b<BillingModel> {
    private final Provider<SubscriptionPurchaseHelper> subscriptionHelperProvider;

    @Inject
    public BillingModelFactory(Provider<SubscriptionPurchaseHelper> subscriptionHelperProvider) {
        this.subscriptionHelperProvider = subscriptionHelperProvider;
    }

    @Override
    public BillingModel a(w savedStateHandle) {
        // Each model gets its own helper from the provider.
        return new BillingModel(subscriptionHelperProvider.get(), savedStateHandle);
    }
}
