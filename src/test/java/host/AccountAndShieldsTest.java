/*
 * Runs the whole app in Robolectric through AppHost against an ApiServer started with port 0 and
 * reached through server.port(). The tests cover the session across restarts, account updates, the
 * push opt-in, the minimum-version screens and the 503 shields. Each test points the app's
 * preferences at the server, drives screens by typing into fields and tapping views, and stops the
 * server in finally so a failed assertion still frees it. The @Before method gives every test
 * cleared statics and an empty AppHost. nextStart repeats that within a test to launch the app
 * again, while the server's state and the saved preferences remain.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.app.AgiAppIntent;
import agi.app.AgiAppIntent.Action;
import agi.app.account.update.UpdateConfirmationActivity;
import agi.app.account.update.UpdateUserBirthdayActivity;
import agi.app.account.update.UpdateUserZipCodeActivity;
import agi.app.ui.FormEditTextElement;
import agi.app.webview.WebViewActivity;
import agi.client.types.User;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.client.ApiClient;
import app.client.ApiClientTest;

import com.callelin.R;
import com.callelin.account.AccountSettingsActivity;
import com.callelin.app.AppShieldActivity;
import com.callelin.app.CalleLinShieldsActivity;
import com.callelin.app.LaunchActivity;
import com.callelin.app.ShieldsReceiver;
import com.callelin.app.UpgradeShieldActivity;
import com.callelin.homepage.HomePageActivity;
import com.callelin.splashscreen.SplashActivity;
import com.localytics.androidx.Localytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

/** The account and the shields from the app's start, against the stand-in server told a state. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountAndShieldsTest {

    /**
     * Replaced on each freshProcess call, so screens() lists only what the current start reached.
     */
    private AppHost host;

    /** A fresh start of the app's process, with a host that has started nothing yet. */
    @Before
    public void freshProcess() throws Exception {
        AppHost.newProcess();
        host = new AppHost();
    }

    /** The next start of the app with its saved preferences, whose application makes the API client as it starts. */
    private void nextStart() throws Exception {
        freshProcess();
        // newProcess set ApiClient.instance to null, so this call builds a new client for the app
        // before the launcher runs.
        ApiClient.getInstance(app());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent intent(Action action) {
        return new Intent(AgiAppIntent.toIntentAction(action));
    }

    /**
     * The id must name a FormEditTextElement; any other view type throws ClassCastException at the
     * cast.
     */
    private static void type(Activity screen, int id, String text) {
        ((FormEditTextElement) screen.findViewById(id)).setText(text);
    }

    private User user() {
        return ApiClient.getInstance(app()).getCurrentUser();
    }

    private List<Class<?>> screens() {
        List<Class<?>> types = new ArrayList<>();
        for (Activity screen : host.screens) {
            types.add(screen.getClass());
        }
        return types;
    }

    /** From home, its marketing page closed, Zoë registers on the register screen, which signs her in. */
    private void register() throws Exception {
        // Three screens end on home, the third entry of host.screens, which is read next.
        host.start(3);
        FragmentActivity home = (FragmentActivity) host.screens.get(2);
        // The marketing dialog appears later, so until polls the fragment manager for it by tag
        // before its close button is tapped.
        DialogFragment marketing = AppHost.until(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HomeMarketingWebviewDialogFragment.TAG"));
        marketing.getDialog().findViewById(R.id.closeBtn).performClick();
        // The register screen is opened directly with the app's own intent action rather than
        // reached by a tap.
        Activity register = host.open(intent(Action.VIEW_REGISTER));
        type(register, R.id.first_nameEdtAct, "Zoë");
        type(register, R.id.last_nameEdtAct, "Lovelace");
        type(register, R.id.emailEdtAct, "ada@example.com");
        type(register, R.id.passwordEdtAct, "secret1");
        register.findViewById(R.id.btnCreateAccountReg).performClick();
        // Waits through ApiClientTest.idle until the client reports a current user; assertTrue
        // fails the test here if sign-in never completes within the bound of 400.
        assertTrue(ApiClientTest.idle(400, () -> user() != null));
    }

    @Test
    public void aSignedInUsersNextStartReachesHomeSignedIn() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            register();
            // The registered user's saved state has to survive the cleared statics for the email
            // check after finally to hold.
            nextStart();
            host.start(3);
        } finally {
            server.stop();
        }
        // Checked after the server stops, since these only read state already held by the host and
        // the client.
        assertEquals(Arrays.asList(LaunchActivity.class, SplashActivity.class, HomePageActivity.class), screens());
        assertEquals("ada@example.com", user().getEmail());
    }

    /** Home, once its carousel shows → More → My Account: the settings of the signed-in user. */
    private AccountSettingsActivity settings(Activity home) throws Exception {
        // Waiting for the carousel to have children lets home finish loading before the bottom
        // navigation is used; the lambda returns home itself as the non-null value that until
        // needs.
        AppHost.until(() -> ((RecyclerView) home.findViewById(R.id.featured_card_carousel)).getChildCount() > 0 ? home : null);
        home.findViewById(R.id.navigation_more).performClick();
        AppHost.tap(home, R.string.my_account);
        // Tapping My Account starts the settings screen, which next opens as Android would; it is
        // then cast to its type.
        return (AccountSettingsActivity) host.next(5_000);
    }

    /** The confirmation an update ends on, and where its button leads. */
    private Activity confirmed(String button) throws Exception {
        Activity confirmation = host.next(5_000);
        assertEquals(UpdateConfirmationActivity.class, confirmation.getClass());
        // The button is found by its view tag within the confirmation layout; these tests use
        // "done" and "more_changes".
        confirmation.findViewById(R.id.update_confirmation_layout).findViewWithTag(button).performClick();
        return host.next(5_000);
    }

    /** The name updated from the settings; gives the screen the confirmation's Done leads to. */
    private Activity renamed(AccountSettingsActivity settings) throws Exception {
        settings.fullNameField.getField().performClick();
        Activity name = host.next(5_000);
        type(name, R.id.firstName, "Augusta");
        type(name, R.id.lastName, "Müller");
        name.findViewById(R.id.updateNameSubmit).performClick();
        // "done" leads away from the settings, and the callers check where it lands.
        return confirmed("done");
    }

    @Test
    public void theSettingsUpdateBirthdayZipCodeAndNameEachEndingOnTheConfirmation() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            register();
            AccountSettingsActivity settings = settings(host.screens.get(2));

            settings.birthdayField.getField().performClick();
            UpdateUserBirthdayActivity birthday = (UpdateUserBirthdayActivity) host.next(5_000);
            // Spinner positions are zero-based: 11 is the twelfth month and 9 the tenth day, which
            // the asserts read back as 12 and 10.
            birthday.monthSpinner.setSelection(11);
            // Idling between the two selections lets work posted by the month's selection run
            // before the day is set.
            shadowOf(Looper.getMainLooper()).idle();
            birthday.daySpinner.setSelection(9);
            birthday.submitButton.performClick();
            // "more_changes" returns to the settings, which are then checked to show the new
            // birthday.
            settings = (AccountSettingsActivity) confirmed("more_changes");
            assertEquals(12, user().getBirthMonth());
            assertEquals(10, user().getBirthDay());
            assertEquals("December 10", settings.birthdayField.getText());

            settings.zipCodeField.getField().performClick();
            UpdateUserZipCodeActivity zip = (UpdateUserZipCodeActivity) host.next(5_000);
            // A four-digit code must bring up a dialog with the zip error text; the five-digit
            // code sent next is accepted.
            zip.zipText.setText("2366");
            zip.submitButton.performClick();
            assertNotNull(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), zip.getString(R.string.register_error_zip_postal_code)));
            zip.zipText.setText("23662");
            zip.submitButton.performClick();
            settings = (AccountSettingsActivity) confirmed("more_changes");
            assertEquals("23662", user().getBillingAddress().getZip());
            assertEquals("23662", settings.zipCodeField.getText());

            // After the name update, Done is expected to land on home rather than on the settings.
            assertEquals(HomePageActivity.class, renamed(settings).getClass());
            assertEquals("Augusta Müller", user().getFullName());
        } finally {
            server.stop();
        }
    }

    /** The next start's settings, from the launcher. */
    private AccountSettingsActivity settingsAfterANewStart() throws Exception {
        // Clears the statics and runs launch and splash through to home again, keeping the
        // server's user and the saved preferences.
        nextStart();
        host.start(3);
        return settings(host.screens.get(2));
    }

    @Test
    public void theNotificationsChoiceIsKeptAcrossStarts() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            register();
            // The marketing page closed, the next home turns push on (resetMarketingState).
            CheckBox box = settings(renamed(settings(host.screens.get(2)))).findViewById(R.id.chvPushOptIn);
            // Waits until the box shows as checked, taps it off, and then taps it on again at
            // once.
            AppHost.until(() -> box.isChecked() ? box : null).performClick();
            box.performClick();

            // Turned off and on again, push is on at the next start, with the user as Localytics' customer.
            CheckBox again = settingsAfterANewStart().findViewById(R.id.chvPushOptIn);
            // After the new start, the box must be both shown and checked before it is tapped off
            // for the next step.
            AppHost.until(() -> again.isShown() && again.isChecked() ? again : null).performClick();
            // The customer id is the user's id with the "callelin-" prefix.
            assertEquals("callelin-" + user().getId(), Localytics.getCustomerId());

            // Turned off, it stays off: the row unticked, and the Localytics client not started.
            CheckBox off = settingsAfterANewStart().findViewById(R.id.chvPushOptIn);
            // A supplier that never turns true just lets the app run for idle's full bound of 100,
            // so the box is read only after pending work has run.
            ApiClientTest.idle(100, () -> false);
            assertTrue(off.isShown());
            assertFalse(off.isChecked());
            assertTrue(Localytics.areNotificationsDisabled());

            // Ticked again, push is on at the next start.
            off.performClick();
            // Ticking the box again must carry over to the next start, which is read from this
            // settings screen.
            AccountSettingsActivity last = settingsAfterANewStart();
            CheckBox on = last.findViewById(R.id.chvPushOptIn);
            AppHost.until(() -> on.isShown() && on.isChecked() ? on : null);
            assertFalse(Localytics.areNotificationsDisabled());

            // Below the row, the settings scroll down to "Privacy policy", which opens its page.
            AppHost.scrollToAndTap(last, R.string.privacy_policy);
            WebViewActivity page = (WebViewActivity) host.next(20_000);
            // The page URL is built from the web address and port that pointAt wrote, so it has to
            // name this server.
            assertEquals("http://127.0.0.1:" + server.port() + "/web/privacy-policy", shadowOf(page.webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    /** A signed-in start checks the server's minimum version; "999" retires every client. */
    @Test
    public void aServerAskingForANewerClientShowsTheUpgradeScreenAndTheKillSwitchTheAppShield() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            register();
            // The minimum version is set on the server before nextStart, because the check runs
            // when the app starts; two screens are enough to see where the launcher leads.
            server.setMinimumClientVersion("99");
            nextStart();
            host.start(2);
            assertEquals(Arrays.asList(LaunchActivity.class, UpgradeShieldActivity.class), screens());
            List<String> texts = new ArrayList<>();
            AppHost.collectTexts(host.screens.get(1).getWindow().getDecorView(), texts);
            // The upgrade screen is recognised by its message text among all the texts shown on
            // it.
            assertTrue(texts.contains(app().getString(R.string.update_shield_message)));

            // Raising the minimum further on the same server switches the next start to the app
            // shield instead of the upgrade screen.
            server.setMinimumClientVersion("999");
            nextStart();
            host.start(2);
            assertEquals(Arrays.asList(LaunchActivity.class, AppShieldActivity.class), screens());
        } finally {
            server.stop();
        }
    }

    @Test
    public void a503RaisesTheShieldsWhichRetryUntilTheServerAnswersAgain() throws Exception {
        // Used only to read, through the app's context, whether the shields are raised.
        ShieldsReceiver shieldsState = new ShieldsReceiver();
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            host.start(3);
            // The first three screens load before the server turns unavailable, so only the
            // sign-in request meets the 503.
            server.setUnavailable(true);
            Activity signIn = host.open(intent(Action.VIEW_SIGN_IN));
            type(signIn, R.id.emailAddress, "ada@example.com");
            type(signIn, R.id.passwordField, "secret1");
            signIn.findViewById(R.id.signInButton).performClick();

            Activity shields = host.next(5_000);
            assertEquals(CalleLinShieldsActivity.class, shields.getClass());
            // Its own check answers 503 too: the raise reaches the same screen, which keeps retrying.
            assertSame(shields, host.next(6_000));
            assertTrue(shieldsState.isShieldsRaised(app()));

            server.setUnavailable(false);
            // Once the server answers again, the shields must finish and the app must start its
            // launcher again; the restart intent is then opened by hand.
            Intent restart = host.waitForNextStart(app(), 7_000);
            assertNotNull(restart);
            assertTrue(shields.isFinishing());
            assertFalse(shieldsState.isShieldsRaised(app()));
            assertEquals(LaunchActivity.class, host.open(restart).getClass());
        } finally {
            server.stop();
        }
    }
}
