/*
 * Lets the user type a new email address twice, checks the pair with the email rules, and either
 * submits a User holding only the new address or shows the first error. The typed text is saved in
 * onSaveInstanceState and restored in onCreate under the keys "email" and "emailConfirm". Both
 * field lookups must happen before that restore and before setupSubmit, which also makes the
 * confirmation field's search action submit.
 */
package agi.app.account.update;

import agi.analytics.Event;
import agi.app.R;
import agi.client.types.User;
import agi.client.validator.UserUpdateValidator;
import agi.client.validator.ValidationError;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Email update screen. Contains UI elements for triggering changing
 * a user's email address.
 */
public class UpdateUserEmailActivity extends UpdateUserBaseActivity {

    public TextView currentEmailText;
    public TextView emailText;
    public TextView emailConfirmText;

    public View submitButton;

    @Override
    public Event.Screen getScreen() {
        return Event.Screen.UpdateEmail;
    }

    public String getEmail() {
        return emailText.getText().toString();
    }

    public String getEmailConfirm() {
        return emailConfirmText.getText().toString();
    }

    @Override
    public void onSearch() {
        User user = new User();
        user.setEmail(this.getEmail());

        UserUpdateValidator validator =
                new UserUpdateValidator(UserUpdateValidator.Fields.EMAIL_FIELDS);
        // The confirmation text is passed separately because the User carries only one address.
        List<ValidationError> errors = validator.validateEmailChange(user,
                getEmailConfirm());
        if (errors.size() == 0) {
            dialogHelper.submitUser(user);
        } else {
            dialogHelper.showError(errors.get(0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_update_email_view);

        View root = findViewById(R.id.update_email_layout_root);
        emailText = (TextView) root.findViewWithTag("email");
        emailConfirmText = (TextView) root.findViewWithTag("email_confirm");

        currentEmailText = (TextView) root.findViewWithTag("email_current");

        submitButton = root.findViewWithTag("submit_email");

        // The bundle is null on first launch; on re-creation the typed text comes back under the
        // same keys onSaveInstanceState writes.
        if (savedInstanceState != null) {
            emailText.setText(savedInstanceState.getString("email"));
            emailConfirmText.setText(savedInstanceState.getString("emailConfirm"));
        }

        currentEmailText.setText(client.getUser().getEmail());
        // Using the confirmation field means its search action submits once the second entry is
        // done.
        setupSubmit(submitButton, emailConfirmText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", getEmail());
        outState.putString("emailConfirm", getEmailConfirm());
    }
}
