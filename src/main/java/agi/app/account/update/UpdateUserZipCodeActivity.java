/*
 * Lets the user enter a new postal code, checks only that field, and either submits a User whose
 * billing address holds it or shows an error. onCreate finds the tagged views, restores typed text
 * saved under "zipCode", shows the current user's billing zip, and links both the button and the
 * entry field's search action to onSearch.
 */
package agi.app.account.update;

import agi.analytics.Event;
import agi.app.R;
import agi.client.types.User;
import agi.client.validator.UserUpdateValidator;
import agi.client.validator.ValidationError;
import app.account.update.ZipCodeUpdateBaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class UpdateUserZipCodeActivity extends ZipCodeUpdateBaseActivity {

    public TextView currentZipText;
    public TextView zipText;

    public View submitButton;

    @Override
    public Event.Screen getScreen() {
        return Event.Screen.UpdateZipCode;
    }

    public String getZipCode() {
        return zipText.getText().toString();
    }

    @Override
    public void onSearch() {
        // perform validation
        User user = new User();
        // The new code goes on the billing address of an otherwise empty User, and only ZIP_CODE
        // is validated below.
        user.getBillingAddress().setZip(getZipCode());
        UserUpdateValidator validator =
                new UserUpdateValidator(Arrays.asList(UserUpdateValidator.Fields.ZIP_CODE));
        List<ValidationError> errors = validator.validateUser(user);
        if (errors.size() == 0) {
            dialogHelper.submitUser(user);
        } else {
            // show the first error
            if (errors.get(0) == ValidationError.ERROR_FIELDS_EMPTY) {
                // an empty field is reported as an invalid postal code
                dialogHelper.showError(ValidationError.ERROR_INVALID_POSTAL_CODE);
            } else {
                dialogHelper.showError(errors.get(0));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_update_zipcode_view);
        View root = findViewById(R.id.update_zipcode_layout_root);
        zipText = (TextView) root.findViewWithTag("zipcode");
        submitButton = root.findViewWithTag("submit_zipcode");
        currentZipText = (TextView) root.findViewWithTag("current_zipcode");

        if (savedInstanceState != null) {
            zipText.setText(savedInstanceState.getString("zipCode"));
        }

        // The current code is read from the billing address of the client's current user.
        currentZipText.setText(client.getCurrentUser().getBillingAddress().getZip());

        // The entry field itself is the one whose search action submits.
        setupSubmit(submitButton, zipText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("zipCode", getZipCode());
    }
}
