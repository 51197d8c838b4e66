/*
 * Builds a BillingModel for Hilt's assisted view-model factory. It pairs a
 * SubscriptionPurchaseHelper taken from the injected provider with the SavedStateHandle passed at
 * creation time.
 */
package app.purchase;

import agi.app.purchase.BillingModel;

import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class BillingModelFactory implements androidx.hilt.lifecycle.ViewModelAssistedFactory<BillingModel> {
    private final Provider<SubscriptionPurchaseHelper> subscriptionHelperProvider;

    @Inject
    public BillingModelFactory(Provider<SubscriptionPurchaseHelper> subscriptionHelperProvider) {
        this.subscriptionHelperProvider = subscriptionHelperProvider;
    }

    @Override
    public BillingModel create(SavedStateHandle savedStateHandle) {
        // Each create asks the provider again for a helper instead of holding one helper itself.
        return new BillingModel(subscriptionHelperProvider.get(), savedStateHandle);
    }
}
