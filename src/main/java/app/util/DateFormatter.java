/*
 * Formats and compares calendar dates. Locale.US keeps the digits Western whatever the device
 * locale is.
 */
package app.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the app's forms and the e-card delivery date carry them: month/day/year, no padding.
 */
public final class DateFormatter {

    /**
     * month0 counts from 0, as Calendar's does: (2013, 6, 22) gives "7/22/2013".
     */
    public static String format(int year, int month0, int day) {
        return String.format(Locale.US, "%d/%d/%d", month0 + 1, day, year);
    }

    /**
     * Today on this device's calendar.
     */
    public static String formatToday() {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH already counts from 0, so it passes straight in as month0.
        return format(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * False when either is null.
     */
    public static boolean isSameDay(Calendar a, Calendar b) {
        // Each calendar's fields are read in its own time zone, and the day of the year only pins
        // a date together with the year: 31 December and 1 January differ in year.
        return a != null && b != null
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
