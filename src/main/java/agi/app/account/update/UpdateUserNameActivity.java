/*
 * Lets the user enter a new first and last name, checks them with the name rules, and either
 * submits a User built from the app's Resources holding those names or shows the first error. The
 * current full name is shown for reference. The typed names are saved under "firstName" and
 * "lastName" and restored in onCreate, which must find the tagged fields before restoring them and
 * before setupSubmit links the button and the last-name field to onSearch.
 */
package agi.app.account.update;

import agi.analytics.Event;
import agi.app.R;
import agi.client.types.User;
import agi.client.validator.UserUpdateValidator;
import agi.client.validator.ValidationError;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * First/last name update screen. Contains UI elements for updating
 * a user's name.
 */
public class UpdateUserNameActivity extends UpdateUserBaseActivity {

    public TextView currentNameText;
    public TextView firstNameText;
    public TextView lastNameText;

    public View submitButton;


    @Override
    public Event.Screen getScreen() {
        return Event.Screen.UpdateName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_update_username_view);

        View root = findViewById(R.id.update_username_layout_root);
        firstNameText = (TextView) root.findViewWithTag("first_name");
        lastNameText = (TextView) root.findViewWithTag("last_name");

        currentNameText = (TextView) root.findViewWithTag("name_current");

        submitButton = root.findViewWithTag("submit_name");

        // Restores only after a re-creation; the keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            firstNameText.setText(savedInstanceState.getString("firstName"));
            lastNameText.setText(savedInstanceState.getString("lastName"));
        }

        currentNameText.setText(client.getUser().getFullName());


        // The last-name field is the one whose search action submits, since it is filled in last.
        setupSubmit(submitButton, lastNameText);
    }

    public String getFirstName() {
        return firstNameText.getText().toString();
    }

    public String getLastName() {
        return lastNameText.getText().toString();
    }

    @Override
    public void onSearch() {
        // perform validation
        Resources resources = getResources();
        // Unlike the other update screens, this User is built with the app's Resources.
        User user = new User(resources);
        user.setFirstName(getFirstName());
        user.setLastName(getLastName());

        // Only the fields in NAME_FIELDS are checked, so the other User fields left unset here are
        // not reported.
        UserUpdateValidator validator =
                new UserUpdateValidator(UserUpdateValidator.Fields.NAME_FIELDS);
        List<ValidationError> errors = validator.validateUser(user);
        if (errors.size() == 0) {
            dialogHelper.submitUser(user);
        } else {
            // show the first error
            dialogHelper.showError(errors.get(0));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Text is stored as typed, so an empty field is saved and restored as an empty string.
        outState.putString("firstName", getFirstName());
        outState.putString("lastName", getLastName());
    }
}
