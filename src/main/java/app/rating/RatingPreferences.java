/*
 * Keeps the rating prompt state in the preferences supplied by PreferenceHelper: a running sent
 * total, whether the dialog was shown, and whether it was dismissed. Each key is a string resource
 * id, resolved through getString2 on every access. Reads default to 0 or false when a key is
 * unset. Each setter commits at once.
 */
package app.rating;

import agi.app.R;

import android.content.Context;
import android.content.SharedPreferences;

import app.util2.PreferenceHelper;

public class RatingPreferences extends PreferenceHelper {
    private static final int shownKey = R.string.preference_rating_settings_dialog_shown_key;
    private static final int dismissedKey = R.string.preference_rating_settings_dialog_dismissed_key;
    private static final int totalSentKey = R.string.preference_rating_total_sent_key;

    public int getTotalSent() {
        return getPreferences().getInt(getString2(totalSentKey), 0);
    }

    public boolean isShown() {
        return getPreferences().getBoolean(getString2(shownKey), false);
    }


    public boolean isDismissed() {
        return getPreferences().getBoolean(getString2(dismissedKey), false);
    }

    public void setShown(boolean shown) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(getString2(shownKey), shown);
        // commit writes synchronously, so a read made right after this sees the new value.
        editor.commit();
    }

    /**
     * Only ever stores true, and no member of this class resets the dismissed flag.
     */
    public void setDismissed() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(getString2(dismissedKey), true);
        editor.commit();
    }

    public void setTotalSent(int total) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getString2(totalSentKey), total);
        editor.commit();
    }

    public RatingPreferences(Context context) {
        super(context);
    }
}
