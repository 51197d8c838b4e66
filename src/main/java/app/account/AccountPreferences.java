package app.account;

import agi.app.R;

import android.content.Context;
import android.content.res.Resources;

import java.util.Date;

/**
 * AccountPreferences provides a wrapper around key/value store holding account credentials
 */
public final class AccountPreferences {

    public final Context context;

    public AccountPreferences(final Context context) {
        m.q.c.i_2.f(context, "context");

        this.context = context;
    }

    public final void clear() {
        l.a.a.a.b.b(this.context);
    }

    public final String getPreference(final String key) {
        String value = l.a.a.a.b.e(this.context, key, "");
        return value != null ? value : "";
    }

    public final boolean needsReauth() {
        AccountCredentials credentials = this.getCredentials();

        if (!credentials.hasCredentials()) {
            return true;
        }

        Resources res = this.context.getResources();

        final String[] authTypes = res.getStringArray(R.array.requires_reauth);
        m.q.c.i_2.e(authTypes, "context.resources.getStr\u2026(R.array.requires_reauth)");

        final String provider = this.getPreference("provider");

        // if this provider is in the list of providers that need
        // reauthorization, check the last login timestamp to see
        // if it should be refreshed.
        if (m.l.g_2.d(authTypes, provider)) {
            final long now = System.currentTimeMillis();
            final int reauthInterval = res.getInteger(R.integer.reauth_milliseconds);

            final long lastLogin = l.a.a.a.b.c(this.context, "timestamp", now);

            final Date expiration = new Date(lastLogin + reauthInterval);
            final Date current = new Date(now);

            return expiration.before(current);
        } else {
            return false;
        }
    }

    public final AccountCredentials getCredentials() {
        long timestamp = l.a.a.a.b.c(this.context, "timestamp", 0L);

        return new AccountCredentials(
                this.getPreference("email"),
                this.getPreference("password"),
                this.getPreference("provider"),
                timestamp
        );
    }

    public final void updateTimestamp() {
        l.a.a.a.b.g(this.context, "timestamp", System.currentTimeMillis());
    }

    public final void saveCredentials(String email, String password, String provider) {
        m.q.c.i_2.f(email, "email");
        m.q.c.i_2.f(password, "password");

        this.putPreference("email", email);
        this.putPreference("password", password);

        if (provider != null) {
            this.putPreference("provider", provider);
        }

        l.a.a.a.b.g(this.context, "timestamp", System.currentTimeMillis());
    }

    public final void putPreference(final String key, final String value) {
        l.a.a.a.b.h(this.context, key, value);
    }

    public static final class AccountCredentials {

        public String email;
        public String password;
        public String provider;

        public AccountCredentials(String email, String password,
                                  String provider, final long timestamp) {
            super();

            m.q.c.i_2.f(email, "email");
            m.q.c.i_2.f(password, "password");
            m.q.c.i_2.f(provider, "provider");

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

        public final boolean hasCredentials() {
            return this.email.length() > 0 && this.password.length() > 0;
        }
    }
}
