package app.settings;

import agi.app.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.DatePicker;

import app.util2.PreferenceHelper;

import java.util.Calendar;

/**
 * This class stores the dev preview date in preferences.
 *
 */
public class DevPreviewDate extends PreferenceHelper {
    public static final int dateKey = R.string.agi_app_settings_dev_preview_date_key;

    public DevPreviewDate(Context context) {
        super(context);
    }

    /**
     * Saves the date of the given picker into preferences.
     *
     * @param datePicker the View used to pick the date
     */
    public void saveDate(DatePicker datePicker) {
        String key = getString2(dateKey);
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key + ".year", datePicker.getYear());
        // DatePicker months are zero-based like Calendar.MONTH, so getDate can pass them straight
        // back.
        editor.putInt(key + ".month", datePicker.getMonth());
        editor.putInt(key + ".date", datePicker.getDayOfMonth());
        editor.commit();
    }

    /**
     * Clears preview date after it has been expired.
     */
    public final void clearDate() {
        String key = getString2(dateKey);
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key + ".year");
        editor.remove(key + ".month");
        editor.remove(key + ".date");
        editor.commit();
    }

    /**
     * Retrieves the date preview, if valid in the future,
     * null otherwise.
     *
     * @return the preview date if valid, null otherwise
     */
    public Calendar getDate() {
        String key = getString2(dateKey);
        SharedPreferences preferences = getPreferences();
        Calendar previewDate = Calendar.getInstance();
        // Missing parts default to today's fields. With nothing saved, the result is today and
        // gets cleared.
        previewDate.set(preferences.getInt(key + ".year", previewDate.get(Calendar.YEAR)),
                        preferences.getInt(key + ".month", previewDate.get(Calendar.MONTH)),
                        preferences.getInt(key + ".date", previewDate.get(Calendar.DAY_OF_MONTH)));
        Calendar today = Calendar.getInstance();

        // Both calendars keep the time of day, and previewDate is created first. A saved date of
        // today is therefore never after today, so only future dates survive.
        if(previewDate.before(today) || previewDate.equals(today)) {
            previewDate = null;
            // Expired or absent dates are removed on read, so this getter also writes to
            // preferences.
            clearDate();
        }

        return previewDate;
    }
}
