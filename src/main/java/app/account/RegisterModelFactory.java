/*
 * Builds a RegisterModel for each SavedStateHandle, fetching an ApiClient and Resources from the
 * injected providers on every create call rather than once at construction. The handle is passed
 * through unchanged.
 */
package app.account;

import agi.app.account.RegisterModel;

import android.content.res.Resources;

import app.client.ApiClient;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates a RegisterModel with its dependencies
 */
public final class RegisterModelFactory implements androidx.hilt.lifecycle.ViewModelAssistedFactory<RegisterModel> {

    public final Provider<ApiClient> serviceProvider;
    public final Provider<Resources> resourcesProvider;

    @Inject
    public RegisterModelFactory(Provider<ApiClient> serviceProvider,
                                Provider<Resources> resourcesProvider) {

        this.serviceProvider = serviceProvider;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public RegisterModel create(androidx.lifecycle.SavedStateHandle storeOwner) {
        return new RegisterModel(serviceProvider.get(), resourcesProvider.get(), storeOwner);
    }
}
