/*
 * Checks two Draft behaviours. The first test saves a draft to storage, reads it back through
 * DraftLoader's callback and compares each field. The second builds a draft in memory and checks
 * that removal by type takes out only one kind of attachment. The loader answers asynchronously,
 * so the test waits on the loaded field.
 */
package agi.apiclient.content;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.client.ApiClientTest;
import app.client.storage.Attachment;
import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.design.json.AudioElement;
import app.design.json.MediaElement;

import com.android.billingclient.api.Purchase;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A draft as the card builder saves it and the send screens load it back. */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class DraftTest {

    private Draft loaded;

    @Test
    public void aSavedDraftLoadsBackWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Draft draft = new Draft(context, null, new String[] {"Happy birthday"}, 1001);
        draft.setTimestampCreated(4102444800000L);
        // The receipt is built from a JSON order and a signature, and both parts must come back
        // through storage.
        draft.setReceipt(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"card_1001\"}", "signature"));
        draft.saveDraft(context);

        new DraftLoader(new DraftLoaderCallback() {
            @Override public void onFailed() { }
            @Override public void onDraftLoaded(Draft d) { loaded = d; }
        }).loadDraft(context, draft.getDraftId());
        // Polls until the callback has set loaded; onFailed sets nothing, so a failed load leaves
        // loaded null.
        ApiClientTest.idle(200, () -> loaded != null);

        assertEquals(1001, loaded.getProductNumber());
        assertEquals(4102444800000L, loaded.getTimestampCreated());
        // The single personalisation string given to the constructor reads back under the page key
        // agi-user-page-1.
        assertEquals("Happy birthday", loaded.getPersonalizations().getString("agi-user-page-1"));
        assertEquals("GPA.1", loaded.getReceipt().getOrderId());
        assertEquals("signature", loaded.getReceipt().getSignature());
    }

    @Test
    public void removingOneKindOfAttachmentKeepsTheOthers() throws Exception {
        Draft draft = new Draft(0, "[]", "{}", 1001, "{}", "[]", null, "false", 0);
        draft.addAttachment(new Attachment(new AudioElement("file:///voice.3gp", "audio/3gpp"), ""));
        draft.addAttachment(new Attachment(new MediaElement("image", "http://x/photo.png"), ""));

        draft.removeAttachmentsOfType("audio");

        // Only the audio entry is removed, and the image that was added after it moves to index 0.
        assertEquals(1, draft.getAttachments().length());
        assertEquals("http://x/photo.png", new Attachment(draft.getAttachments().getJSONObject(0)).getMedia().getHref());
    }
}
