/*
 * Settings screen: it loads the preference XML on top of the base settings, sends the back key to
 * a delegate and wires up one preference that crashes on purpose.
 */
package com.callelin.preferences;

import agi.app.ActivityDelegate;
import agi.app.settings.CompatibilitySettingsActivity;

import android.preference.Preference;
import android.view.KeyEvent;

import com.callelin.R;

public class SettingsActivity extends CompatibilitySettingsActivity {


    public final void addCrashTestPreference() {
        Preference crashTestPreference = findPreference(getResources().getString(R.string.settings_preference_crash_test_key));
        crashTestPreference.setOnPreferenceClickListener(preference -> {
            // Every click throws this exception; its message marks it as a crash-reporting test.
            throw new RuntimeException("Crashlytics reporting test");
        });
    }

    public ActivityDelegate delegate;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to delegate, which is null until addExtraPreferences creates it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return delegate.onKeyDown(this, keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void addExtraPreferences() {
        super.addExtraPreferences();
        // Preferences must be loaded before addCrashTestPreference, because its findPreference
        // lookup needs them present.
        addPreferencesFromResource(R.xml.preferences);
        delegate = new ActivityDelegate.DefaultActivityDelegate();
        addCrashTestPreference();
    }
}
