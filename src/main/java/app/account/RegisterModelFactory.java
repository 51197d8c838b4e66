package app.account;

import agi.app.account.RegisterModel;

import android.content.res.Resources;

import app.client.ApiClient;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates a RegisterModel with its dependencies
 */
public final class RegisterModelFactory implements i.o.a.b<RegisterModel> {

    public final Provider<ApiClient> serviceProvider;
    public final Provider<Resources> resourcesProvider;

    @Inject
    public RegisterModelFactory(Provider<ApiClient> serviceProvider,
                                Provider<Resources> resourcesProvider) {

        this.serviceProvider = serviceProvider;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public RegisterModel a(i.q.w storeOwner) {
        return new RegisterModel(serviceProvider.get(), resourcesProvider.get(), storeOwner);
    }
}
