/*
 * Hosts a SettingsFragment and watches the default shared preferences while resumed. When a
 * host-related key or the preview date key changes, it clears the client state and cached database
 * tables, returns RESULT_OK with an intent naming the kind of change, and finishes. The listener
 * is registered in onResume and removed in onPause, so only changes made while the screen is in
 * the foreground are handled.
 */
package agi.app.settings;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.AgiAppIntent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.analytics.AnalyticsTracker;
import app.client.storage.ClientDatabaseHelper;
import app.settings.DevPreviewDate;

public class SettingsActivity extends AGIActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onLifecycleAttached(AnalyticsTracker provider) {
        provider.trackScreen(
                this,
                Event.Screen.Settings
        );
    }

    /**
     * Matches the exact key "agi.env" or any key ending with one of the listed suffixes. For
     * example, "foo.server" matches and "foo.servers" does not.
     */
    public boolean isHostPreference(String key) {
        return key.equals("agi.env") ||
                key.endsWith(".server") ||
                key.endsWith(".sandbox_ip_address") ||
                key.endsWith(".sandbox_port");
    }

    public void finishForHostChange() {
        clearCachedData();
        setResult(RESULT_OK, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.CHANGE_HOST)));
        finish();
    }

    public void finishForPreviewDateChange() {
        clearCachedData();
        setResult(RESULT_OK, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.CHANGE_PREVIEW_DATE)));
        finish();
    }

    public boolean isPreviewDateKey(String key) {
        // The preview date key is compared against the string resource referenced by
        // DevPreviewDate.dateKey.
        return key.equals(getResources().getString(DevPreviewDate.dateKey));
    }

    /**
     * Runs before setResult in both finish paths.
     */
    public void clearCachedData() {
        client.reset();
        ClientDatabaseHelper.clearAllTables(getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceFragment fragment = new SettingsFragment();
        this.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Host keys are checked first; keys that match neither rule are ignored.
        if (isHostPreference(key)) {
            finishForHostChange();
        } else if (isPreviewDateKey(key)) {
            finishForPreviewDateChange();
        }
    }

}
