package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.app.AgiAppIntent;
import agi.app.AgiAppIntent.Action;
import agi.app.account.update.UpdateUserBirthdayActivity;
import agi.app.account.update.UpdateUserZipCodeActivity;
import agi.app.ui.FormEditTextElement;
import agi.client.types.User;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.client.ApiClient;
import app.client.ApiClientTest;

import com.callelin.R;
import com.callelin.app.AppShieldActivity;
import com.callelin.app.CalleLinShieldsActivity;
import com.callelin.app.LaunchActivity;
import com.callelin.app.ShieldsReceiver;
import com.callelin.app.UpgradeShieldActivity;
import com.callelin.homepage.HomePageActivity;
import com.callelin.splashscreen.SplashActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.ApiServer;

/** The account and the shields from the app's start, against the stand-in server told a state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountAndShieldsTest {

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
        ApiClient.getInstance(app());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent intent(Action action) {
        return new Intent(AgiAppIntent.toIntentAction(action));
    }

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

    /** From home, Ada registers on the register screen, which signs her in. */
    private void register() throws Exception {
        host.start(3);
        Activity register = host.open(intent(Action.VIEW_REGISTER));
        type(register, R.id.first_nameEdtAct, "Ada");
        type(register, R.id.last_nameEdtAct, "Lovelace");
        type(register, R.id.emailEdtAct, "ada@example.com");
        type(register, R.id.passwordEdtAct, "secret1");
        register.findViewById(R.id.btnCreateAccountReg).performClick();
        assertTrue(ApiClientTest.idle(400, () -> user() != null));
    }

    @Test
    public void aSignedInUsersNextStartReachesHomeSignedIn() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            register();
            nextStart();
            host.start(3);
        } finally {
            server.stop();
        }
        assertEquals(Arrays.asList(LaunchActivity.class, SplashActivity.class, HomePageActivity.class), screens());
        assertEquals("ada@example.com", user().getEmail());
    }

    @Test
    public void theBirthdayAndZipScreensUpdateTheAccountAndTheConfirmationLeadsHome() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            register();

            UpdateUserBirthdayActivity birthday = (UpdateUserBirthdayActivity) host.open(intent(Action.VIEW_UPDATE_USERBIRTHDAY));
            birthday.monthSpinner.setSelection(11);
            shadowOf(Looper.getMainLooper()).idle();
            birthday.daySpinner.setSelection(9);
            birthday.submitButton.performClick();
            assertTrue(ApiClientTest.idle(400, birthday::isFinishing));
            assertEquals(12, user().getBirthMonth());
            assertEquals(10, user().getBirthDay());

            UpdateUserZipCodeActivity zip = (UpdateUserZipCodeActivity) host.open(intent(Action.VIEW_UPDATE_USERZIPCODE));
            zip.zipText.setText("10001");
            zip.submitButton.performClick();
            assertTrue(ApiClientTest.idle(400, zip::isFinishing));
            assertEquals("10001", user().getBillingAddress().getZip());

            Activity confirmation = host.open(intent(Action.VIEW_UPDATE_CONFIRMATION));
            confirmation.findViewById(R.id.update_confirmation_layout).findViewWithTag("done").performClick();
            assertEquals(HomePageActivity.class, host.next(5_000).getClass());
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
            server.setMinimumClientVersion("99");
            nextStart();
            host.start(2);
            assertEquals(Arrays.asList(LaunchActivity.class, UpgradeShieldActivity.class), screens());
            List<String> texts = new ArrayList<>();
            AppHost.collectTexts(host.screens.get(1).getWindow().getDecorView(), texts);
            assertTrue(texts.contains(app().getString(R.string.update_shield_message)));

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
        ShieldsReceiver shieldsState = new ShieldsReceiver();
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            host.start(3);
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
