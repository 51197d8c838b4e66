/*
 * Reads and writes country strings in the shared preferences that PreferenceHelper provides. One
 * cached country sits under a fixed key, and a saved country sits under a key taken from a string
 * resource. Both getters return an empty string when nothing is stored.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;

import app.util2.PreferenceHelper;

import com.callelin.R;

/**
 * Stores locale related settings.
 */
public class LocaleSettings extends PreferenceHelper {

    private static final String CACHE_COUNTRY = "agi.app.locale.locale_settings";

    public LocaleSettings(Context context) {
        super(context);
    }

    public String getSavedLocale() {
        SharedPreferences prefs = getPreferences();
        String countryPreference = prefs.getString(CACHE_COUNTRY, "");
        return countryPreference;
    }

    public String getSavedCountry() {
        SharedPreferences prefs = getPreferences();
        String countryPreference = prefs.getString(getString2(R.string.agi_app_country_name), "");
        return countryPreference;
    }

    public void saveLocale(String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(CACHE_COUNTRY, value);
        // apply writes to disk in the background, but reads from these preferences see the new
        // value at once.
        editor.apply();
    }
}
