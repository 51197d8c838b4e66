package app.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Helper to store one-time flags in shared prefs, based on the key.
 */
public class OneTimeFlags {

    public final Context context;

    public OneTimeFlags(Context context) {
        this.context = context;
    }

    public boolean isNotSet(String key) {
        // Only the key's presence counts, so any stored value, even false, marks the flag as set.
        return !PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public void markSet(String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).commit();
    }

}
