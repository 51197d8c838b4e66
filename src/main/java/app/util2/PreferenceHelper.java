/*
 * Wraps a Context to read string resources and write single values into the app's default
 * SharedPreferences. Each put call fetches the preferences and a fresh editor, stores one key and
 * commits synchronously. Writing several values therefore means several separate commits.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper
{
    public Context context;

    public PreferenceHelper(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public String getString2(int res)
    {
        return context.getResources().getString(res);
    }

    public SharedPreferences getPreferences()
    {
        // Looked up on every call rather than cached.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences;
    }


    public SharedPreferences.Editor getEditor()
    {
        return getPreferences().edit();
    }


    public void putLong(String key, long value)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        // commit blocks until the value is stored; its boolean result is dropped.
        editor.commit();
    }

    public void putString2(String key, String value)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
