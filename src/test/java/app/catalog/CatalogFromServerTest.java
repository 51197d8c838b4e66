/*
 * Fetches catalog content from a locally started ApiServer through RemoteContentSource, then
 * checks how the responses become ContentItem and Page models and how DefaultAccessCheck gates
 * them. Setup starts the server and points the app's settings at it before the source is built,
 * and each test stops the server afterwards. Every fetch reports through one shared callback that
 * stores its answer in a field. await runs the main looper until that field is set, hands the
 * answer over and clears the field. Fetches must therefore be awaited one at a time, in call
 * order.
 */
package app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agi.client.types.User;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.RemoteContentSource;
import app.catalog.presenter.Result;
import app.client.ApiClientTest;
import app.client.ClientConfig;
import app.entitlement.DefaultAccessCheck;

import java.util.List;

import host.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.ApiServer;

/** The catalog as the app reads it from the stand-in server: parsing into the model, the access rule. */
@RunWith(AppRunner.class)
public class CatalogFromServerTest {

    private ApiServer server;
    private RemoteContentSource source;
    /**
     * Holds whichever content item, page list or error Result arrived last; it is null between
     * answers, and await polls for that.
     */
    private Object answer;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = ApiClientTest.serve(context);
        // The application context is cast to ClientConfig, so the app under the runner must
        // implement it; the source is built after serve so that it sees the new server settings.
        source = new RemoteContentSource((ClientConfig) context);
    }

    @After
    public void stop() {
        server.stop();
    }

    private final ContentCallbackAdapter callback = new ContentCallbackAdapter() {
        @Override public void onContentLoaded(ContentItem content) { answer = content; }
        @Override public void onListLoaded(List<Page> list) { answer = list; }
        @Override public void onError(Result result) { answer = result; }
    };

    private Object await() throws InterruptedException {
        // Allows up to 500 rounds of about 10 ms, roughly five seconds; if nothing arrived, null
        // is returned and the caller's cast passes it on.
        ApiClientTest.idle(500, () -> answer != null);
        Object result = answer;
        answer = null;
        return result;
    }

    @Test
    public void aFreeCardIsOpenAndAPaidOneLockedBehindItsSku() throws Exception {
        source.fetchContent("1001", callback);
        ContentItem free = (ContentItem) await();
        source.fetchContent("1002", callback);
        ContentItem paid = (ContentItem) await();

        assertTrue(free.isFree());
        assertFalse(paid.isFree());
        assertEquals("card_1002", paid.getSku());
        assertEquals("1002", paid.getProductNumber());
        assertEquals("A blue diamond to say thank you. For subscribers.", paid.getTitle2());

        DefaultAccessCheck guest = new DefaultAccessCheck(new User());
        assertTrue(guest.hasAccess(free));
        assertFalse(guest.hasAccess(paid));
    }

    @Test
    public void aCategoryPageLoadsWithItsCards() throws Exception {
        // The page's category is linked by its details URL (ContentDetails title3) when the session
        // is attached.
        source.fetchWebpage("/birthday", CatalogFactory.getInstance().createSession(null, null, null), callback);
        List<?> pages = (List<?>) await();

        Page results = (Page) pages.get(0);
        assertEquals("results_list", results.getTemplate());
        List<?> cards = (List<?>) results.getContext().get("navigation_records");
        assertEquals("1001", ((ContentItem) cards.get(0)).getProductNumber());
    }
}
