/*
 * Turns name, email and password edits into a sequence of AccountEvent values published through
 * LiveDataViewModel. Each change first publishes a WILL_ event and validates locally with
 * UserUpdateValidator. It then either publishes ERROR_VALIDATION with the error list, or calls
 * ApiClient, whose callbacks publish the matching DID_ event or map the server's code and reason
 * through postValidationError. A password change chains two server calls: it verifies the old
 * password, then submits the new one. Each published event is followed by a READY event posted to
 * the same live data.
 */
package agi.app.account;

import agi.client.types.User;
import agi.client.validator.UserUpdateValidator;
import agi.client.validator.ValidationError;

import android.content.res.Resources;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import app.client.ApiClient;
import app.account.AccountEvent;
import app.viewmodel.LiveDataViewModel;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public class AccountModel extends LiveDataViewModel<AccountEvent> {

    public final ApiClient client;
    /**
     * Used only by changeName, which hands it to the User constructor.
     */
    public final Resources resources;

    public AccountModel(ApiClient client, Resources resources, SavedStateHandle savedStateHandle) {
        super(savedStateHandle);

        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(resources, "resources");
        Intrinsics.checkNotNullParameter(savedStateHandle, "savedStateHandle");

        this.client = client;
        this.resources = resources;
        new MutableLiveData<>();
    }

    @Override
    public void publish(AccountEvent value) {
        Intrinsics.checkNotNullParameter(value, "value");
        super.publish(value);
        // Runs after every event this model publishes, including errors, so a READY value is
        // posted behind each one. postValue delivers it on the main thread rather than
        // immediately.
        getData().postValue(new AccountEvent(Action.READY, null, null, null, null, 30, null));
    }

    public final String getFirstName() {
        User user = client.getCurrentUser();
        return  user != null ? user.getFirstName() : null;
    }

    public final String getLastName() {
        User user = client.getCurrentUser();
        return  user != null ? user.getLastName() : null;
    }

    public final String getEmail() {
        User user = client.getCurrentUser();
        return  user != null ? user.getEmail() : null;
    }

    /**
     * The reason string is checked before the status code. For example, 400 with "EmailInUse"
     * gives EMAIL_ADDRESS_EXISTS, and 400 with "Invalid" gives APPLICATION_VALUE_1. A 400 with any
     * other reason also gives EMAIL_ADDRESS_EXISTS, while 500 with a null reason falls through to
     * INVALID_PASSWORD_OR_EMAIL. areEqual tolerates a null reason.
     */
    public final void postValidationError(int code, String reason) {
        ValidationError validationErrorType;
        if (Intrinsics.areEqual("EmailInUse", reason)) {
            validationErrorType = ValidationError.ERROR_EMAIL_ADDRESS_EXISTS;
        } else if (Intrinsics.areEqual("ClientError", reason) || Intrinsics.areEqual("Invalid", reason)) {
            validationErrorType = ValidationError.ERROR_APPLICATION_VALUE_1;
        } else if (code == 400) {
            validationErrorType = ValidationError.ERROR_EMAIL_ADDRESS_EXISTS;
        } else {
            validationErrorType = ValidationError.ERROR_INVALID_PASSWORD_OR_EMAIL;
        }
        publish(new AccountEvent(Action.ERROR_VALIDATION, CollectionsKt.listOf(validationErrorType), null, null, null, 28, null));
    }

    /**
     * The action argument is the event published on success. On failure the description is
     * ignored, and only the code and reason reach postValidationError.
     */
    public final void updateUser(User user, final Action action) {
        client.updateUser(user, new ApiClient.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                publish(new AccountEvent(action, null, null, null, null, 30, null));
            }

            @Override
            public void onError(int code, String reason, String description) {
                postValidationError(code, reason);
            }
        });
    }

    public final void changeName(String firstName, String lastName) {
        Intrinsics.checkNotNullParameter(firstName, "firstName");
        Intrinsics.checkNotNullParameter(lastName, "lastName");
        publish(new AccountEvent(Action.WILL_UPDATE_NAME, null, null, null, null, 30, null));
        // The user carries only the two name fields, and only NAME_FIELDS are validated, so other
        // fields left empty raise no error.
        User user = new User(this.resources);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        List<ValidationError> errors = new UserUpdateValidator(UserUpdateValidator.Fields.NAME_FIELDS).validateUser(user);
        // The server is contacted only when local validation returns an empty list; otherwise the
        // errors are published and nothing is sent.
        if (errors.size() == 0) {
            updateUser(user, Action.DID_UPDATE_NAME);
        } else {
            Action action = Action.ERROR_VALIDATION;
            Intrinsics.checkNotNullExpressionValue(errors, "errors");
            publish(new AccountEvent(action, errors, null, null, null, 28, null));
        }
    }

    public final void changeEmail(String newEmail, String confirmationEmail) {
        Intrinsics.checkNotNullParameter(newEmail, "newEmail");
        Intrinsics.checkNotNullParameter(confirmationEmail, "confirmationEmail");
        publish(new AccountEvent(Action.WILL_UPDATE_EMAIL, null, null, null, null, 30, null));
        // Unlike changeName, no Resources are passed, and only the email is set before
        // validateEmailChange compares it with the confirmation.
        User user = new User();
        user.setEmail(newEmail);
        List<ValidationError> errors = new UserUpdateValidator(UserUpdateValidator.Fields.EMAIL_FIELDS).validateEmailChange(user, confirmationEmail);
        if (errors.size() == 0) {
            updateUser(user, Action.DID_UPDATE_EMAIL);
        } else {
            Action action = Action.ERROR_VALIDATION;
            Intrinsics.checkNotNullExpressionValue(errors, "errors");
            publish(new AccountEvent(action, errors, null, null, null, 28, null));
        }
    }

    public final void updatePassword(String oldPassword, String newPassword, String confirmationPassword) {
        Intrinsics.checkNotNullParameter(oldPassword, "oldPassword");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        Intrinsics.checkNotNullParameter(confirmationPassword, "confirmationPassword");
        publish(new AccountEvent(Action.WILL_UPDATE_PASSWORD, null, null, null, null, 30, null));
        // Checked before any other validation and returns early, so a same-as-old password reports
        // only this one error even if the confirmation also mismatches.
        if (Intrinsics.areEqual(oldPassword, newPassword)) {
            publish(new AccountEvent(Action.ERROR_VALIDATION, CollectionsKt.listOf(new ValidationError[]{ValidationError.ERROR_NEW_PASSWORD_IS_SAME_AS_OLD}), null, null, null, 28, null));
            return;
        }
        List<ValidationError> validations = new UserUpdateValidator(UserUpdateValidator.Fields.PASSWORD_FIELDS).validatePasswordChange(newPassword, confirmationPassword);
        Intrinsics.checkNotNullExpressionValue(validations, "validator.validate(newPa\u2026rd, confirmationPassword)");

        // Copied into a mutable list so the empty-old-password error can be appended after the
        // validator's own results.
        List<ValidationError> validationErrors = CollectionsKt.toMutableList(validations);
        if (oldPassword.length() == 0) {
            validationErrors.add(ValidationError.ERROR_PASSWORD_EMPTY);
        }
        if (validationErrors.isEmpty()) {
            sendPasswordChange(oldPassword, newPassword);
        } else {
            publish(new AccountEvent(Action.ERROR_VALIDATION, validationErrors, null, null, null, 28, null));
        }
    }

    // Verifies the old password for the current user's email, then submits the new one
    public final void sendPasswordChange(final String oldPassword, final String newPassword) {
        // When no user is signed in, a null email is passed to verifyPassword.
        User currentUser = this.client.getCurrentUser();
        client.verifyPassword(currentUser != null ? currentUser.getEmail() : null, oldPassword, new ApiClient.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                // The new password is submitted only after the old one is verified; a verify
                // failure never reaches changePassword.
                client.changePassword(newPassword, new ApiClient.Callback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        publish(new AccountEvent(Action.DID_UPDATE_PASSWORD, null, null, null, null, 30, null));
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse, String message) {
                        // An "Invalid" reason from the change call gets its own event,
                        // ERROR_INVALID plus the server message or "" when null. Sending it
                        // through postValidationError instead would yield APPLICATION_VALUE_1.
                        if (Intrinsics.areEqual("Invalid", errorResponse)) {
                            publish(new AccountEvent(Action.ERROR_VALIDATION,
                                    CollectionsKt.listOf(ValidationError.ERROR_INVALID), message == null ? "" : message, null, null, 24, null));
                        } else {
                            postValidationError(statusCode, errorResponse);
                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode, String errorResponse, String message) {
                postValidationError(statusCode, errorResponse);
            }
        });

    }

}
