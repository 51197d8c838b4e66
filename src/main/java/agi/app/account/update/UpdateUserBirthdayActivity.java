/*
 * Lets the user pick a birth day and month with spinners, checks only the birthday field and then
 * submits a User holding just that date, or shows the first validation error. setupPicker seeds a
 * calendar from the current user, hides the year controls and builds the BirthdaySpinners that
 * onSearch later reads from. onCreate has to look up the date label and all three spinners before
 * calling setupPicker. The date label also serves as the submit button.
 */
package agi.app.account.update;

import agi.analytics.Event;
import agi.app.R;
import agi.client.types.User;
import agi.client.validator.UserUpdateValidator;
import agi.client.validator.ValidationError;
import app.birthday.BirthdaySpinners;
import app.account.update.BirthdayUpdateBaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Contains UI elements for triggering a user birthday update.
 */
public class UpdateUserBirthdayActivity extends BirthdayUpdateBaseActivity {

    public TextView dateText;
    public Spinner daySpinner;
    public Spinner monthSpinner;
    public Spinner yearSpinner;

    public BirthdaySpinners datePicker;
    public View submitButton;

    @Override
    public Event.Screen getScreen() {
        return Event.Screen.UpdateBirthday;
    }

    /**
     * Full month name and two-digit day, with no year, for example "March 05".
     */
    public String getDateFormat() {
        return "MMMM dd";
    }

    public void showDate(Calendar calendar) {
        // Built without a locale, so the month name follows the device's default language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormat());
        String s = dateFormat.format(calendar.getTime());
        dateText.setText(s);
    }

    public void setupPicker() {
        User user = client.getCurrentUser();
        Calendar calendar = Calendar.getInstance();
        // Both stored parts must be positive. User months count from 1 and Calendar months from 0,
        // so a stored month of 3 becomes index 2 (March). The year is pinned to 1976, a leap year,
        // so a stored 29 February keeps that date instead of rolling over.
        if (user.getBirthDay() > 0 && user.getBirthMonth() > 0) {
            calendar.set(1976,
                    user.getBirthMonth() - 1,
                    user.getBirthDay());
            showDate(calendar);
        } else {
            // With no stored birthday the spinners start on today's day and month; showDate is
            // skipped, so the label keeps its layout text.
            calendar.setTime(new Date());
            calendar.set(Calendar.YEAR, 1976);
        }

        // only day and month are edited here
        findViewById(R.id.spinner_slash_2).setVisibility(View.GONE);
        yearSpinner.setVisibility(View.GONE);

        // The final false argument is passed to BirthdaySpinners along with the hidden year
        // spinner.
        datePicker = new BirthdaySpinners(this, daySpinner, monthSpinner, yearSpinner, calendar,
                false);
    }

    @Override
    public void onSearch() {
        User user = new User();
        // Adding 1 turns the picker's month back into User's 1-based month, the reverse of the -1
        // in setupPicker.
        user.setBirthDate(datePicker.getMonth() + 1, datePicker.getDay());

        UserUpdateValidator validator = new UserUpdateValidator(Arrays.asList(
                UserUpdateValidator.Fields.BIRTHDAY));
        List<ValidationError> errors = validator.validateUser(user);
        if (errors.size() == 0) {
            dialogHelper.submitUser(user);
        } else {
            dialogHelper.showError(errors.get(0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_update_birthday_view);

        View root = findViewById(R.id.update_birthday_layout_root);

        dateText = (TextView) root.findViewWithTag("submit_birthday");
        // The submit button carries the chosen date as its label.
        submitButton = dateText;
        daySpinner = (Spinner) root.findViewWithTag("spinner_day");
        monthSpinner = (Spinner) root.findViewWithTag("spinner_month");
        yearSpinner = (Spinner) root.findViewWithTag("spinner_year");

        setupPicker();

        // No text field is passed, so only a tap on the date label submits.
        setupSubmit(submitButton, null);
    }
}
