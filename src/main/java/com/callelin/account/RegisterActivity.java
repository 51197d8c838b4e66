/*
 * Collects name, email and password, validates them and registers the user through the client,
 * showing progress and outcome in managed dialogs keyed by id. submitRegistration builds the User
 * and runs the validator. With no errors, registerUser clears the shared session manager, shows
 * the spinner and calls the client, whose callback swaps the spinner for the error or success
 * dialog. Dismissing the success dialog returns an OK result and finishes the activity. onCreate
 * binds the fields and, when settings allow, fills them with generated test data.
 */
package com.callelin.account;

import agi.analytics.Event;
import agi.app.ui.FormEditTextElement;
import agi.app.webview.WebViewConfiguration;
import agi.client.types.User;
import agi.client.validator.RegistrationValidator;
import agi.client.validator.ValidationError;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.CheckBox;

import app.account2.RegisterActivityBase;
import app.common.ConfirmDialogs;

import com.callelin.CalleLinApplication;
import com.callelin.R;

import app.client.ApiClient;
import app.dialog.SimpleMessageDialog;
import app.dialog.SpinnerDialog;
import app.settings.SettingsReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RegisterActivity extends RegisterActivityBase {
    /**
     * Read only by fillTestData to decide whether to prefill the form.
     */
    public SettingsReader registrationHelper;

    public FormEditTextElement firstNameField;
    public FormEditTextElement lastNameField;
    public FormEditTextElement emailField;
    public FormEditTextElement registerPasswordField;

    /**
     * Set from the client's error callback and read by showErrorDialog. registerUser resets it to
     * null before each attempt, so an earlier failure's text is not shown again.
     */
    public String errorMessage;

    @Override
    public String getActivityName() { return "RegisterActivity"; }

    /**
     * Holds the last dialog built or shown; onCreateDialog hands it back to the managed-dialog
     * machinery.
     */
    public Dialog currentDialog;

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        registrationHelper = new SettingsReader(this.getApplicationContext());

        findViewById(R.id.btnPrivacyEdtAct).setOnClickListener((v) -> {
            RegisterActivity.this.startActivity(webViewConfiguration.createIntent(WebViewConfiguration.WebViewPage.PRIVACY_POLICY));
        });

        findViewById(R.id.btnCreateAccountReg).setOnClickListener(v -> submitRegistration());
        firstNameField = ((FormEditTextElement) findViewById(R.id.first_nameEdtAct));
        lastNameField = ((FormEditTextElement) findViewById(R.id.last_nameEdtAct));
        emailField = (FormEditTextElement) findViewById(R.id.emailEdtAct);
        registerPasswordField = (FormEditTextElement) findViewById(R.id.passwordEdtAct);
        // Masks the typed password.
        registerPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        fillTestData();
        getSessionManager().trackScreen(this, Event.Screen.Register);
    }

    public final void fillTestData() {
        // Does nothing unless the settings reader reports that test data is enabled.
        if (registrationHelper.isTestDataEnabled()) {
            firstNameField.setText("Android");
            lastNameField.setText("Test User");

            // The password is A1 followed by the first six characters of a random UUID; for
            // example, A1 plus 3f9c2a gives A13f9c2a, which is eight characters long. The email
            // embeds the current time in milliseconds, so each run uses a new address.
            String passwordPrefix = "A1";
            String passwordSuffix = UUID.randomUUID().toString().substring(0, 6);
            String password = passwordPrefix + passwordSuffix;
            registerPasswordField.setText(password);

            long timestampMM = (new Date()).getTime();

            emailField.setText("jw.android.test." + timestampMM + "@testmail.example");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // User Actions
    ///////////////////////////////////////////////////////////////////////////

    public final void submitRegistration() {
        // Only the email is trimmed; the names and password are validated exactly as typed.
        String email = emailField.getText().trim();
        String firstName = firstNameField.getText();
        String lastName = lastNameField.getText();
        String password = registerPasswordField.getText();

        // Create the user we want to register.
        final User user = new User(getResources());
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setLastName(lastName);

        // The validator gets a fresh copy of the default required-fields list.
        ArrayList requiredFieldsList = new ArrayList<>(RegistrationValidator.Fields.DEFAULT_REQUIRED);
        RegistrationValidator validator = new RegistrationValidator(requiredFieldsList);
        List<ValidationError> validationErrors = validator.validateRegistration(user, password);

        // Any validation error at all stops the request from being sent.
        if (validationErrors.size() == 0) {
            // No Errors, go ahead and register the user.
            registerUser(user, password);
        } else {
            showValidationErrors(validationErrors);
        }
    }

    public final void registerUser(final User user, final String password) {
        // Prepare for error message
        errorMessage = null;
        // Clear out any session we might have had.
        ((CalleLinApplication) getApplication()).setSessionManager(null);
        // Launch a spinner.
        showDialog(10000);
        // Get opt-in status.
        CheckBox optInCheckBox = (CheckBox) findViewById(R.id.chvSignUpForEmails);
        boolean isOptIn = optInCheckBox.isChecked();
        // Register via client.

        client.register(user, password, isOptIn, new ApiClient.Callback<User>() {
            @Override
            public void onError(int statusCode, String responseBody, String errorMsg) {
                // Registration failed.
                errorMessage = errorMsg;
                // The spinner is removed before the error dialog opens; showErrorDialog reads the
                // errorMessage set just above.
                removeDialog(10000);
                // A managed dialog is built by onCreateDialog on the first showDialog for an id
                // and reused until removeDialog discards it.
                showDialog(1001);
            }

            @Override
            public void onSuccess(User result) {
                // Successful registration, yay!
                removeDialog(10000);
                showDialog(1000);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Error Alerts
    ///////////////////////////////////////////////////////////////////////////

    public final void showValidationErrors(final List<ValidationError> validationErrors) {
        StringBuilder errorBuilder = new StringBuilder();

        // Once a fields-empty error has been seen, a later birthday-empty error adds nothing. With
        // FIELDS_EMPTY then BIRTHDAY_EMPTY only the fields-empty text appears; with BIRTHDAY_EMPTY
        // first both texts appear, because the flag is still false when the birthday error is met.
        boolean shouldShowFieldsEmpty = false;
        for (ValidationError validationError : validationErrors) {
            //region Fields Empty
            if (validationError == ValidationError.ERROR_FIELDS_EMPTY) {
                shouldShowFieldsEmpty = true;
                errorBuilder.append(getString(R.string.register_error_fields_empty));
            }
            //endregion
            //region Birthday Empty
            if (validationError == ValidationError.ERROR_BIRTHDAY_EMPTY && !shouldShowFieldsEmpty) {
                errorBuilder.append(getString(R.string.register_error_birthday_empty));
            }
            //endregion
            //region Invalid Email
            if (validationError == ValidationError.ERROR_INVALID_EMAIL) {
                errorBuilder.append(getString(R.string.register_error_invalid_email));
            }
            //endregion
            //region Invalid Postal Code
            if (validationError == ValidationError.ERROR_INVALID_POSTAL_CODE) {
                errorBuilder.append(getString(R.string.register_error_invalid_postal_code));
            }
            //endregion
        }

        // Messages are joined with no separator. Error kinds not matched above add no text, so the
        // dialog body can be empty.
        SimpleMessageDialog dlg = new SimpleMessageDialog(this, getString(R.string.alert_error_title), getString(R.string.alert_error_subtitle), errorBuilder.toString(), getString(R.string.ok));
        dlg.show();
        currentDialog = dlg;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Dialog Creation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Dialog onCreateDialog(int id) {
        // Id 10000 is the spinner, 1001 the error dialog, 1000 the success dialog and 10010 the
        // retry alert; any other id yields null.
        switch (id) {
            case 10000:
                currentDialog = SpinnerDialog.showSpinner(this);
                currentDialog.show();
                break;
            case 1001:
                currentDialog = showErrorDialog();
                break;
            case 1000:
                currentDialog = showSuccessDialog();
                break;
            case 10010:
                currentDialog = createRetryDialog();
                break;
            default:
                currentDialog = null;
        }
        return currentDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every start, including returns from the privacy page.
        getSessionManager().trackAction(Event.Category.Register, Event.Action.CreateMyAccount);

    }

    public final Dialog showErrorDialog() {
        String dialogMessage = getString(R.string.alert_server_error_title);

        // A null or empty client message falls back to the generic server-error text.
        if (!TextUtils.isEmpty(errorMessage)) {
            dialogMessage = errorMessage;
        }

        SimpleMessageDialog dlg = new SimpleMessageDialog(this, getString(R.string.alert_error_title), getString(R.string.alert_error_subtitle), dialogMessage, getString(R.string.ok));
        dlg.configureRemoval(true, 1001);
        dlg.show();
        return dlg;
    }

    public final Dialog showSuccessDialog() {
        SimpleMessageDialog dlg = new SimpleMessageDialog(this, getString(R.string.register_success_alert_title), getString(R.string.register_alert_success_subtitle), null, getString(R.string.ok));
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // -1 equals RESULT_OK, and the account settings screen answers an OK register
                // result by refreshing itself.
                setResult(-1, intent);
                finish();
            }
        });
        // Reads the client's current user, so it needs the client to hold the newly registered
        // user by the time the success dialog is built.
        getSessionManager().setUserId(client.getCurrentUser().getId());
        dlg.show();
        return dlg;
    }

    public final Dialog createRetryDialog() {
        // The alert's button callback does nothing beyond the dialog's own handling.
        return ConfirmDialogs.createAlertDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing.
            }
        });
    }
}
