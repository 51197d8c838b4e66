/*
 * Opens the account screens with Robolectric against a locally started ApiServer, types into their
 * form fields, presses their buttons and checks the client state afterwards. Setup runs
 * ApiClientTest.serve before getInstance, so the test's client is the singleton built from the new
 * server settings. Each test registers a user first. Button presses start asynchronous requests,
 * so until pumps the main looper and fails the test if the expected state has not appeared within
 * about four seconds.
 */
package com.callelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.app.ui.FormEditTextElement;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import app.account.AccountPreferences;
import app.client.ApiClient;
import app.client.ApiClientTest;

import com.callelin.R;
import com.callelin.account.update.UpdateUserNameActivity;

import java.util.function.BooleanSupplier;

import host.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/**
 * The account jobs through their screens, as the app (its manifest's application) starts them,
 * against the stand-in server the app's settings point at. Needs the DI group in the build.
 */
@RunWith(AppRunner.class)
public class AccountScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ApiClient client;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        server = ApiClientTest.serve(context);
        client = ApiClient.getInstance(context);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        assertTrue(ApiClientTest.idle(400, done));
    }

    private static void type(Activity screen, int id, String text) {
        ((FormEditTextElement) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theSignInScreenSignsInARegisteredUserAndCloses() throws Exception {
        ApiClientTest.register(client);
        // Signing out after registering leaves a known account with no session, so only the screen
        // can sign the user back in.
        client.signOut();
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();

        type(screen, R.id.emailAddress, "ada@example.com");
        type(screen, R.id.passwordField, "secret1");
        screen.findViewById(R.id.signInButton).performClick();

        // Finishing the screen marks a completed sign-in; the result code, the session and the
        // saved password then show that it reported success and kept the credentials.
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(client.isLoggedIn());
        assertEquals("secret1", new AccountPreferences(context).getCredentials().getPassword());
    }

    @Test
    public void theNameScreenUpdatesTheName() throws Exception {
        ApiClientTest.register(client);
        UpdateUserNameActivity screen = Robolectric.buildActivity(UpdateUserNameActivity.class).setup().get();

        type(screen, R.id.firstName, "Augusta");
        type(screen, R.id.lastName, "King");
        screen.findViewById(R.id.updateNameSubmit).performClick();

        // Polls the client's current user rather than the screen, because the new name arrives
        // asynchronously from the server.
        until(() -> "Augusta".equals(client.getCurrentUser().getFirstName()));
        assertEquals("King", client.getCurrentUser().getLastName());
    }

    @Test
    public void theSettingsScreenSignsOutAndForgetsTheCredentials() throws Exception {
        ApiClientTest.register(client);
        // As the sign-in screen keeps them.
        new AccountPreferences(context).saveCredentials("ada@example.com", "secret1", null);
        AccountSettingsActivity screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();

        View status = screen.findViewById(R.id.accountStatus);
        // Clicking the account status view triggers the sign-out; one looper pass is enough for
        // both checks below, so neither of them waits on a server reply.
        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(client.isLoggedIn());
        assertFalse(new AccountPreferences(context).getCredentials().hasCredentials());
    }
}
