/*
 * Reads and writes the push on/off flag, the prompt-dialog flag and a one-time sync flag in a
 * given SharedPreferences, with the first two keys taken from string resources. A boolean
 * resource, checked by isNotificationsEnabled, gates the dialog and is consulted by callers before
 * acting. Writes go through commit, so each setter has stored its value before returning.
 */
package app.push;

import agi.push.R;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences
{

    public static final int PUSH_KEY_RES = R.string.preference_push_key;
    public static final int DIALOG_KEY_RES = R.string.preference_show_push_dialog_key;

    public final Context context;
    public final String pushKey;
    public final String dialogKey;
    public final SharedPreferences preferences;

    public PushPreferences(Context context, SharedPreferences preferences)
    {
        this.context = context;
        this.pushKey = context.getString(PUSH_KEY_RES);
        this.dialogKey = context.getString(DIALOG_KEY_RES);
        this.preferences = preferences;
    }

    public boolean isNotificationsEnabled()
    {
        // Comes from resources, not preferences, so it does not change with the stored flags.
        return context.getResources().getBoolean(R.bool.config_enable_push_notifications);
    }

    public void setSyncComplete()
    {
        edit().putBoolean("agi.push.preferences.sync_complete", true).commit();
    }

    public void disablePush()
    {
        SharedPreferences.Editor editor = edit();
        editor.putBoolean(pushKey, false);
        editor.commit();
    }

    public void disableDialog()
    {
        SharedPreferences.Editor editor = edit();
        editor.putBoolean(dialogKey, false);
        editor.commit();
    }

    public void enablePush()
    {
        SharedPreferences.Editor editor = edit();
        editor.putBoolean(pushKey, true);
        editor.commit();
    }

    public final SharedPreferences.Editor edit()
    {
        return preferences.edit();
    }

    public boolean isPushEnabled()
    {
        // Push stays off until enablePush has written true, since an unset key reads as false.
        return preferences.getBoolean(pushKey, false);
    }

    public boolean isSyncComplete()
    {
        return preferences.getBoolean("agi.push.preferences.sync_complete", false);
    }

    public boolean shouldShowDialog()
    {
        // The dialog shows by default (true when the key is unset) unless the resource flag is
        // false.
        return isNotificationsEnabled() && preferences.getBoolean(dialogKey, true);
    }

}
