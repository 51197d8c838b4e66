/*
 * Drives account sign-in, automatic sign-in from stored credentials, password reset and sign-out
 * against ApiClient, keeping stored credentials in AccountPreferences. The public entry points
 * publish a WILL_ event and validate user input locally where they take it, then call the client.
 * The client callbacks turn results and errors into DID_ or ERROR_ events. handleSignInError is
 * shared by the sign-in, auto sign-in and reset paths, so all three map failures the same way.
 */
package agi.app.account;

import agi.client.types.User;
import agi.client.validator.ValidationError;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;

import app.account.AccountEvent;
import app.account.AccountPreferences;
import app.viewmodel.LiveDataViewModel;

import app.client.ApiClient;

import app.validator.CredentialsValidator;
import app.validator.EmailValidator;

import kotlin.collections.CollectionsKt;

/**
 * View model that publishes an AccountEvent for each step of sign-in, password reset and sign-out.
 * Callback paths go through the overridden publish too, so every event is followed by READY.
 */
public class AuthModel extends LiveDataViewModel<AccountEvent> {
    @NonNull
    public final ApiClient client;
    @NonNull
    public final AccountPreferences authSession;

    public AuthModel(@NonNull ApiClient client, @NonNull AccountPreferences authSession,
            @NonNull SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        this.client = client;
        this.authSession = authSession;
    }

    /**
     * Reads the stored credentials only after announcing WILL_AUTO_SIGN_IN and sends them
     * unchanged. Success refreshes the stored timestamp and publishes DID_AUTO_SIGN_IN without
     * passing the User through handleSignInResult.
     */
    public final void autoSignIn() {
        publish(new AccountEvent(Action.WILL_AUTO_SIGN_IN));
        AccountPreferences.AccountCredentials credentials = authSession.getCredentials();
        client.signIn(credentials.getEmail(), credentials.getPassword(), credentials.getProvider(),
                new ApiClient.Callback<User>() {
                    @Override
                    public void onSuccess(User result) {
                        authSession.updateTimestamp();
                        publish(new AccountEvent(Action.DID_AUTO_SIGN_IN));
                    }

                    @Override
                    public void onError(int status, @NonNull String type, @NonNull String message) {
                        handleSignInError(status, type, message);
                    }
                });
    }

    /**
     * Returns the current user's id, not a display name, and null when the client has no current
     * user.
     */
    @Nullable
    public final String getUserName() {
        User user = client.getCurrentUser();
        return (user != null) ? user.getId() : null;
    }

    @Nullable
    public final String getUserEmail() {
        User user = client.getCurrentUser();
        return (user != null) ? user.getEmail() : null;
    }

    /**
     * An expired-password type wins over any status. 403 becomes a wrong-password validation error
     * and any other status becomes ERROR_UNKNOWN.
     */
    public final void handleSignInError(int status, @NonNull String type,
            @NonNull String message) {
        // Reset failures from requestPasswordReset are routed here too, so a 403 on a reset
        // request is also reported as ERROR_WRONG_PASSWORD.
        if ("CustomerPasswordExpired".equals(type)) {
            publish(new AccountEvent(Action.ERROR_PASSWORD_EXPIRED));
        } else if (status == 403) {
            publish(new AccountEvent(Action.ERROR_VALIDATION,
                    CollectionsKt.listOf(ValidationError.ERROR_WRONG_PASSWORD)));
        } else {
            publish(new AccountEvent(Action.ERROR_UNKNOWN));
        }
    }

    /**
     * A null user counts as success and publishes DID_SIGN_IN; only a non-null user flagged as
     * expired yields ERROR_PASSWORD_EXPIRED.
     */
    public final void handleSignInResult(@Nullable User user) {
        if (user != null && user.isPasswordExpired()) {
            publish(new AccountEvent(Action.ERROR_PASSWORD_EXPIRED));
        } else {
            publish(new AccountEvent(Action.DID_SIGN_IN));
        }
    }

    /**
     * Does no validation itself; only signIn checks the input before calling it.
     */
    public final void performSignIn(@NonNull String email, @NonNull String password,
            @Nullable String provider) {
        client.signIn(email, password, provider, new ApiClient.Callback<User>() {
            @Override
            public void onSuccess(@Nullable User result) {
                // Credentials are saved before the expiry check, so they stay stored even when the
                // result then publishes ERROR_PASSWORD_EXPIRED.
                authSession.saveCredentials(email, password, provider);
                handleSignInResult(result);
            }

            @Override
            public void onError(int status, @NonNull String type,
                    @NonNull String message) {
                handleSignInError(status, type, message);
            }
        });
    }

    public final boolean isSignedIn() {
        return client.isLoggedIn();
    }

    /**
     * Stored credentials that need no new sign-in yet (none stored needs one).
     */
    public final boolean isSessionValid() {
        return !authSession.needsReauth();
    }

    /**
     * WILL_RESET_PASSWORD goes out before validation, so an invalid email yields
     * WILL_RESET_PASSWORD, READY, ERROR_VALIDATION, READY with no network call.
     */
    public final void resetPassword(@NonNull String email) {
        publish(new AccountEvent(Action.WILL_RESET_PASSWORD));
        ValidationError error = new EmailValidator().validate(email);
        if (error == ValidationError.NO_ERROR) {
            requestPasswordReset(email);
        } else {
            publish(new AccountEvent(Action.ERROR_VALIDATION,
                    CollectionsKt.listOf(error)));
        }
    }

    public final void signIn(@NonNull String email, @NonNull String password,
            @Nullable String provider) {
        publish(new AccountEvent(Action.WILL_SIGN_IN));
        // The validator receives the email at index 0 and the password at index 1. Only NO_ERROR
        // lets the request proceed; any other value is published as a one-item list.
        ValidationError error = new CredentialsValidator().validate(new String[] {email, password});
        if (error == ValidationError.NO_ERROR) {
            performSignIn(email, password, provider);
        } else {
            publish(new AccountEvent(Action.ERROR_VALIDATION,
                    CollectionsKt.listOf(error)));
        }
    }

    /**
     * Runs synchronously, so observers see WILL_SIGN_OUT, READY, DID_SIGN_OUT, READY. The client
     * session ends before the stored credentials are cleared.
     */
    public final void signOut() {
        publish(new AccountEvent(Action.WILL_SIGN_OUT));
        client.signOut();
        authSession.clear();
        publish(new AccountEvent(Action.DID_SIGN_OUT));
    }

    public final void requestPasswordReset(@NonNull String email) {
        client.requestPasswordReset(email, new ApiClient.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                publish(new AccountEvent(Action.DID_RESET_PASSWORD));
            }

            @Override
            public void onError(int status, @NonNull String type, @NonNull String message) {
                handleSignInError(status, type, message);
            }
        });
    }

    // Publishes the event, then resets the observed state to READY.
    @Override
    public void publish(@NonNull AccountEvent value) {
        super.publish(value);
        getData().setValue(new AccountEvent(Action.READY));
    }
}
