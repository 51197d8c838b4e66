/*
 * Works as an untyped Provider of BillingModelFactory. Every get goes through the static
 * newInstance, which builds a new factory that shares the same helper provider.
 */
package app.purchase;

import javax.inject.Provider;

public final class BillingModelFactoryFactory implements Provider {
    private final Provider<SubscriptionPurchaseHelper> subscriptionHelperProvider;

    public BillingModelFactoryFactory(Provider<SubscriptionPurchaseHelper> subscriptionHelperProvider) {
        this.subscriptionHelperProvider = subscriptionHelperProvider;
    }

    @Override
    public BillingModelFactory get() {
        return newInstance(subscriptionHelperProvider);
    }

    public static BillingModelFactory newInstance(Provider<SubscriptionPurchaseHelper> subscriptionHelperProvider) {
        return new BillingModelFactory(subscriptionHelperProvider);
    }
}
