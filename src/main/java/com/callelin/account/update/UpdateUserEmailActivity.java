/*
 * Screen for changing the account email. It shows the current email and keeps both entry fields
 * across recreation. On submit it checks the new address against its confirmation before the
 * dialog helper sends it. onCreate binds the views that onSearch and onSaveInstanceState read, so
 * it must run before either of them.
 */
package com.callelin.account.update;

import agi.analytics.Event;
import agi.app.ui.FormEditTextElement;
import agi.client.types.User;
import agi.client.validator.UserUpdateValidator;
import agi.client.validator.ValidationError;

import android.os.Bundle;
import android.widget.TextView;

import app.account.update.EmailUpdateBaseActivity;
import com.callelin.R;

import java.util.List;

public class UpdateUserEmailActivity extends EmailUpdateBaseActivity {

    public TextView descriptionView;
    public FormEditTextElement emailField;
    public FormEditTextElement emailConfirmField;

    @Override
    public Event.Screen getScreen() {
        return Event.Screen.UpdateEmail;
    }

    @Override
    public void onSearch() {
        // Only the email is set on the update, so validation and submission cover just that one
        // field.
        final User updates = new User();
        updates.setEmail(emailField.getText());

        UserUpdateValidator validator = new UserUpdateValidator(UserUpdateValidator.Fields.EMAIL_FIELDS);
        List<ValidationError> errors = validator.validateEmailChange(updates, emailConfirmField.getText());

        // An empty list submits the update; otherwise only the first error is shown, so with two
        // problems the user sees them one at a time.
        if (errors.size() == 0) {
            this.dialogHelper.submitUser(updates);
        } else {
            this.dialogHelper.showError(errors.get(0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.account_update_email_view);

        this.descriptionView = (TextView) this.findViewById(R.id.description);
        this.emailField = (FormEditTextElement) this.findViewById(R.id.userEmail);
        this.emailConfirmField = (FormEditTextElement) this.findViewById(R.id.userEmailConfirm);

        // Restoring the typed text must come after the findViewById calls, because the fields are
        // null before them.
        if (savedInstanceState != null) {
            emailField.setText(savedInstanceState.getString("email"));
            emailConfirmField.setText(savedInstanceState.getString("emailConfirm"));
        }

        this.descriptionView.setText(client.getCurrentUser().getEmail());

        this.findViewById(R.id.submitEmailUpdate).setOnClickListener(v -> onSearch());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("email", emailField.getText());
        outState.putString("emailConfirm", emailConfirmField.getText());
    }
}
