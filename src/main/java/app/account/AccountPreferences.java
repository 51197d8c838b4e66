/*
 * Keeps the signed-in account's email, password, provider and last-login time in a private
 * preferences file, and decides when the user must sign in again. saveCredentials and
 * updateTimestamp write the timestamp that needsReauth later reads, and clear removes all of it.
 * Every read opens the store anew through getStore, and every write applies asynchronously on its
 * own edit.
 */
package app.account;

import agi.app.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Date;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

/**
 * AccountPreferences provides a wrapper around key/value store holding account credentials
 */
public final class AccountPreferences {

    public final Context context;

    public AccountPreferences(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
    }

    /**
     * The account's own preferences file, so clear() forgets the credentials and nothing else.
     */
    public final SharedPreferences getStore() {
        return this.context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public final void clear() {
        getStore().edit().clear().apply();
    }

    /**
     * A missing key and a stored null both come back as "", so callers never see null.
     */
    public final String getPreference(final String key) {
        String value = getStore().getString(key, "");
        return value != null ? value : "";
    }

    /**
     * Returns true when the email or the password is empty. Otherwise only providers named in the
     * requires_reauth resource array can expire, and any other provider never does.
     */
    public final boolean needsReauth() {
        AccountCredentials credentials = this.getCredentials();

        if (!credentials.hasCredentials()) {
            return true;
        }

        Resources res = this.context.getResources();

        final String[] authTypes = res.getStringArray(R.array.requires_reauth);
        Intrinsics.checkNotNullExpressionValue(authTypes, "context.resources.getStr\u2026(R.array.requires_reauth)");

        final String provider = this.getPreference("provider");

        // if this provider is in the list of providers that need
        // reauthorization, check the last login timestamp to see
        // if it should be refreshed.
        if (ArraysKt.contains(authTypes, provider)) {
            final long now = System.currentTimeMillis();
            final int reauthInterval = res.getInteger(R.integer.reauth_milliseconds);

            // Falls back to now when no timestamp is stored, so expiration is now plus the
            // interval, which is never before now for a non-negative interval.
            final long lastLogin = getStore().getLong("timestamp", now);

            final Date expiration = new Date(lastLogin + reauthInterval);
            final Date current = new Date(now);

            // Example: lastLogin 1000, interval 500 and now 1600 give expiration 1500, which is
            // before 1600, so the user must sign in again; at now 1500 they need not.
            return expiration.before(current);
        } else {
            return false;
        }
    }

    public final AccountCredentials getCredentials() {
        long timestamp = getStore().getLong("timestamp", 0L);

        return new AccountCredentials(
                this.getPreference("email"),
                this.getPreference("password"),
                this.getPreference("provider"),
                timestamp
        );
    }

    public final void updateTimestamp() {
        getStore().edit().putLong("timestamp", System.currentTimeMillis()).apply();
    }

    /**
     * A null provider leaves any previously stored provider in place; email and password are
     * always overwritten and the timestamp reset to now.
     */
    public final void saveCredentials(String email, String password, String provider) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(password, "password");

        this.putPreference("email", email);
        this.putPreference("password", password);

        if (provider != null) {
            this.putPreference("provider", provider);
        }

        getStore().edit().putLong("timestamp", System.currentTimeMillis()).apply();
    }

    public final void putPreference(final String key, final String value) {
        getStore().edit().putString(key, value).apply();
    }

    /**
     * Holds one read of the stored credentials; empty strings stand for values that were never
     * saved.
     */
    public static final class AccountCredentials {

        public String email;
        public String password;
        public String provider;

        public AccountCredentials(String email, String password,
                                  String provider, final long timestamp) {
            super();

            Intrinsics.checkNotNullParameter(email, "email");
            Intrinsics.checkNotNullParameter(password, "password");
            Intrinsics.checkNotNullParameter(provider, "provider");

            this.email = email;
            this.password = password;
            this.provider = provider;
        }

        public final String getEmail() {
            return this.email;
        }

        public final String getPassword() {
            return this.password;
        }

        public final String getProvider() {
            return this.provider;
        }

        /**
         * Both email and password must be non-empty; the provider is not checked.
         */
        public final boolean hasCredentials() {
            return this.email.length() > 0 && this.password.length() > 0;
        }
    }
}
