/*
 * Drives the sign-in and account view models as the screens do and reads what they publish. watch
 * subscribes to a model's live data and collects its events into one shared list, and outcome
 * waits in that list for the server's answer. JUnit builds a new instance for each test, so the
 * list starts empty every time, and the @Before method gives each test a new server, client and
 * preferences.
 */
package agi.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import agi.client.validator.ValidationError;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import app.account.AccountEvent;
import app.account.AccountPreferences;
import app.client.ApiClient;
import app.client.ApiClientTest;
import app.viewmodel.LiveDataViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/**
 * The account jobs through the view models the account screens share (sign-in, registration,
 * account updates), against the stand-in server the app's settings point at.
 */
@RunWith(AppRunner.class)
public class AccountJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<AccountEvent> events = new ArrayList<>();
    private ApiServer server;
    private ApiClient client;
    private AccountPreferences preferences;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        // The server starts before each test, and the @After method stops it even when a test
        // fails.
        server = ApiClientTest.serve(context);
        client = ApiClient.getInstance(context);
        preferences = new AccountPreferences(context);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Keeps every event the model publishes but the READY that follows each. */
    private <M extends LiveDataViewModel<AccountEvent>> M watch(M model) {
        // observeForever needs no lifecycle owner, so every event a model posts reaches the list
        // while the test runs.
        model.getLiveData().observeForever(event -> {
            if (event.getAction() != Action.READY) events.add(event);
        });
        return model;
    }

    /** The first event after the WILL_ one, once the server has answered. */
    private AccountEvent outcome() throws InterruptedException {
        // Polls until an event without the WILL_ prefix has arrived, then returns the earliest
        // one; if there is none, orElseThrow fails and lists the events collected so far.
        ApiClientTest.idle(400, () -> events.stream().anyMatch(e -> !e.getAction().name().startsWith("WILL_")));
        return events.stream().filter(e -> !e.getAction().name().startsWith("WILL_")).findFirst()
                .orElseThrow(() -> new AssertionError("no answer: " + events));
    }

    private AuthModel authModel() {
        return watch(new AuthModel(client, preferences, new SavedStateHandle()));
    }

    private AccountModel accountModel() {
        return watch(new AccountModel(client, context.getResources(), new SavedStateHandle()));
    }

    /** A wrong password is refused as such; a server that can't answer gives an unknown error. */
    @Test
    public void aWrongPasswordIsRefusedAndAServerFailureIsReported() throws Exception {
        // Registering and then signing out means the sign-in must reach the server and cannot be
        // answered by a saved session.
        ApiClientTest.register(client);
        client.signOut();

        authModel().signIn("ada@example.com", "wrong1", "");

        // A wrong password comes back as a validation error rather than an unknown one, and it
        // leaves neither a session nor saved credentials behind.
        AccountEvent refused = outcome();
        assertEquals(Action.ERROR_VALIDATION, refused.getAction());
        assertEquals(ValidationError.ERROR_WRONG_PASSWORD, refused.getFirstError());
        assertFalse(client.isLoggedIn());
        assertFalse(preferences.getCredentials().hasCredentials());

        // Cleared so that outcome finds the second answer instead of the first refusal again.
        events.clear();
        server.setUnavailable(true);
        authModel().signIn("ada@example.com", "secret1", "");
        assertEquals(Action.ERROR_UNKNOWN, outcome().getAction());
    }

    /** The checks the forms run before anything is sent: each bad entry reports its own error. */
    @Test
    public void badEntriesAreRefusedBeforeAnythingIsSent() {
        // No wait follows these calls, so the test relies on each validation error being published
        // before its call returns, in call order.
        AuthModel auth = authModel();
        AccountModel account = accountModel();

        // Each call breaks one rule: an address with no @, an empty password, an address that ends
        // at @, two addresses that differ, an empty first name, a new password equal to the old
        // one, a confirmation that differs, and an empty current password.
        auth.signIn("ada.example.com", "secret1", "");
        auth.signIn("ada@example.com", "", "");
        auth.resetPassword("ada@");
        account.changeEmail("ada@example.com", "ada@example.org");
        account.changeName("", "Lovelace");
        account.updatePassword("secret1", "secret1", "secret1");
        account.updatePassword("secret1", "secret2", "secret3");
        account.updatePassword("", "secret2", "secret2");

        List<ValidationError> errors = new ArrayList<>();
        // Only ERROR_VALIDATION events are counted, and only the first error of each, so WILL_
        // events or extra errors on one event don't shift the list.
        for (AccountEvent event : events) {
            if (event.getAction() == Action.ERROR_VALIDATION) errors.add(event.getFirstError());
        }
        assertEquals(Arrays.asList(ValidationError.ERROR_INVALID_EMAIL,
                ValidationError.ERROR_FIELDS_EMPTY, ValidationError.ERROR_INVALID_EMAIL,
                ValidationError.ERROR_EMAILS_DO_NOT_MATCH, ValidationError.ERROR_FIELDS_EMPTY,
                ValidationError.ERROR_NEW_PASSWORD_IS_SAME_AS_OLD,
                ValidationError.ERROR_PASSWORDS_DO_NOT_MATCH, ValidationError.ERROR_PASSWORD_EMPTY), errors);
    }
}
