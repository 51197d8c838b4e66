/*
 * Builds an AuthModel for each SavedStateHandle, pulling an ApiClient and AccountPreferences from
 * the injected providers at creation time rather than at construction. Every create call asks both
 * providers again.
 */
package app.account;

import agi.app.account.AuthModel;

import app.client.ApiClient;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates an AuthModel with its dependencies
 */
public final class AuthModelFactory implements androidx.hilt.lifecycle.ViewModelAssistedFactory<AuthModel> {

    public final Provider<ApiClient> serviceProvider;
    public final Provider<AccountPreferences> prefsProvider;

    @Inject
    public AuthModelFactory(Provider<ApiClient> serviceProvider,
                            Provider<AccountPreferences> prefsProvider) {
        this.serviceProvider = serviceProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public AuthModel create(androidx.lifecycle.SavedStateHandle storeOwner) {
        return new AuthModel(serviceProvider.get(), prefsProvider.get(), storeOwner);
    }
}
