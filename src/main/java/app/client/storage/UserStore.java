/*
 * Persists the signed-in user as a JSON string in the shared preference file and rebuilds a User
 * from it using the app resources. saveUser writes the user's toString form, so getUser relies on
 * that form being JSON. When nothing is saved, the empty default fails to parse and getUser
 * returns null. clearUser removes the JSON entry and every key in USER_DATA_KEYS.
 */
package app.client.storage;

import agi.client.types.User;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user in shared preferences.
 * Also see User class for more information.
 */
public class UserStore extends PreferencesStore {
    public static final String USER_JSON = "User.json";
    /**
     * Each listed key is removed by clearUser; keys not in this list are left untouched.
     */
    public static final String[] USER_DATA_KEYS = {
            "self",
            "outbox",
            "inbox",
            "friends",
            "events",
            "permissions",
            "birthday",
            "birth_day",
            "birth_month",
            "first_name",
            "last_name",
            "type",
            "email",
            "id",
            "contacts",
            "purchases",
            "owned-products",
            "verify-email",
            "email_verified",
            "password_expired",
            "billing_address",
            "provider_id"
    };
    public UserStore(Context context) {
        super(context);
    }

    public void clearUser() {
        editor.remove(USER_JSON);
        for (String key : USER_DATA_KEYS) {
            editor.remove(key);
        }

        editor.apply();
    }

    public User getUser() {
        String userJsonString = preferences.getString(USER_JSON, "");
        Resources res = getContext().getResources();

        JSONObject userJsonObject;
        try {
            userJsonObject = new JSONObject(userJsonString);
        } catch (JSONException e) {
            return null;
        }
        return new User(userJsonObject, res);
    }

    public void saveUser(User user) {
        editor.putString(USER_JSON, user.toString());
        editor.apply();
    }
}
