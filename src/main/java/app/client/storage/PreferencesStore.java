/*
 * Base for stores kept in the shared preference file "AGI" in private mode. Subclasses share one
 * editor created up front, and their changes are saved only when they call apply.
 */
package app.client.storage;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferencesStore {
    public final Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public PreferencesStore(Context context) {
        this.context = context.getApplicationContext();
        preferences = getContext().getSharedPreferences("AGI", 0);
        editor = preferences.edit();
    }

    public Context getContext() {
        return context;
    }
}
