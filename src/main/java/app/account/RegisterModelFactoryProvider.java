/*
 * Builds RegisterModelFactory instances through the static create method, which passes both
 * providers straight into the constructor. Its own get always throws AbstractMethodError, so
 * callers must use create.
 */
package app.account;

import android.content.res.Resources;

import app.client.ApiClient;

import javax.inject.Provider;

/**
 * Provides a RegisterModelFactory
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class RegisterModelFactoryProvider implements Provider {

    public static RegisterModelFactory create(Provider<ApiClient> serviceProvider, Provider<Resources> resourcesProvider) {
        return new RegisterModelFactory(serviceProvider, resourcesProvider);
    }

    // this provider has no instance value of its own
    @Override
    public Object get() {
        throw new AbstractMethodError();
    }
}
