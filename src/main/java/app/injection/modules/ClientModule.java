/*
 * Provides the ApiClient, via ApiClient.getInstance, and a fresh AccountPreferences on each call,
 * both built from a Context.
 */
package app.injection.modules;

import android.content.Context;

import app.account.AccountPreferences;
import app.client.ApiClient;

public final class ClientModule {

    public final AccountPreferences provideHelper(Context context) {
        return new AccountPreferences(context);
    }

    public final ApiClient provideClient(Context context) {
        return ApiClient.getInstance(context);
    }

}
