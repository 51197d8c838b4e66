package app.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.apiclient.content.Draft;
import agi.app.product.CardTestApplication;
import agi.util.Environment;
import agi.product.util.Path;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.render.svg.DefaultCardLoader;
import app.render2.CardLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ApiServer;

/**
 * The card builder's jobs below its screens: a new draft from a catalog card, its message, photo
 * and signature set and saved as the editors save them, and the draft loaded back for the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CardTestApplication.class)
public class CardDraftTest {

    private ApiServer server;
    private Object answer;

    @After
    public void stop() {
        server.stop();
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 400 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Object result = answer;
        answer = null;
        return result;
    }

    @Test
    public void aCatalogCardBecomesADraftThatKeepsItsPersonalisation() throws Exception {
        server = ApiServer.start(0);
        final Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("agi.env", "dev")
                .putString("agi.api.sandbox_ip_address", "127.0.0.1")
                .putString("agi.api.sandbox_port", String.valueOf(server.port())).commit();
        Environment.clearCurrent();

        new DraftSession(context, new DraftSession.DraftSessionListener() {
            @Override public void onDraftReady(Draft draft, String key) { answer = draft; }
            @Override public void onError() { answer = "error"; }
            @Override public void onStart() { }
        }).loadTemplate("1001", new DefaultCardLoader(context));
        final Draft draft = (Draft) await();

        assertEquals(1001, draft.getProductNumber());
        CardLayout inside = (CardLayout) draft.getProduct().getPage(3);
        assertEquals("Wishing you a wonderful day!", inside.getMessageInstances().get(0).getText());
        inside.getMessageInstances().get(0).setText("Happy birthday, Ann!");
        Path stroke = new Path();
        stroke.moveTo(10, 20);
        stroke.lineTo(300, 120);
        inside.getSignatureInstance().addPath(stroke, 6f, new Matrix());
        ((CardLayout) draft.getProduct().getPage(2)).getImagePickerInstances().get(0)
                .setImage(Uri.parse("file:///photo.jpg"));
        new SaveDraftTask(new DraftSaveHostImpl(context, draft) {
            @Override public void onSaved() { answer = "saved"; }
            @Override public void onError() { answer = "error"; }
        }).execute();
        assertEquals("saved", await());

        new DraftLoader(new DraftLoaderCallback() {
            @Override public void onFailed() { answer = "failed"; }
            @Override public void onDraftLoaded(Draft loaded) { answer = loaded; }
        }).loadDraftForPreview(context, draft.getDraftId());
        Draft loaded = (Draft) await();

        CardLayout readInside = (CardLayout) loaded.getProduct().getPage(3);
        assertEquals("Happy birthday, Ann!", readInside.getMessageInstances().get(0).getText());
        assertEquals("[M 10.0 20.0, L 300.0 120.0]",
                readInside.getSignatureInstance().getPaths().get(0).getPathOperations().toString());
        assertEquals(Uri.parse("file:///photo.jpg"),
                ((CardLayout) loaded.getProduct().getPage(2)).getImagePickerInstances().get(0).getImageUri());
        assertTrue(loaded.getDraftId() > 0);
    }
}
