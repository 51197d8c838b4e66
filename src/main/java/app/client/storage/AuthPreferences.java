/*
 * Keeps the authentication token in the shared preference store. An empty token is stored as null,
 * which removes the key, so hasToken is false after setToken("") just as after clearToken.
 */
package app.client.storage;

import android.content.Context;
import android.text.TextUtils;

public class AuthPreferences extends PreferencesStore {
    public AuthPreferences(Context context) {
        super(context);
    }

    public void clearToken() {
        editor.remove("authentication_token");
        editor.apply();
    }

    public String getToken() {
        return preferences.getString("authentication_token", null);
    }

    public boolean hasToken() {
        return getToken() != null;
    }

    public void setToken(String token) {
        editor.putString("authentication_token", TextUtils.isEmpty(token) ? null : token);
        editor.apply();
    }
}
