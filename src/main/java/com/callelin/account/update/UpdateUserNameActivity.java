/*
 * Screen for changing the user's first and last name. It shows the current full name as a header
 * and keeps both fields across recreation. On submit it validates the name fields before the
 * dialog helper sends them. The submit button and onSearch depend on the fields bound in onCreate.
 */
package com.callelin.account.update;

import agi.analytics.Event;
import agi.app.ui.FormEditTextElement;
import agi.client.types.User;
import agi.client.validator.UserUpdateValidator;
import agi.client.validator.ValidationError;

import android.os.Bundle;
import android.widget.TextView;

import app.account.update.NameUpdateBaseActivity;
import com.callelin.R;

import java.util.List;

public class UpdateUserNameActivity extends NameUpdateBaseActivity {

    public FormEditTextElement firstNameField;
    public FormEditTextElement lastNameField;
    public TextView headerView;

    @Override
    public Event.Screen getScreen() {
        return Event.Screen.UpdateName;
    }

    @Override
    public void onSearch() {
        // Unlike the email screen, this update is built from the resources, and it carries only
        // the two name fields from the form.
        final User updates = new User(getResources());
        updates.setFirstName(firstNameField.getText());
        updates.setLastName(lastNameField.getText());

        List<ValidationError> errors = new UserUpdateValidator(UserUpdateValidator.Fields.NAME_FIELDS).validateUser(updates);

        // Any error stops submission, and only the first error is shown to the user.
        if (errors.size() == 0) {
            this.dialogHelper.submitUser(updates);
        } else {
            this.dialogHelper.showError(errors.get(0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.account_update_username_view);

        firstNameField = (FormEditTextElement) this.findViewById(R.id.firstName);
        lastNameField = (FormEditTextElement) this.findViewById(R.id.lastName);
        headerView = (TextView) this.findViewById(R.id.header);

        if (savedInstanceState != null) {
            firstNameField.setText(savedInstanceState.getString("firstName"));
            lastNameField.setText(savedInstanceState.getString("lastName"));
        }

        // Without a current user the header keeps whatever text the layout gave it.
        if (client.getCurrentUser() != null) {
            headerView.setText(client.getCurrentUser().getFullName());
        }

        this.findViewById(R.id.updateNameSubmit).setOnClickListener(v -> onSearch());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones read back in onCreate.
        outState.putString("firstName", firstNameField.getText());
        outState.putString("lastName", lastNameField.getText());
    }
}
