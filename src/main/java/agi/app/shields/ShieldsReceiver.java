/*
 * Keeps a raised or lowered flag in the default shared preferences, keyed by the app-specific
 * raise action name, and reacts to raise and lower broadcasts. A raise broadcast sets the flag and
 * starts launchIntent only when the flag was clear. A lower broadcast clears the flag only when it
 * was set. Building the receiver clears the flag before it stores the launch intent.
 */
package agi.app.shields;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.client.storage.BroadcastHelper;

public class ShieldsReceiver extends BroadcastReceiver {

    public ShieldsReceiver(Context context, Intent intent) {
        lowerShields(context);
        launchIntent = intent;
    }

    public Intent launchIntent;

    public boolean isShieldsRaised(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never written reads as false, so shields count as lowered until a raise
        // is stored.
        return preferences.getBoolean(getShieldsPrefKey(context), false);
    }

    public final void setShieldsRaised(Context context, boolean shieldsUp) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getShieldsPrefKey(context), shieldsUp);
        // commit writes synchronously, so isShieldsRaised sees the new value as soon as this
        // returns.
        editor.commit();
    }

    public final String getShieldsPrefKey(Context c) {
        return BroadcastHelper.buildActionName(c, "agi.content.actions.RAISE_SHIELDS");
    }

    public void lowerShields(Context context) {
        setShieldsRaised(context, false);
    }

    public void raiseShields(Context context) {
        setShieldsRaised(context, true);
        context.startActivity(launchIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String raiseActionName = BroadcastHelper.buildActionName(context, "agi.content.actions.RAISE_SHIELDS");
        String lowerActionName = BroadcastHelper.buildActionName(context, "agi.content.actions.LOWER_SHIELDS");

        // Any other action matches neither branch and changes nothing.
        if (intent.getAction().equals(raiseActionName)) {
            //Raise shields
            if (!isShieldsRaised(context)) {
                raiseShields(context);
            }
        } else if (intent.getAction().equals(lowerActionName)) {
            //Lower shields
            if (isShieldsRaised(context)) {
                lowerShields(context);
            }
        }
    }
}
