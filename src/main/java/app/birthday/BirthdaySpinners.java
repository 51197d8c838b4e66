/*
 * Drives three spinners for picking a birthday and reads the choice back as year, month and day,
 * with -1 for any part not yet chosen. With initialSetup, each spinner first shows a one-item
 * placeholder adapter plus touch and key listeners; the first tap-up or centre key fills the real
 * list once, tracked by the yearLoaded, monthLoaded and dayLoaded flags, and then drops the
 * listeners. Without initialSetup, all three lists are filled at once. After the month and year
 * lists are filled, their selection listeners call refreshDayCount, which trims or extends the day
 * list to the length of the chosen month.
 */
package app.birthday;

import agi.app.R;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.util.DateFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BirthdaySpinners {
    public final Spinner monthSpinner;
    public final Spinner daySpinner;
    public final Spinner yearSpinner;
    /**
     * Placeholder labels; getDay, getMonth and getYear compare the selected item against them to
     * detect an unchosen part.
     */
    public final String emptyDayLabel;
    public final String emptyMonthLabel;
    public final String emptyYearLabel;
    /**
     * Null until populateDays runs; addDayItems and removeDayItems then edit it in place.
     */
    public ArrayAdapter<String> dayAdapter;

    /**
     * Set only by the ensure methods, after the matching populate call; populateDays reads the
     * year and month flags to size the day list.
     */
    public boolean yearLoaded = false;
    public boolean monthLoaded = false;
    public boolean dayLoaded = false;

    public BirthdaySpinners(Context context,
                            Spinner daySpinner, Spinner monthSpinner, Spinner yearSpinner,
                            Calendar currentDate,
                            boolean initialSetup) {
        // Years run from 1900 to the current year; Calendar field 1 is YEAR.
        this(context, daySpinner, monthSpinner, yearSpinner, currentDate, 1900, Calendar.getInstance().get(1), initialSetup);
    }

    public BirthdaySpinners(Context context,
                            Spinner daySpinner, Spinner monthSpinner, Spinner yearSpinner,
                            Calendar currentDate,
                            int startYear, int endYear, boolean initialSetup) {
        this.daySpinner = daySpinner;
        this.monthSpinner = monthSpinner;
        this.yearSpinner = yearSpinner;
        this.emptyDayLabel = context.getResources().getString(R.string.birthday_day_spinner_empty);
        this.emptyMonthLabel = context.getResources().getString(R.string.birthday_month_spinner_empty);
        this.emptyYearLabel = context.getResources().getString(R.string.birthday_year_spinner_empty);

        this.setupSpinners(context, currentDate, startYear, endYear, initialSetup);
    }

    /**
     * Appends the days after existingMax up to newMax and returns how many were added; for
     * example, 28 and 31 add 29, 30 and 31 and return 3.
     */
    public final int addDayItems(int existingMax, int newMax) {
        int count = 0;
        for (int i = existingMax + 1; i <= newMax; i++) {
            this.dayAdapter.add(Integer.toString(i));
            count++;
        }

        return count;
    }

    /**
     * The day list starts at 1, so position 0 is day 1.
     */
    public int getDay() {
        return ((String) this.daySpinner.getSelectedItem()).equals(this.emptyDayLabel)
                ? -1
                : this.daySpinner.getSelectedItemPosition() + 1;
    }

    /**
     * The position is returned unchanged, matching Calendar's 0-based months, so the first entry
     * is 0.
     */
    public int getMonth() {
        return ((String) this.monthSpinner.getSelectedItem()).equals(this.emptyMonthLabel)
                ? -1
                : this.monthSpinner.getSelectedItemPosition();
    }

    /**
     * Starts from the current instant, so the time of day stays current and only year, month and
     * day are overwritten; returns null if any part is unchosen.
     */
    public Calendar getSelectedDate() {
        if (this.getYear() != -1
                && this.getMonth() != -1
                && this.getDay() != -1) {
            Calendar now = Calendar.getInstance();
            // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
            now.set(1, this.getYear());
            now.set(2, this.getMonth());
            now.set(5, this.getDay());
            return now;
        } else {
            return null;
        }
    }

    /**
     * month is 0-based; for example, month 1 gives 29 for 2024 and 28 for 2023.
     */
    public final int getMaxDaysInMonth(int month, int year) {
        GregorianCalendar gc = new GregorianCalendar(year, month, 1);
        return gc.getActualMaximum(5);
    }

    /**
     * The item text is the year itself, so it is parsed rather than derived from the position.
     */
    public int getYear() {
        return ((String) this.yearSpinner.getSelectedItem()).equals(this.emptyYearLabel)
                ? -1
                : Integer.parseInt((String) this.yearSpinner.getSelectedItem());
    }

    /**
     * Fills the day list on the first call only; later calls leave both the list and the user's
     * choice alone.
     */
    public final void ensureDaysLoaded(Context context, Calendar selectedDate) {
        if (!dayLoaded) {
            this.populateDays(context, selectedDate);
        }
        dayLoaded = true;
    }

    public final void ensureMonthsLoaded(Context context, Calendar selectedDate) {
        if (!monthLoaded) {
            this.populateMonths(context, selectedDate);
        }
        monthLoaded = true;
    }

    public final void populateDays(Context context, Calendar selectedDate) {
        this.dayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);

        // 31 is used unless both the year and month lists were loaded through the ensure methods;
        // for example, 2023 with the second month gives 28.
        int daysCount = 31;
        if (yearLoaded && monthLoaded) {
            GregorianCalendar cal = new GregorianCalendar(Integer.parseInt((String) this.yearSpinner.getSelectedItem()), this.monthSpinner.getSelectedItemPosition(), 1);
            daysCount = cal.getActualMaximum(5);
        }

        for (int i = 1; i <= daysCount; i++) {
            this.dayAdapter.add(Integer.toString(i));
        }

        // Removes the lazy-load listeners so later taps do not try to load the list again.
        this.daySpinner.setOnTouchListener(null);
        this.daySpinner.setOnKeyListener(null);

        this.dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.daySpinner.setAdapter(this.dayAdapter);

        // Clamps the preset day to the list length: a preset 31st with 28 days listed selects
        // index 27, which is the 28th.
        int dayIndex = Math.min(daysCount, selectedDate.get(5)) - 1;
        this.daySpinner.setSelection(dayIndex);
    }

    /**
     * Shows only the placeholder until a tap or centre key loads the real days; the listeners
     * return false, so the spinner still handles the event and opens.
     */
    public final void setupDaySpinner(final Context context, final Calendar selectedDate) {
        ArrayAdapter<String> emptyDayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[]{this.emptyDayLabel});
        this.daySpinner.setAdapter(emptyDayAdapter);

        this.daySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Action 1 is ACTION_UP, so loading happens when the touch ends.
                if (event.getAction() == 1) {
                    BirthdaySpinners.this.ensureDaysLoaded(context, selectedDate);
                }
                return false;
            }

        });
        this.daySpinner.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Key code 23 is the D-pad centre key.
                if (keyCode == 23) {
                    BirthdaySpinners.this.ensureDaysLoaded(context, selectedDate);
                }
                return false;
            }

        });
    }

    /**
     * Follows the same lazy pattern as the day spinner, but sets the placeholder adapter after the
     * listeners.
     */
    public final void setupMonthSpinner(final Context context, final Calendar selectedDate) {
        ArrayAdapter<String> emptyMonthAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[]{this.emptyMonthLabel});
        this.monthSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == 1) {
                    BirthdaySpinners.this.ensureMonthsLoaded(context, selectedDate);
                }
                return false;
            }

        });
        this.monthSpinner.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 23) {
                    BirthdaySpinners.this.ensureMonthsLoaded(context, selectedDate);
                }
                return false;
            }

        });

        this.monthSpinner.setAdapter(emptyMonthAdapter);
    }

    /**
     * Selects the preset date's month, then attaches the listener that keeps the day count in step
     * with the chosen month.
     */
    public final void populateMonths(Context context, Calendar selectedDate) {
        ArrayAdapter<String> monthAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.monthDisplay));
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.monthSpinner.setAdapter(monthAdapter);

        this.monthSpinner.setOnTouchListener(null);
        this.monthSpinner.setOnKeyListener(null);

        this.monthSpinner.setSelection(selectedDate.get(2));
        this.monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BirthdaySpinners.this.refreshDayCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * initialSetup chooses between lazy placeholders and filling every list at once; the direct
     * path leaves the loaded flags false, so populateDays lists 31 days.
     */
    public final void setupSpinners(Context context, Calendar selectedDate, int startYear, int endYear, boolean initialSetup) {
        if (initialSetup) {
            this.setupMonthSpinner(context, selectedDate);
            this.setupYearSpinner(context, selectedDate, startYear, endYear);
            this.setupDaySpinner(context, selectedDate);
        } else {
            this.populateMonths(context, selectedDate);
            this.populateYears(context, selectedDate, startYear, endYear);
            this.populateDays(context, selectedDate);
        }
    }

    public final void setupYearSpinner(final Context context, final Calendar selectedDate, final int startYear, final int endYear) {
        ArrayAdapter<String> emptyYearAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[]{this.emptyYearLabel});
        this.yearSpinner.setAdapter(emptyYearAdapter);
        this.yearSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == 1) {
                    BirthdaySpinners.this.ensureYearsLoaded(context, selectedDate, startYear, endYear);
                }
                return false;
            }

        });
        this.yearSpinner.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 23) {
                    BirthdaySpinners.this.ensureYearsLoaded(context, selectedDate, startYear, endYear);
                }
                return false;
            }

        });
    }

    /**
     * Lists years newest first, so a year's index is endYear minus that year: with endYear 2024, a
     * preset 1990 sits at index 34.
     */
    public final void populateYears(Context context, Calendar selectedDate, int startYear, int endYear) {
        ArrayAdapter<String> yearAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);

        for (int year = endYear; year >= startYear; year--) {
            yearAdapter.add(Integer.toString(year));
        }

        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.yearSpinner.setAdapter(yearAdapter);

        this.yearSpinner.setOnTouchListener(null);
        this.yearSpinner.setOnKeyListener(null);

        int currentYearIndex = endYear - selectedDate.get(1);
        this.yearSpinner.setSelection(currentYearIndex);
        this.yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BirthdaySpinners.this.refreshDayCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Removes day labels from the top down to newMaxDays and returns the negated count; for
     * example, 31 to 28 removes 31, 30 and 29 and returns -3.
     */
    public final int removeDayItems(int existingMaxDays, int newMaxDays) {
        int count = 0;

        for (int i = existingMaxDays; i > newMaxDays; i--) {
            this.dayAdapter.remove(Integer.toString(i));
            count--;
        }

        return count;
    }

    /**
     * Fills the year list on the first call only.
     */
    public void ensureYearsLoaded(Context context, Calendar selectedDate, int startYear, int endYear) {
        if (!yearLoaded) {
            this.populateYears(context, selectedDate, startYear, endYear);
        }
        yearLoaded = true;
    }

    @Override
    public String toString() {
        // Passes -1 for each unchosen part.
        return DateFormatter.format(getYear(), getMonth(), getDay());
    }

    /**
     * Exits while no day is chosen, which also covers the placeholder state, where dayAdapter is
     * still null.
     */
    public final void refreshDayCount() {
        int monthCount;
        if (this.getDay() == -1) {
            return;
        }

        monthCount = this.getMaxDaysInMonth(this.getMonth(), this.getYear());
        // Moves the selection to the month's last day before the higher days are removed; for
        // example, the 31st becomes the 30th in a 30-day month.
        if (this.getDay() > monthCount) {
            this.daySpinner.setSelection(monthCount - 1);
        }

        // The adapter count equals the current last day, because days run from 1 with no gaps.
        this.adjustDayItems(this.dayAdapter.getCount(), monthCount);
    }

    /**
     * Returns the signed change in list length: positive when days were added, negative when
     * removed, and 0 when the counts are equal.
     */
    public final int adjustDayItems(int existingDaysCount, int newDaysCount) {
        if (newDaysCount < existingDaysCount) {
            return this.removeDayItems(existingDaysCount, newDaysCount);
        } else if (newDaysCount > existingDaysCount) {
            return this.addDayItems(existingDaysCount, newDaysCount);
        }

        return 0;
    }
}
