/*
 * Builds AccountModelFactory instances through the static create method, which passes both
 * providers straight into the constructor. Its own get always throws AbstractMethodError, so
 * callers must go through create.
 */
package app.account;

import android.content.res.Resources;

import app.client.ApiClient;

import javax.inject.Provider;

/**
 * Provides an AccountModelFactory
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class AccountModelFactoryProvider implements Provider {

    public static AccountModelFactory create(Provider<ApiClient> serviceProvider, Provider<Resources> resourcesProvider) {
        return new AccountModelFactory(serviceProvider, resourcesProvider);
    }

    // this provider has no instance value of its own
    @Override
    public Object get() {
        throw new AbstractMethodError();
    }
}
