/*
 * Drives the app's ApiClient singleton against a locally started ApiServer and provides that setup
 * to the other server-backed tests. serve starts the server with 0 as its port and reads the real
 * port back. It writes the dev environment's host and port into the default shared preferences,
 * then clears the cached Environment and the ApiClient instance, so callers must run serve before
 * getInstance. Client calls answer asynchronously on the main looper, so Answer records each reply
 * and idle pumps that looper until a condition holds or the time runs out.
 */
package app.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.billing.PurchaseManager;
import agi.client.types.MailboxItemList;
import agi.client.types.User;
import agi.client.types.outbox.Status;
import agi.util.Environment;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import host.AppRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/** The app's one API client against the stand-in server, pointed at it through the app's preferences. */
@RunWith(AppRunner.class)
public class ApiClientTest {

    private ApiServer server;
    private ApiClient client;
    private final Context context = RuntimeEnvironment.getApplication();

    /** A callback that keeps what it was answered. */
    public static class Answer<T> implements ApiClient.Callback<T> {
        public T value;
        /**
         * -1 means no reply yet; a success sets 200, and an error keeps the status the client
         * reported.
         */
        public int status = -1;
        String type;
        /**
         * Counts every reply, success or error, so await stops on the first one and a test can
         * check that no second reply follows.
         */
        int calls;

        public void onSuccess(T result) { value = result; status = 200; calls++; }

        public void onError(int status, String type, String message) { this.status = status; this.type = type; calls++; }

        public Answer<T> await() throws InterruptedException {
            // Gives up after 400 rounds, about four seconds, and returns this even then, so
            // callers check status or value themselves.
            idle(400, () -> calls > 0);
            return this;
        }
    }

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        server = serve(context);
        client = ApiClient.getInstance(context);
    }

    /** Runs the main looper while the server answers, until done holds or rounds × 10 ms have passed; gives done. */
    public static boolean idle(int rounds, BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so a condition that already holds costs no sleep;
        // each round runs the queued main-looper tasks, then sleeps 10 ms to let the server thread
        // answer.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Evaluated once more so that a reply arriving during the last sleep still counts.
        return done.getAsBoolean();
    }

    /** Starts the stand-in server and points the app's settings and its client (made afresh) at it. */
    public static ApiServer serve(Context context) throws Exception {
        ApiServer server = ApiServer.start(0);
        // commit writes synchronously, unlike apply, so the settings are stored before Environment
        // is rebuilt from them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("agi.env", "dev")
                .putString("agi.api.sandbox_ip_address", "127.0.0.1")
                .putString("agi.api.sandbox_port", String.valueOf(server.port())).commit();
        Environment.clearCurrent();
        // The catalog (ContentPresenter) opens the purchases SDK when the app starts.
        PurchaseManager.getInstance(context).initialize(null);
        // Dropping the singleton makes the next getInstance build a client from the new settings
        // instead of reusing one aimed at an earlier server.
        ApiClient.instance = null;
        return server;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Registers Ada Lovelace (ada@example.com, password secret1), which signs her in. */
    public static User register(ApiClient client) throws Exception {
        User user = new User();
        user.setEmail("ada@example.com");
        user.setFirstName("Ada");
        user.setLastName("Lovelace");
        Answer<User> registered = new Answer<>();
        client.register(user, "secret1", false, registered);
        // Callers rely on this account being signed in afterwards, because the outbox, upload and
        // account screen tests need a current user.
        assertEquals(200, registered.await().status);
        return user;
    }

    private ECard send(String deliveryDate) throws Exception {
        // A draft for product 1001 with one text value; a null delivery date ends up under SENT
        // and a later date under FUTURE, as the outbox test shows.
        Draft draft = new Draft(context, null, new String[] {"Happy birthday"}, 1001);
        draft.setSender("Ada Lovelace", "mailto:ada@example.com");
        draft.addRecipient("Bob", "mailto:bob@example.com");
        draft.putPersonalization("agi-user-agsvg", "<svg/>");
        draft.setDeliveryDate(deliveryDate);
        Answer<ECard> sent = new Answer<>();
        client.postDraft(draft, sent);
        return sent.await().value;
    }

    @Test
    public void aPasswordResetForAnUnknownAddressFailsOnce() throws Exception {
        Answer<Void> reset = new Answer<>();
        client.requestPasswordReset("nobody@example.com", reset);
        assertEquals(404, reset.await().status);
        // Waits and pumps the looper again after the first reply, so a second callback would have
        // time to arrive and raise calls above 1.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reset.calls);
    }

    @Test
    public void aSentCardIsInTheOutboxUnderItsStatusPageByPage() throws Exception {
        register(client);
        assertEquals("1001", send(null).getProductId());
        send(null);
        // Two cards go out now and one with a later delivery date, so the outbox holds two under
        // SENT and one under FUTURE.
        send("12/31/2099");

        Answer<MailboxItemList> future = new Answer<>();
        client.fetchMailbox(future, Status.FUTURE);
        assertEquals(1, future.await().value.size());

        // page_size=1 forces one item per page: the first load of the two sent cards leaves more
        // to fetch, and the second reaches the end with both items.
        MailboxItemList sent = new MailboxItemList("http://127.0.0.1:" + server.port()
                + "/simple/user/outbox?page_size=1", client.userService);
        Answer<Void> page = new Answer<>();
        sent.loadNextPage(page, Status.SENT);
        page.await();
        assertTrue(sent.hasMoreItems());
        page = new Answer<>();
        sent.loadNextPage(page, Status.SENT);
        page.await();
        assertEquals(2, sent.size());
        assertFalse(sent.hasMoreItems());
    }

    @Test
    public void anUploadedImageIsStoredAndLinkedInTheDraft() throws Exception {
        register(client);
        File image = new File(context.getFilesDir(), "photo.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);
        Draft draft = new Draft(context, null, new String[0], 1001);

        Answer<Void> uploaded = new Answer<>();
        client.uploadFiles(draft, Collections.singletonList(Uri.fromFile(image)), uploaded);
        assertEquals(200, uploaded.await().status);

        JSONObject links = new JSONObject(draft.getPersonalizations().getString("agi.content.actions.IMAGE_UPLOAD"));
        // The IMAGE_UPLOAD personalization is a JSON object keyed by the local file, and its
        // single value is the URL-encoded link to the stored copy; the link is decoded and fetched
        // so the bytes can be compared.
        String remote = URLDecoder.decode(links.getString(links.keys().next()), "UTF-8");
        try (InputStream in = new URL(remote).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
