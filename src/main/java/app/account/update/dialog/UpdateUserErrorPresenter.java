/*
 * Turns account-update failures into message dialogs and sends user updates to the server.
 * submitUser shows a MessageDialogFragment and calls ApiClient.updateUser with userCallback; on
 * success the fragment is dismissed and the activity moves on, and on error it is dismissed and
 * showUpdateError maps the server error to a ValidationError whose ordinal becomes the id passed
 * to the activity's showDialog. configureDialog turns that id back into the constant, while
 * showErrorDialog builds and shows a dialog straight from a ValidationError. The latest server
 * message is kept in errorMessage for the ERROR_APPLICATION_VALUE_1 case.
 */
package app.account.update.dialog;

import agi.app.R;
import agi.app.account.update.UpdateUserBaseActivity;
import agi.app.dialog.MessageDialogFragment;
import agi.client.types.User;
import agi.client.validator.ValidationError;

import android.app.Dialog;

import app.client.ApiClient;
import app.dialog.SimpleMessageDialog;

public class UpdateUserErrorPresenter {
    public final UpdateUserBaseActivity activity;
    /**
     * Latest server message from showUpdateError; it starts empty and is replaced on every call,
     * so the dialogs always show the most recent one.
     */
    public String errorMessage = "";

    /**
     * Both branches first dismiss the fragment that submitUser showed.
     */
    public final ApiClient.Callback<User> userCallback = new ApiClient.Callback<User>() {
        @Override
        public void onSuccess(User userData) {
            MessageDialogFragment.dismissIfShowing(activity.getSupportFragmentManager());
            activity.navigateNext();
        }

        @Override
        public void onError(int responseCode, String errorName, String message) {
            MessageDialogFragment.dismissIfShowing(activity.getSupportFragmentManager());
            showUpdateError(responseCode, errorName, message);
        }
    };

    public UpdateUserErrorPresenter(UpdateUserBaseActivity inputActivity) {
        this.activity = inputActivity;
    }

    /**
     * Title, header and button label come from string resources; only the body varies.
     */
    public Dialog createErrorDialog(String message) {
        return new SimpleMessageDialog(
                this.activity,
                this.activity.getResources().getString(R.string.account_error_title),
                this.activity.getResources().getString(R.string.account_error_header),
                message,
                this.activity.getResources().getString(R.string.button_continue));
    }

    /**
     * Discards the dialog returned by showErrorDialog, which is null for unmapped errors.
     */
    public void showError(ValidationError e) {
        this.showErrorDialog(e);
    }

    /**
     * Name checks run before the code check, so a 400 named ClientError maps to
     * ERROR_APPLICATION_VALUE_1, not ERROR_EMAIL_ADDRESS_EXISTS. Calling equals on the literals
     * keeps a null errorName from throwing; it then falls through to the response code.
     */
    public final void showUpdateError(int responseCode, String errorName, String message) {
        this.errorMessage = message;
        ValidationError validationError;
        if ("EmailInUse".equals(errorName)) {
            validationError = ValidationError.ERROR_EMAIL_ADDRESS_EXISTS;
        } else if ("ClientError".equals(errorName) || "Invalid".equals(errorName)) {
            validationError = ValidationError.ERROR_APPLICATION_VALUE_1;
        } else if (responseCode == 400) {
            validationError = ValidationError.ERROR_EMAIL_ADDRESS_EXISTS;
        } else {
            // Any code other than 400 with an unknown or null name ends up here.
            validationError = ValidationError.ERROR_INVALID_PASSWORD_OR_EMAIL;
        }
        // The error's ordinal serves as the dialog id.
        this.activity.showDialog(validationError.ordinal());
    }

    /**
     * dialogId must be a valid ValidationError ordinal, or the values() lookup throws
     * ArrayIndexOutOfBoundsException; dialogs of any other type are returned unchanged.
     */
    public Dialog configureDialog(int dialogId, Dialog dialog) {
        if (dialog instanceof SimpleMessageDialog) {
            SimpleMessageDialog simpleMessageDialog = (SimpleMessageDialog)dialog;
            simpleMessageDialog.configureRemoval(true, dialogId);
            ValidationError errorId = ValidationError.values()[dialogId];
            // Only the free-text error takes its body from errorMessage; other errors keep their
            // existing body.
            if (errorId == ValidationError.ERROR_APPLICATION_VALUE_1) {
                simpleMessageDialog.setBody(this.errorMessage);
            }
        }
        return dialog;
    }

    /**
     * Returns null and shows nothing for any constant not in the switch, such as ERROR_INVALID or
     * ERROR_PASSWORD_INVALID_LENGTH.
     */
    public Dialog showErrorDialog(ValidationError e) {
        Dialog dialog;

        switch (e) {
            case ERROR_ILLEGAL_PASSWORD:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_password_invalid_characters));
                break;
            case ERROR_INVALID_EMAIL:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_email_invalid));
                break;
            case ERROR_NAME_EMPTY:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_empty_name));
                break;
            case ERROR_EMAIL_ADDRESS_EXISTS:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_email_exists));
                break;
            // The two password errors share one message through fall-through.
            case ERROR_WRONG_PASSWORD:
            case ERROR_INVALID_PASSWORD_OR_EMAIL:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_password_invalid));
                break;
            // Empty fields and an empty password show the same string.
            case ERROR_FIELDS_EMPTY:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_empty_password));
                break;
            case ERROR_EMAILS_DO_NOT_MATCH:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_emails_not_match));
                break;
            case ERROR_EMAIL_EMPTY:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_empty_email));
                break;
            case ERROR_PASSWORDS_DO_NOT_MATCH:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_passwords_not_match));
                break;
            case ERROR_PASSWORD_EMPTY:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.update_error_empty_password));
                break;
            case ERROR_APPLICATION_VALUE_1:
                dialog = this.createErrorDialog(this.errorMessage);
                break;
            case ERROR_BIRTHDAY_EMPTY:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.register_error_age_empty));
                break;
            case ERROR_INVALID_POSTAL_CODE:
                dialog = this.createErrorDialog(this.activity.getResources().getString(R.string.register_error_zip_postal_code));
                break;
            default:
                dialog = null;
        }

        // Set before show(), so a touch outside never closes the dialog while it is visible.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        return dialog;
    }

    public void submitUser(User user) {
        // Shown before the request starts; userCallback dismisses it on both success and error.
        MessageDialogFragment.showIfAbsent(this.activity.getSupportFragmentManager());
        ApiClient client = ApiClient.getInstance(this.activity);
        client.updateUser(user, userCallback);
    }
}
