/*
 * Reads developer switches from shared preferences through PreferenceHelper. Every switch is gated
 * on the unlock flag, so each reads false until unlock has run, whatever the stored switch says.
 * load applies the log switch to Logger.
 */
package app.settings;

import agi.app.R;

import android.content.Context;
import android.util.Log;

import app.util2.Logger;
import app.util2.PreferenceHelper;

/**
 * The developer settings: the unlock gesture turns them on, and the developer log setting then
 * decides whether debug logging is on.
 */
public class SettingsReader extends PreferenceHelper {

    /**
     * Both keys read as false until they are written.
     */
    public static final String UNLOCKED_KEY = "agi.app.settings.developer_settings_unlocked";
    public static final String EXPORT_PENDING_KEY = "agi.app.settings.export_pending";

    public SettingsReader(Context context) {
        super(context);
    }

    /**
     * Applies the stored settings: debug logging while the developer settings are on and their
     * log setting is checked.
     */
    public void load() {
        // This only raises the log level; when debug mode is off, the Logger level is left as it
        // was.
        if (isDebugMode()) {
            Logger.setLogLevel(Log.DEBUG);
        }
    }

    /**
     * The developer log setting, while the developer settings are on.
     */
    public boolean isDebugMode() {
        return isEnabled() && getPreferences().getBoolean(getString2(R.string.agi_app_settings_dev_log_key), false);
    }

    /**
     * Whether the next card sent should carry the font sample pages instead of its own pages
     * (a developer check of the fonts on the server's renderer); cleared once used.
     */
    public boolean isExportPending() {
        return isEnabled() && getPreferences().getBoolean(EXPORT_PENDING_KEY, false);
    }

    /**
     * Unlike the getter, this is not gated on isEnabled: the flag is cleared whether or not the
     * settings are unlocked.
     */
    public void clearExportPending() {
        putBoolean(EXPORT_PENDING_KEY, false);
    }

    public boolean isEnabled() {
        return getPreferences().getBoolean(UNLOCKED_KEY, false);
    }

    /**
     * Turns the developer settings on, for good on this install.
     */
    public void unlock() {
        putBoolean(UNLOCKED_KEY, true);
    }

    /**
     * Whether the developer settings ask the registration forms to fill in a new test account.
     */
    public boolean isTestDataEnabled() {
        // The keys for these switches are resource strings read through getString2, unlike the two
        // constant keys above.
        return isEnabled() && getPreferences().getBoolean(
                getString2(R.string.agi_app_settings_dev_test_data_key), false);
    }

    /**
     * Whether the developer settings ask for the home marketing pop-up again, even when its
     * content was already shown.
     */
    public boolean isPendingMarketing() {
        return isEnabled() && getPreferences().getBoolean(
                getString2(R.string.agi_app_settings_dev_pending_marketing_key), false);
    }

    /**
     * Whether the developer settings ask the message screen to start from the default message
     * when the card has none.
     */
    public boolean isDefaultMessageEnabled() {
        return isEnabled() && getPreferences().getBoolean(
                getString2(R.string.agi_app_settings_dev_default_message_key), false);
    }
}
