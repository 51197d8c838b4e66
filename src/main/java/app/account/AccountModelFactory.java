/*
 * Builds an AccountModel for each SavedStateHandle it is given. It takes an ApiClient and
 * Resources from the injected providers at that moment rather than at construction. Each create
 * call asks both providers again, and the handle is passed through unchanged.
 */
package app.account;

import agi.app.account.AccountModel;

import android.content.res.Resources;

import app.client.ApiClient;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Generate AccountModel with dependencies
 */
public final class AccountModelFactory implements androidx.hilt.lifecycle.ViewModelAssistedFactory<AccountModel> {

    public final Provider<ApiClient> serviceProvider;
    public final Provider<Resources> resourcesProvider;

    @Inject
    public AccountModelFactory(Provider<ApiClient> serviceProvider,
                               Provider<Resources> resourcesProvider) {

        this.serviceProvider = serviceProvider;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public AccountModel create(androidx.lifecycle.SavedStateHandle storeOwner) {
        return new AccountModel(serviceProvider.get(), resourcesProvider.get(), storeOwner);
    }
}
