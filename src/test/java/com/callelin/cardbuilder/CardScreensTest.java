package com.callelin.cardbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.client.ApiClientTest;
import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.design.PathContainer;
import app.design.TextElement;
import app.render2.CardLayout;

import com.callelin.R;
import com.callelin.cardbuilder.signature.SignatureActivity;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/** The card builder as the app starts it: catalog card 1001 opened in the hub as a new draft. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        server = ApiClientTest.serve(app);
        AgiAppIntent.setNamespace(app.getPackageName());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static <T> T until(Supplier<T> value) throws InterruptedException {
        T got = value.get();
        for (int i = 0; i < 400 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            got = value.get();
        }
        assertNotNull(got);
        return got;
    }

    /** Taps the inside page's element of the given kind in the hub and gives the screen it starts. */
    private Intent tapInsidePage(Class<?> element) throws InterruptedException {
        Intent edit = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD))
                .putExtra("agi.app.extras.detail", "1001")
                .putExtra("agi.app.extras.product_id", 1001L);
        CardBuilderActivity hub = Robolectric.buildActivity(CardBuilderActivity.class, edit).setup().get();
        ViewGroup inside = hub.findViewById(R.id.cardbuilder_pager_back);
        // The hub makes the page's elements tappable once the page has rendered.
        until(() -> {
            View tappable = BaseRendererActivity.findElementView(inside, element);
            return tappable != null && tappable.hasOnClickListeners() ? tappable : null;
        }).performClick();
        assertEquals(1001, hub.draftDecorator.getDraft().getProductNumber());
        return until(() -> shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void aCatalogCardOpensInTheHubAsANewDraftAndItsMessageOpensTheEditor() throws Exception {
        Intent message = tapInsidePage(TextElement.class);
        assertEquals(AgiAppIntent.toIntentAction(AgiAppIntent.Action.ENTER_MESSAGE), message.getAction());
        assertEquals("Wishing you a wonderful day!", message.getStringExtra("agi.app.extras.message"));
    }

    @Test
    public void aSignatureDrawnOnTheSignatureScreenIsKeptInTheDraft() throws Exception {
        Intent sign = tapInsidePage(PathContainer.class);
        assertEquals(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_SIGNATURE), sign.getAction());
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        until(() -> screen.signatureInstance);
        View canvas = screen.canvasView;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 60, 0));
        screen.onClickDoneButton(null);
        assertEquals(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD),
                until(() -> shadowOf(screen).getNextStartedActivity()).getAction());

        Draft[] loaded = new Draft[1];
        new DraftLoader(new DraftLoaderCallback() {
            @Override public void onFailed() { }
            @Override public void onDraftLoaded(Draft draft) { loaded[0] = draft; }
        }).loadDraftForPreview(app, sign.getLongExtra("agi.app.extras.draft_id", -1));
        CardLayout page = (CardLayout) until(() -> loaded[0]).getProduct().getPage(3);
        assertEquals(1, page.getSignatureInstance().getPaths().size());
    }
}
