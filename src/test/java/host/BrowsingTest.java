/*
 * These tests drive the whole app inside Robolectric against a local ApiServer, starting from a
 * launcher intent or an incoming link and following the screens the app opens. Each test starts
 * with a fresh process and a new AppHost aimed at the server's port, and the server is stopped
 * after the test. Helpers tap views by their text and wait for the next screen of a given type.
 * One helper posts an e-card straight to the server over HTTP, so that a pickup link has a real
 * card to open.
 */
package host;

import static host.AppHost.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.app.preview.PreviewActivity;
import agi.app.storelocator.StoreLocatorActivity;
import agi.app.storelocator.StoreLocatorListFragment;
import agi.app.storelocator.StoreLocatorMapFragment;
import agi.app.webview.WebViewActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.client.ApiClientTest;
import app.shop.list.CarouselAdapter;
import app.shop.list.ProductGridAdapter;

import com.callelin.R;
import com.callelin.account.SignInActivity;
import com.callelin.displaypreview.CardDisplayActivity;
import com.callelin.displaypreview.CardPickupActivity;
import com.callelin.displaypreview.StateFragment;
import com.callelin.homepage.HomePageActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.ApiServer;

/** Browsing from the app's start against the stand-in: categories, pickup links, web pages, deep links. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowsingTest {

    /**
     * This field is replaced in freshProcess, so a test that restarts the app partway through gets
     * a host whose screens list starts again at index zero.
     */
    private AppHost host = new AppHost();
    private ApiServer server;

    @Before
    public void startTheServer() throws Exception {
        freshProcess();
        // Port 0 lets the server take any free port, and pointAt then aims the app at whichever
        // port it got.
        server = ApiServer.start(0);
        AppHost.pointAt(server.port());
    }

    @After
    public void stopTheServer() {
        server.stop();
    }

    /** A new process of the app, with a host that has started nothing yet. */
    private void freshProcess() throws Exception {
        AppHost.newProcess();
        // A new host is needed because the old one's screens belong to the previous process and
        // would shift every index.
        host = new AppHost();
    }

    /** Taps the row or button that holds the text shown on the screen. */
    private static void tap(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        // The text usually sits in a label inside a clickable row, so the loop climbs the parents
        // until it reaches a view that takes clicks.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static String fetch(String url) throws Exception {
        // The whole body is read as UTF-8, and the stream is closed even when reading throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A voice message's sound file. */
    private static final byte[] VOICE = "ID3 voice".getBytes(StandardCharsets.UTF_8);

    /** Sends an e-card of the product whose message page says message, with a voice message, as the app's send posts it. */
    private String send(String product, String message) throws Exception {
        // The helper talks to the server directly rather than through the app, acting as the
        // sending device would.
        String base = "http://127.0.0.1:" + server.port();
        HttpURLConnection upload = (HttpURLConnection) new URL(base + "/simple/upload/media").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(VOICE);
        // Reading the header sends the upload and waits for the reply; the Location it returns is
        // where the stored sound lives, and the draft names it as the source to transcode.
        String voice = upload.getHeaderField("Location");
        // The product's own SVG has its default greeting replaced, so the message travels inside
        // the art. If that greeting is absent, replace changes nothing and the later contains
        // check fails.
        String svg = fetch(base + "/simple/catalog/assets/" + product + "/main.svg").replace("Wishing you a wonderful day!", message);
        // The sender and each recipient are one-entry objects mapping a name to a mailto address.
        // The personalizations carry the edited SVG and the voice with its transcode target.
        JSONObject draft = new JSONObject().put("product_number", product)
                .put("sender", new JSONObject().put("Ada", "mailto:ada@example.com"))
                .put("recipients", new JSONArray().put(new JSONObject().put("Bob", "mailto:bob@example.com")))
                .put("personalizations", new JSONObject().put("agi-user-agsvg", svg)
                        .put("media_to_transcode", new JSONObject().put("source_url", voice).put("transcode_targets", "mp3-default")));
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/simple/ecard").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(draft.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = post.getInputStream()) {
            // The reply's item.id is the e-card id that pickUp puts at the end of the link.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("item").getString("id");
        }
    }

    /** Lets the app run until it opens a screen of the given type; gives it, or null if none opens. */
    private Activity nextOf(Class<?> type) throws Exception {
        // Each call waits up to 20 seconds for the next screen. Screens of other types, such as
        // the splash, are skipped, and null ends the search.
        for (Activity screen = host.next(20_000); screen != null; screen = host.next(20_000)) {
            if (type.isInstance(screen)) {
                return screen;
            }
        }
        return null;
    }

    /** Waits for the category's grid of cards on the Categories page; gives its first card. */
    private static ProductGridAdapter.ProductGridViewHolder firstCardOfTheGrid(Activity home) throws Exception {
        // The wait needs both the list view and at least one child, since the grid fills only
        // after its data arrives. The view is looked up again on each check because the page may
        // not have inflated it yet.
        ApiClientTest.idle(400, () -> home.findViewById(R.id.products_list) != null
                && ((RecyclerView) home.findViewById(R.id.products_list)).getChildCount() > 0);
        RecyclerView grid = home.findViewById(R.id.products_list);
        // Child 0 is the first laid-out card, which the tests expect to be product 1001.
        return (ProductGridAdapter.ProductGridViewHolder) grid.getChildViewHolder(grid.getChildAt(0));
    }

    @Test
    public void aCategoryListsItsCardsAndTappingOneOpensItsDisplay() throws Exception {
        // Starting three screens gives launcher, splash and home, so index 2 is the home page.
        host.start(3);
        Activity home = host.screens.get(2);
        home.findViewById(R.id.navigation_categories).performClick();
        // The category row appears only once the categories have loaded, so the test waits for its
        // text before tapping it.
        ApiClientTest.idle(100, () -> withText(home.getWindow().getDecorView(), "BIRTHDAY") != null);
        tap(home, "BIRTHDAY");
        ProductGridAdapter.ProductGridViewHolder card = firstCardOfTheGrid(home);
        assertEquals("1001", card.getBinding().mProductState.getProductNumber());
        // The grid's toggle to the list shows its art, with its word, and the list's toggle its own, back to the grid.
        ImageView toggle = home.findViewById(R.id.view_toggle);
        assertEquals(R.drawable.rackview_goto_list_btn, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(R.drawable.rackview_goto_grid_btn, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // After the first toggle, the same RecyclerView holds a CarouselAdapter instead of the
        // grid's adapter.
        assertTrue(((RecyclerView) home.findViewById(R.id.products_list)).getAdapter() instanceof CarouselAdapter);
        toggle.performClick();
        assertEquals(R.drawable.rackview_goto_list_btn, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Toggling back rebuilds the grid, so the card's holder is fetched again rather than
        // reusing the old one.
        card = firstCardOfTheGrid(home);
        card.itemView.performClick();
        CardDisplayActivity display = (CardDisplayActivity) host.next(20_000);
        assertEquals("1001", display.getIntent().getStringExtra("agi.app.extras.product_id"));
        // cardView is set only once the card's art has loaded.
        ApiClientTest.idle(400, () -> display.cardView != null);
        assertNotNull(display.cardView);
    }

    @Test
    public void aPushDeepLinkOpensItsCategory() throws Exception {
        // This is a launcher intent that carries the link as an extra, the way a push opens the
        // app, rather than a VIEW intent with the link as its data.
        Intent push = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("deeplink", "callelin://app/categories?location=birthday");
        host.open(push);
        // The launch and splash screens come first, and nextOf skips them to reach home, which
        // should already show the birthday grid.
        Activity home = nextOf(HomePageActivity.class);
        ProductGridAdapter.ProductGridViewHolder card = firstCardOfTheGrid(home);
        assertEquals("1001", card.getBinding().mProductState.getProductNumber());
    }

    /** Opens a pickup link as Android hands it to the app; gives the pickup screen once it has loaded or failed. */
    private PreviewActivity pickUp(String id) throws Exception {
        // The link arrives as ACTION_VIEW on a web address, the way a browser would hand it over,
        // with the e-card id as the last path segment.
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cards.example/pickup/" + id)));
        PreviewActivity pickup = (PreviewActivity) nextOf(CardPickupActivity.class);
        // Either outcome ends the wait: a loaded card sets cardView, and a failed load makes the
        // screen finish.
        ApiClientTest.idle(600, () -> pickup.cardView != null || pickup.isFinishing());
        return pickup;
    }

    @Test
    public void aPickupLinkOpensTheSentCardWithItsMessageAndVoiceAndAMissingCardShowsTheError() throws Exception {
        // Each pair holds a product number and a message. Using two cards checks that a second
        // pickup, in a new process, shows its own card and not the first one.
        String[][] sent = {{"1001", "Happy birthday, Bob!"}, {"1002", "Thanks for everything, Eve."}};
        for (String[] card : sent) {
            // A fresh process per card keeps the first pickup's statics and file paths from
            // reaching the second.
            freshProcess();
            // The device's part: its media player takes any sound file.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            // send returns the new e-card's id, which becomes the last segment of the pickup link.
            PreviewActivity pickup = pickUp(send(card[0], card[1]));
            assertNotNull(pickup.cardView);
            StateFragment shown = (StateFragment) pickup.getSupportFragmentManager().findFragmentByTag("PreviewStateFragment");
            // The state fragment's card id is the product number that was sent.
            assertEquals(card[0], shown.card.getId());
            // The message was written into the SVG at send time, so finding it in the loaded SVG
            // shows that the personalized art came back from the server.
            assertTrue(pickup.loadingFragment.card.getSvg().contains(card[1]));
            // The player, which plays as the card opens, has the e-card's voice message.
            assertArrayEquals(VOICE, Files.readAllBytes(pickup.renderer.getCallback().file.toPath()));
            // The exit button closes the screen.
            pickup.findViewById(R.id.preview_root).findViewWithTag("preview_exit_btn").performClick();
            // This gives the app time to act on the click; whatever screen it returns is ignored.
            host.next(2_000);
            assertTrue(pickup.isFinishing());
        }
        freshProcess();
        // The server holds no e-card with this id.
        PreviewActivity missing = pickUp("999999");
        assertNull(missing.cardView);
        // The failure shows as a dialog tagged alertDialog, and the screen then finishes.
        assertNotNull(missing.getSupportFragmentManager().findFragmentByTag("alertDialog"));
        host.next(2_000);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void locateAStoreListsTheStoresNearAPostalCodeAndATappedOneOpensItsMap() throws Exception {
        host.start(3);
        FragmentActivity home = (FragmentActivity) host.screens.get(2);
        home.findViewById(R.id.navigation_more).performClick();
        // On a Turkish device, where "I" lower-cases to a dotless "ı", the row still finds its screen.
        Locale before = Locale.getDefault();
        // Only the tap and the switch to the next screen run under the Turkish locale, and finally
        // restores the previous default for the steps that follow.
        Locale.setDefault(new Locale("tr", "TR"));
        StoreLocatorActivity locator;
        try {
            // AppHost.tap takes a string resource, unlike the local tap, which takes literal text.
            AppHost.tap(home, R.string.locate_a_store);
            locator = (StoreLocatorActivity) nextOf(StoreLocatorActivity.class);
        } finally {
            Locale.setDefault(before);
        }
        ((EditText) locator.findViewById(R.id.fragment_store_locator_search_zip_field)).setText("10017");
        locator.findViewById(R.id.fragment_store_locator_search_submit).performClick();
        Supplier<Fragment> shown = () -> locator.getSupportFragmentManager().findFragmentById(R.id.activity_store_locator_layout_fragment);
        // The list fragment replaces the search form once results arrive. until returns the
        // fragment only after it has an adapter, so the counts below are read from loaded data.
        StoreLocatorListFragment list = (StoreLocatorListFragment) AppHost.until(() -> shown.get() instanceof StoreLocatorListFragment
                && ((StoreLocatorListFragment) shown.get()).getListAdapter() != null ? shown.get() : null);

        // Midtown Manhattan's stores, nearest first, not Chicago's or Toronto's.
        ListAdapter stores = list.getListAdapter();
        assertEquals(3, stores.getCount());
        // getView builds the first row straight from the adapter, without waiting for the ListView
        // to lay it out.
        View nearest = stores.getView(0, null, list.getListView());
        assertEquals("Card Corner Grand Central", ((TextView) nearest.findViewById(R.id.fragment_store_locator_list_item_store)).getText().toString());
        assertEquals("0.0", ((TextView) nearest.findViewById(R.id.fragment_store_locator_list_item_miles)).getText().toString());

        // Tapping the nearest store opens the map screen with that store, its camera on the store (Play services, absent here, draw no map).
        shadowOf(list.getListView()).performItemClick(0);
        StoreLocatorMapFragment map = (StoreLocatorMapFragment) AppHost.until(() -> shown.get() instanceof StoreLocatorMapFragment ? shown.get() : null);
        assertEquals("89 East 42nd Street, New York, NY 10017", map.store.address);
        // The camera target must equal the store's coordinates to within 1e-9 degrees.
        assertEquals(40.7527, map.mapOptions.getCamera().target.latitude, 1e-9);
        assertEquals(-73.9772, map.mapOptions.getCamera().target.longitude, 1e-9);
    }

    @Test
    public void resetPasswordOpensTheSitesPage() throws Exception {
        host.start(3);
        FragmentActivity home = (FragmentActivity) host.screens.get(2);
        home.findViewById(R.id.navigation_more).performClick();
        // Tapping My Account opens the account options dialog, which is looked up by its tag
        // below.
        tap(home, "My Account");
        // The condition never holds, so this step only gives the dialog time to be added before it
        // is looked up.
        ApiClientTest.idle(50, () -> false);
        DialogFragment options = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AccountOptionsFragment");
        options.requireView().findViewById(R.id.signInCalleLin).performClick();
        Activity signIn = nextOf(SignInActivity.class);
        signIn.findViewById(R.id.forgot_password).performClick();
        WebViewActivity page = (WebViewActivity) nextOf(WebViewActivity.class);
        // The page must come from the local server, which shows that the app builds the web
        // address from the port that pointAt set.
        String url = "http://127.0.0.1:" + server.port() + "/web/forgot/password";
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // Fetching the same URL directly checks that the server really serves the reset page.
        assertTrue(fetch(url).contains("<title>Reset your password</title>"));
    }

    @Test
    public void theHomeMarketingDialogShowsOncePerContentId() throws Exception {
        // Home loads its marketing content after it starts, so the test waits for the dialog's
        // tag; the tag string really ends in ".TAG".
        host.start(3);
        FragmentActivity home = (FragmentActivity) host.screens.get(2);
        ApiClientTest.idle(200, () -> home.getSupportFragmentManager().findFragmentByTag("HomeMarketingWebviewDialogFragment.TAG") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HomeMarketingWebviewDialogFragment.TAG");
        TextView title = dialog.getDialog().findViewById(R.id.home_marketing_header_title);
        assertEquals("New spring cards", title.getText().toString());
        dialog.getDialog().findViewById(R.id.closeBtn).performClick();

        // After closing, the same content in a new process must not show again, so whatever marks
        // it as seen has to outlive the process reset.
        freshProcess();
        host.start(3);
        FragmentActivity again = (FragmentActivity) host.screens.get(2);
        ApiClientTest.idle(200, () -> false);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("HomeMarketingWebviewDialogFragment.TAG"));
    }
}
