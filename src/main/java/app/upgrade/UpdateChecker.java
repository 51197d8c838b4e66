/*
 * Decides whether the app must be upgraded and, if so, replaces the current screen with a shield
 * activity. getUpgradeVersion reads a version string from shared preferences and falls back to the
 * installed package's version name. isUpgradeRequired passes that version to the minimum-version
 * check unless the application reports its client as dead. openUpgradeShield makes the same
 * dead-client test to choose which shield to start. Both checks cast the stored context to
 * AGIBaseApplication.
 */
package app.upgrade;

import agi.apiclient.content.Flag;
import agi.app.AGIBaseApplication;
import agi.app.AgiAppIntent;
import agi.app.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class UpdateChecker {
    public final Context context;
    public final SharedPreferences prefs;

    public UpdateChecker(Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public UpdateChecker(Context context, SharedPreferences prefs) {
        // Only the application context is kept, and the casts to AGIBaseApplication below need it
        // to be that class or they throw ClassCastException.
        this.context = context.getApplicationContext();
        this.prefs = prefs;
    }

    public final String getUpgradeVersion() {
        String upgradeKey = context.getString(R.string.agi_app_settings_dev_upgrade_key);
        String upgradeVersion = prefs.getString(upgradeKey, null);

        // default to app version if not set
        if(TextUtils.isEmpty(upgradeVersion)) {
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                upgradeVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return upgradeVersion;
    }

    /**
     * Checks whether an upgrade is required.
     *
     * @return true if not up to date, false otherwise
     */
    public boolean isUpgradeRequired() {
        boolean upgradeRequired = true;
        AGIBaseApplication baseApplication = (AGIBaseApplication) context;
        Flag.VersionNumber agi = null;

        // A dead client forces the upgrade path whatever the version is.
        if (baseApplication.isClientDead()) {
            upgradeRequired = true; // required if service is dead
        } else {
            upgradeRequired = agi.isBelowMinimumVersion(getUpgradeVersion()).booleanValue();
        }

        return upgradeRequired;
    }

    /**
     * Starts the app shield or the update shield and finishes the given activity.
     */
    public void openUpgradeShield(Activity activity) {
        Intent intent;
        AGIBaseApplication baseApplication = (AGIBaseApplication) context;

        // A dead client opens the app shield, any other state the update shield; the activity
        // finishes after starting it, so Back does not return to it.
        if (baseApplication.isClientDead()) {
            intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_APP_SHIELD));
        } else {
            intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_SHIELD));
        }

        activity.startActivity(intent);
        activity.finish();
    }

}
