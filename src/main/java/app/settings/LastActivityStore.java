package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.util2.Logger;
import app.util2.PreferenceHelper;

/**
 * A helper class for managing last activity data in preference storage.
 *
 */
public class LastActivityStore extends PreferenceHelper {

    public LastActivityStore(Context context) {
        super(context);
    }

    /**
     * Resets last activity preferences.
     */
    public void resetLastActivity() {
        String name = "";
        int pid = -1;
        // Clearing writes an empty name and a pid of -1 instead of removing the keys. The empty
        // name makes getLastActivityClass return null.
        putString2("agi.app.settings.AppStateSettings.LAST_ACTIVITY_KEY", name);
        putLong("agi.app.settings.AppStateSettings.LAST_ACTIVITY_PID", pid);
    }

    /**
     * Returns the Class saved previously in preferences.
     */
    public Class getLastActivityClass() {
        Class cls;
        try {
            // An empty or unknown name throws ClassNotFoundException, which is turned into null,
            // so callers must handle null.
            cls = Class.forName(getLastActivityName());
        } catch (ClassNotFoundException e) {
            Logger.info("No prior activity saved.");
            cls = null;
        }
        return cls;
    }

    /**
     * Returns the name of the last activity prior saved.
     */
    public String getLastActivityName() {
        return getPreferences().getString("agi.app.settings.AppStateSettings.LAST_ACTIVITY_KEY", "");
    }

    /**
     * Returns the id of the last process saved.
     */
    public int getLastActivityPid() {
        SharedPreferences preferences = getPreferences();
        int pid;
        try {
            // getInt throws ClassCastException when the stored value is not an int. The value is
            // then read as a long and narrowed back to int.
            pid = preferences.getInt("agi.app.settings.AppStateSettings.LAST_ACTIVITY_PID", -1);
        } catch (ClassCastException e) {
            /* fall back to reading the value as a long */
            long l_pid = preferences.getLong("agi.app.settings.AppStateSettings.LAST_ACTIVITY_PID", -1L);
            pid = (int)l_pid;
        }
        return pid;
    }

    /**
     * Returns whether the saved process id is the current process id (pid).
     */
    public boolean isCurrentProcess() {
        // A pid saved by an earlier process, or the -1 written by reset, never matches the running
        // process.
        return android.os.Process.myPid() == getLastActivityPid();
    }

    /**
     * Saves the given activity and process id to prefs.
     *
     * @param activity the activity to be saved
     * @param pid      the process id to be saved
     */
    public void saveLastActivity(Activity activity, int pid) {
        putString2("agi.app.settings.AppStateSettings.LAST_ACTIVITY_KEY", activity.getClass().getName());
        putLong("agi.app.settings.AppStateSettings.LAST_ACTIVITY_PID", pid);
    }

}
