/*
 * These tests cover the launch path. Each test resets the app's process, and the tests that need
 * the network start a local ApiServer on a free port and aim the app at it before AppHost opens
 * the screens. They check the order of screens from launcher to home, what the splash received
 * from the application, the home carousel's cards, the offline message, opening a card and then
 * the card builder, and switching the API server from the hidden developer settings.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.app.AGIBaseApplication;
import agi.util.UrlConfigurationPreference;

import android.content.Context;
import android.net.ConnectivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.client.ApiClient;
import app.client.ApiClientTest;
import app.featured.FeaturedProductAdapter;
import app.push.PushClientFactory;
import app.push.localytics.PreferencesPushClient;

import com.callelin.R;
import com.callelin.app.LaunchActivity;
import com.callelin.cardbuilder.CardBuilderActivity;
import com.callelin.displaypreview.CardDisplayActivity;
import com.callelin.homepage.HomePageActivity;
import com.callelin.splashscreen.SplashActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** The app as its host starts it: launcher, splash, home, on the stand-in server or without it. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchToHomeTest {

    /**
     * One host is enough per test, since no test here restarts the process partway through.
     */
    private final AppHost host = new AppHost();

    /** Each test is a fresh start of the app's process, whose statics Robolectric keeps between tests. */
    @Before
    public void freshProcess() throws Exception {
        AppHost.newProcess();
    }

    /**
     * This lists the screen classes in the order the host saw them open, for comparison with an
     * expected list.
     */
    private List<Class<?>> screens() {
        Class<?>[] types = new Class<?>[host.screens.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = host.screens.get(i).getClass();
        }
        return Arrays.asList(types);
    }

    @Test
    public void theLauncherReachesHomeShowingTheCatalogsCards() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            host.start(3);
        } finally {
            // The server is stopped in finally, so the assertions that follow only look at what
            // the app had already loaded.
            server.stop();
        }
        assertEquals(Arrays.asList(LaunchActivity.class, SplashActivity.class, HomePageActivity.class), screens());
        // The splash was injected by the application's component and loaded the catalog with it.
        SplashActivity splash = (SplashActivity) host.screens.get(1);
        assertNotNull(splash.catalogLoader);
        assertNotNull(splash.carouselPreloader);
        // The check uses assertSame because the splash must hold the application's own tracker,
        // not merely an equal one.
        assertSame(((AGIBaseApplication) splash.getApplication()).analytics, splash.getAnalyticsTracker());
        // The home carousel shows the stand-in's two featured cards.
        RecyclerView carousel = host.screens.get(2).findViewById(R.id.featured_card_carousel);
        Set<String> cards = new HashSet<>();
        // The cards go into a set because only the laid-out children are read and their order is
        // not asserted.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            FeaturedProductAdapter.FeaturedViewHolder card = (FeaturedProductAdapter.FeaturedViewHolder)
                    carousel.getChildViewHolder(carousel.getChildAt(i));
            cards.add(card.getBinding().getProductState().getProductNumber());
        }
        assertEquals(new HashSet<>(Arrays.asList("1001", "1002")), cards);
        // Push runs on the Localytics client, which keeps the push preference.
        assertTrue(PushClientFactory.client instanceof PreferencesPushClient);
    }

    @Test
    public void offlineTheLaunchScreenSaysSo() throws Exception {
        ApiServer server = ApiServer.start(0);
        // Starting and then stopping the server gives a port that nothing listens on.
        server.stop();
        AppHost.pointAt(server.port());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start(1) expects the launch screen to stay put and show the
        // no_network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.start(1);
        assertEquals(Arrays.asList(LaunchActivity.class), screens());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    /** The card's pages come from the server's image proxy, joined to its address. */
    @Test
    public void aCarouselCardShowsItsPagesAndPersonaliseOpensTheCardBuilder() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            AppHost.pointAt(server.port());
            host.start(3);
            RecyclerView carousel = host.screens.get(2).findViewById(R.id.featured_card_carousel);
            // This clicks the first laid-out featured card.
            carousel.getChildAt(0).performClick();
            CardDisplayActivity card = (CardDisplayActivity) host.next(20_000);
            ApiClientTest.idle(400, () -> card.cardView != null);
            assertNotNull(card.cardView);
            card.personalizeButton.performClick();
            assertEquals(CardBuilderActivity.class, host.next(20_000).getClass());
        } finally {
            server.stop();
        }
    }

    /** The splash's hidden gesture opens the developer settings; a new API address is used for every request after OK. */
    @Test
    public void theDeveloperSettingsSwitchTheServerForEveryRequest() throws Exception {
        ApiServer first = ApiServer.start(0);
        ApiServer second = ApiServer.start(0);
        try {
            AppHost.pointAt(first.port());
            Application app = RuntimeEnvironment.getApplication();
            host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
            View splash = host.next(20_000).findViewById(R.id.splash_root);
            // Seven touch-downs at the same point on the splash root make up the hidden gesture.
            for (int i = 0; i < 7; i++) {
                splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
            }
            PreferenceActivity settings = (PreferenceActivity) host.next(20_000);
            UrlConfigurationPreference address = null;
            // The loop scans the top-level preferences for the category whose first entry is the
            // address setting.
            for (int i = 0; address == null; i++) {
                Preference group = settings.getPreferenceScreen().getPreference(i);
                if (group instanceof PreferenceCategory && ((PreferenceCategory) group).getPreference(0) instanceof UrlConfigurationPreference) {
                    address = (UrlConfigurationPreference) ((PreferenceCategory) group).getPreference(0);
                }
            }
            // Cancel runs first, then OK, and both type the second server's port. One pass
            // therefore checks that Cancel leaves the saved port alone and that OK stores the new
            // one.
            for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                address.performClick(settings.getPreferenceScreen());
                address.sandboxPortField.setText(String.valueOf(second.port()));
                ((AlertDialog) address.getDialog()).getButton(button).performClick();
                // Running the main looper lets the click's work finish before the saved preference
                // is read.
                shadowOf(Looper.getMainLooper()).idle();
                // Cancel keeps the first server.
                assertEquals(String.valueOf(button == DialogInterface.BUTTON_NEGATIVE ? first.port() : second.port()),
                        PreferenceManager.getDefaultSharedPreferences(app).getString("agi.api.sandbox_port", null));
            }
            // The app starts again from its launcher, on the second server.
            while (!(host.screens.get(host.screens.size() - 1) instanceof HomePageActivity)) {
                assertNotNull(host.next(20_000));
            }
            // The first server is stopped before the registration call; the second stop in finally
            // repeats it for the paths that end early.
            first.stop();
            ApiClientTest.register(ApiClient.getInstance(app));
        } finally {
            first.stop();
            second.stop();
        }
    }
}
