/*
 * Builds AuthModelFactory instances only through the static create method, which passes both
 * providers straight through. Calling get always throws AbstractMethodError.
 */
package app.account;

import app.client.ApiClient;

import javax.inject.Provider;

/**
 * Provides an AuthModelFactory
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class AuthModelFactoryProvider implements Provider {

    public static AuthModelFactory create(Provider<ApiClient> serviceProvider, Provider<AccountPreferences> prefsProvider) {
        return new AuthModelFactory(serviceProvider, prefsProvider);
    }

    // this provider has no instance value of its own
    @Override
    public Object get() {
        throw new AbstractMethodError();
    }
}
