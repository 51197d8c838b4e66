package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import agi.app.AGIActivity;
import agi.app.AGIBaseApplication;
import agi.util.Environment;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import app.client.ApiClient;
import app.client.ApiClientTest;
import app.featured.FeaturedProductAdapter;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** The app as its host starts it: launcher, splash, home, on the stand-in server or without it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchToHomeTest {

    private final AppHost host = new AppHost();

    /** Each test is a fresh start of the app's process, whose statics Robolectric keeps between tests. */
    @Before
    public void freshProcess() {
        AGIActivity.activeCount = 0;
        ApiClient.instance = null;
        Environment.clearCurrent();
    }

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
            server.stop();
        }
        assertEquals(Arrays.asList(LaunchActivity.class, SplashActivity.class, HomePageActivity.class), screens());
        // The splash was injected by the application's component and loaded the catalog with it.
        SplashActivity splash = (SplashActivity) host.screens.get(1);
        assertNotNull(splash.catalogLoader);
        assertNotNull(splash.carouselPreloader);
        assertSame(((AGIBaseApplication) splash.getApplication()).analytics, splash.getAnalyticsTracker());
        // The home carousel shows the stand-in's two featured cards.
        RecyclerView carousel = host.screens.get(2).findViewById(R.id.featured_card_carousel);
        Set<String> cards = new HashSet<>();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            FeaturedProductAdapter.FeaturedViewHolder card = (FeaturedProductAdapter.FeaturedViewHolder)
                    carousel.getChildViewHolder(carousel.getChildAt(i));
            cards.add(card.getBinding().getProductState().getProductNumber());
        }
        assertEquals(new HashSet<>(Arrays.asList("1001", "1002")), cards);
    }

    @Test
    public void offlineTheLaunchScreenSaysSo() throws Exception {
        ApiServer server = ApiServer.start(0);
        server.stop();
        AppHost.pointAt(server.port());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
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
}
