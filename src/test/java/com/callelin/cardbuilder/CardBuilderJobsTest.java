/*
 * Robolectric tests that drive the app from its launch through the home screen's featured
 * carousel, a card's display screen and Personalise into CardBuilderActivity, then through each
 * editor and back. The editors covered are message, photo, signature and voice recording. Each
 * test gets a fresh AppHost process and its own ApiServer, and the host is pointed at that
 * server's port. Screens are taken in order with host.next. until is given suppliers that return
 * null while the wanted state is missing, and its result is used as the value found. After each
 * editor's header action, a test waits for the builder to render again, then checks the draft
 * through the builder's views and product pages.
 */
package com.callelin.cardbuilder;

import static host.AppHost.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.app.cardbuilder.record.AddAudioFragment;
import agi.app.cardbuilder.record.RecordActivity;
import agi.app.preview.PreviewActivity;
import agi.app.product.DefaultEditablePage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.client.ApiClientTest;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.render.SoundPlayer;
import app.render2.CardLayout;

import com.callelin.R;
import com.callelin.cardbuilder.message.EnterMessageActivity;
import com.callelin.cardbuilder.message.MessageActivity;
import com.callelin.cardbuilder.photo.PhotoActivity;
import com.callelin.cardbuilder.signature.SignatureActivity;
import com.callelin.displaypreview.CardDisplayActivity;
import com.callelin.ui.Header;

import host.AppHost;
import host.AppRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.server.ApiServer;

/**
 * The card builder's jobs on a phone, from the app's start: home, a carousel card, Personalise.
 * Each editor's Done reopens the builder, which loads the saved draft again.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h800dp")
public class CardBuilderJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test drives its own AppHost.
     */
    private final AppHost host = new AppHost();
    private ApiServer server;

    @Before
    public void startTheServer() throws Exception {
        // The new process comes first, then the server, then pointing the host at the server, so
        // the app never sees an earlier test's port.
        AppHost.newProcess();
        // Port 0 is passed in, and server.port() reports the port actually in use.
        server = ApiServer.start(0);
        AppHost.pointAt(server.port());
    }

    @After
    public void stop() {
        server.stop();
        // Undoes the handler that the signature test installs, so it cannot collect exceptions
        // from tests that run after it in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Walks the launch path once per test. Index 2 of host.screens is the screen holding
     * featured_card_carousel, the first carousel child opens CardDisplayActivity, and its
     * Personalise button opens the builder.
     */
    private CardBuilderActivity openTheBuilder() throws Exception {
        host.start(3);
        RecyclerView carousel = host.screens.get(2).findViewById(R.id.featured_card_carousel);
        carousel.getChildAt(0).performClick();
        CardDisplayActivity card = (CardDisplayActivity) host.next(20_000);
        // Personalise is tapped only once the card's view exists.
        until(() -> card.cardView);
        card.personalizeButton.performClick();
        return rendered(host.next(20_000));
    }

    /** The builder the app opened, once its inside page is rendered and tappable. */
    private static CardBuilderActivity rendered(Activity screen) throws InterruptedException {
        // The cast fails fast if Personalise or an editor's Done opened some other screen.
        CardBuilderActivity builder = (CardBuilderActivity) screen;
        // A tap on the message element before it has a click listener would do nothing, so
        // readiness means both found and clickable.
        until(() -> {
            View message = BaseRendererActivity.findElementView(builder.insidePage, TextElement.class);
            return message != null && message.hasOnClickListeners() ? message : null;
        });
        return builder;
    }

    /**
     * Every editor here puts its Done or next step on the header's action icon.
     */
    private static void tapHeaderAction(Activity editor) {
        ((Header) editor.findViewById(R.id.header)).getActionIcon().performClick();
    }

    /**
     * Window coordinates of the visible part of the view, so rects from different parents can be
     * compared for overlap.
     */
    private static Rect onScreen(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    @Test
    public void aMessageIsShownAndKeptAndAnEmptiedMessageLeavesNoText() throws Exception {
        // Flow: message entry, then sizing, then builder, run once with text, once untouched, then
        // once emptied.
        CardBuilderActivity builder = openTheBuilder();
        BaseRendererActivity.findElementView(builder.insidePage, TextElement.class).performClick();
        EnterMessageActivity enter = (EnterMessageActivity) host.next(20_000);
        until(() -> enter.messageItem);
        // The newline is there so the card later splits the message into two line views.
        enter.messageEditText.setText("Happy birthday,\nAda");
        tapHeaderAction(enter);
        MessageActivity sizing = (MessageActivity) host.next(20_000);
        // Progress 17 is the chosen size that the second pass through the sizing screen must still
        // show.
        until(() -> sizing.textSizeSlider).setProgress(17);
        // Waits until the message view has a text layout before checking the page's other
        // elements.
        until(() -> MessageActivity.getMessageView(sizing).getLayout());
        // The sizing screen shows the message without the signature area.
        assertEquals(View.INVISIBLE, BaseRendererActivity.findElementView(sizing.pageLayout, PathContainer.class).getVisibility());
        tapHeaderAction(sizing);
        builder = rendered(host.next(20_000));
        TextView message = (TextView) BaseRendererActivity.findElementView(builder.insidePage, TextElement.class);
        // Passed again untouched, the sizing screen keeps the size the user chose.
        message.performClick();
        EnterMessageActivity kept = (EnterMessageActivity) host.next(20_000);
        until(() -> kept.messageItem);
        tapHeaderAction(kept);
        MessageActivity resizing = (MessageActivity) host.next(20_000);
        // Passing entry and sizing again without edits leaves the slider at 17.
        assertEquals(17, until(() -> resizing.textSizeSlider).getProgress());
        tapHeaderAction(resizing);
        builder = rendered(host.next(20_000));
        message = (TextView) BaseRendererActivity.findElementView(builder.insidePage, TextElement.class);
        // The card shows the message on its two lines, a view each.
        assertEquals("Happy birthday,\n", message.getText().toString());
        // The second line is the next child, at index 1, of the first line's parent.
        assertEquals("Ada", ((TextView) ((ViewGroup) message.getParent()).getChildAt(1)).getText().toString());
        // The inside page's decoration icons leave its message and signature frames in sight.
        View signature = BaseRendererActivity.findElementView(builder.insidePage, PathContainer.class);
        // Child 0 of each icon holder is the decoration icon checked against both frames.
        for (View icon : new View[] {builder.leftIconHolder.getChildAt(0), builder.rightIconHolder.getChildAt(0)}) {
            assertFalse(Rect.intersects(onScreen(icon), onScreen(message)));
            assertFalse(Rect.intersects(onScreen(icon), onScreen(signature)));
        }

        message.performClick();
        EnterMessageActivity again = (EnterMessageActivity) host.next(20_000);
        until(() -> again.messageItem);
        assertEquals("Happy birthday,\nAda", again.messageEditText.getText().toString());
        // An empty message followed by Done raises a dialog, and its negative button leads back to
        // the builder.
        again.messageEditText.setText("");
        tapHeaderAction(again);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        builder = rendered(host.next(20_000));
        View emptied = BaseRendererActivity.findElementView(builder.insidePage, TextElement.class);
        // The element view's tag carries the saved TextElement model.
        TextElement saved = (TextElement) emptied.getTag();
        assertEquals("", saved.getText());
        // An empty message keeps no line split.
        assertNull(saved.getLineInfo());
        // Only the card's prompt stands in the empty frame.
        assertEquals(saved.getPrompt(), ((TextView) emptied).getText().toString());
    }

    /** The device's gallery, where the user picks the photo. */
    public static class Gallery extends Activity {
    }

    /** The device's media store: the picked image's file. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates can read the path that the photo
         * test writes before registering it.
         */
        static String file;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with a single row: the DATA column holds the picked file's path and
         * every other column 0, so columns {_id, _data} give {0, path}.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? file : 0;
            }
            cursor.addRow(row);
            return cursor;
        }
        /**
         * Every uri is reported as a PNG, matching the file the photo test writes.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not needed by these tests: insert gives null, delete and update report 0
         * rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A touch of one or more fingers at x, y pairs in the window. */
    private static MotionEvent touch(int action, float... xy) {
        // Values come in x, y pairs, so 4 values make 2 fingers with pointer ids 0 and 1; an odd
        // last value is ignored.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, with no meta or button state, precision 1, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The 3x3 matrix row by row. Indices 0 to 5 (scale, skew and translation for x, then for y)
     * hold the affine part the photo test compares.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void aPhotoKeepsItsPanZoomAndTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An 800 by 600 PNG in the app's files directory is the image the gallery will hand back.
        File picked = new File(app.getFilesDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreStandIn.file = picked.getPath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ComponentName gallery = new ComponentName(app, Gallery.class);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(gallery);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        packages.addIntentFilterForActivity(gallery, pick);
        // Storage write permission is granted up front, so no permission prompt comes before the
        // photo editor.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CardBuilderActivity builder = openTheBuilder();
        BaseRendererActivity.findElementView(builder.frontPage, ImageSource.class).performClick();
        PhotoActivity editor = (PhotoActivity) host.next(20_000);
        androidx.appcompat.app.AlertDialog sources = until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        // The sources are listed as res/values/arrays.xml photo_options gives them: camera, gallery.
        sources.getListView().performItemClick(null, 1, 1);
        Activity picker = host.next(20_000);
        // The returned uri has the "media" authority, so reading it goes through
        // MediaStoreStandIn.query and finds the PNG.
        picker.setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        picker.finish();
        // Takes the screen that follows the picker's finish.
        host.next(1_000);
        // The editor shows an ImageView once the picked photo is loaded.
        ImageView photo = until(() -> editor.currentView instanceof ImageView ? (ImageView) editor.currentView : null);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float x = at[0], y = at[1];
        // Copied, because the view's matrix changes as the gestures below are applied.
        float[] placed = values(new Matrix(photo.getImageMatrix()));
        View window = editor.getWindow().getDecorView();
        // A one-finger drag of 40 px right and 30 px down, which should move only the translation.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 100, y + 100));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 140, y + 130));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 140, y + 130));
        float[] panned = values(photo.getImageMatrix());
        assertEquals(placed[Matrix.MTRANS_X] + 40, panned[Matrix.MTRANS_X], 0.01);
        assertEquals(placed[Matrix.MTRANS_Y] + 30, panned[Matrix.MTRANS_Y], 0.01);
        // Two fingers 100 px apart spread to 198 px and turn by 45 degrees.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 150, y + 100));
        // Pointer index 1 is packed into the action's pointer-index bits for the second finger
        // going down, and again below when it goes up.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 150, y + 100, x + 50, y + 100));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 170, y + 170, x + 30, y + 30));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 170, y + 170, x + 30, y + 30));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 170, y + 170));
        float[] shown = values(photo.getImageMatrix());
        // Scale 1.98 turned by 45 degrees gives an x scale entry of 1.98 times cos 45°, which is
        // 1.98 / √2 times the placed scale.
        assertEquals(placed[Matrix.MSCALE_X] * 1.98 / Math.sqrt(2), shown[Matrix.MSCALE_X], 0.001);
        // The editor's page scale is read before Done, for converting editor pixels to card
        // pixels.
        float editorScale = ((DefaultEditablePage) editor.draftDecorator.getProduct().getPage(2)).getScale();
        tapHeaderAction(editor);

        // The card's front page shows the photo as the editor did, at the card's scale.
        builder = rendered(host.next(20_000));
        ImageView onCard = (ImageView) BaseRendererActivity.findElementView(builder.frontPage, ImageSource.class);
        // toCard is the ratio of the builder's page scale to the editor's page scale.
        float toCard = ((DefaultEditablePage) builder.draftDecorator.getProduct().getPage(2)).getScale() / editorScale;
        float[] card = values(onCard.getImageMatrix());
        for (int i = 0; i < 6; i++) {
            // The tolerance is 0.01 plus 0.5 percent of the expected value, since larger entries
            // lose more to rounding.
            assertEquals(shown[i] * toCard, card[i], 0.01 + Math.abs(shown[i] * toCard) * 0.005);
        }
        // atan2 of skew y over scale x recovers the turn, which should still be 45 degrees on the
        // card.
        assertEquals(45, Math.toDegrees(Math.atan2(card[Matrix.MSKEW_Y], card[Matrix.MSCALE_X])), 0.1);

        // Reopened, the editor offers to move the placed photo: Move, then a pan of 10 px.
        onCard.performClick();
        PhotoActivity again = (PhotoActivity) host.next(20_000);
        // Waits for the options dialog that the reopened editor raises.
        until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog ? again : null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The `at` array is reused for the reopened editor's photo position.
        again.currentView.getLocationInWindow(at);
        window = again.getWindow().getDecorView();
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 100));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + 110, at[1] + 100));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 110, at[1] + 100));
        tapHeaderAction(again);
        builder = rendered(host.next(20_000));
        float[] moved = values(((ImageView) BaseRendererActivity.findElementView(builder.frontPage, ImageSource.class)).getImageMatrix());
        // The 10 px pan in the editor appears on the card as 10 × toCard, and the vertical
        // translation stays put.
        assertEquals(card[Matrix.MTRANS_X] + 10 * toCard, moved[Matrix.MTRANS_X], 0.05);
        assertEquals(card[Matrix.MTRANS_Y], moved[Matrix.MTRANS_Y], 0.05);
    }

    @Test
    public void aSignatureIsShownAndKeptAndErasingItRaisesNothing() throws Exception {
        // Any exception raised during the signature flow lands here and fails the last assertion.
        List<Throwable> uncaught = new ArrayList<>();
        // The host's own handler, which the app's handler hands each uncaught exception on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        CardBuilderActivity builder = openTheBuilder();
        BaseRendererActivity.findElementView(builder.insidePage, PathContainer.class).performClick();
        SignatureActivity sign = (SignatureActivity) host.next(20_000);
        // The editor is ready once it has a signature instance and no Done is in progress.
        until(() -> sign.doneInProgress ? null : sign.signatureInstance);
        View canvas = sign.canvasView;
        // Stroke 0 runs from (20, 20) to (120, 60) and is erased with the trash button and the
        // dialog's positive button. Stroke 1 runs from (20, 50) to (120, 90) and is kept.
        for (int stroke = 0; stroke < 2; stroke++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20 + stroke * 30, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60 + stroke * 30, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 60 + stroke * 30, 0));
            if (stroke == 0) {
                sign.findViewById(R.id.signature_trash_can_button).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ApiClientTest.idle(100, () -> false);
            }
        }
        // Tapped twice before the save ends: the signature is committed once.
        sign.onClickDoneButton(null);
        sign.onClickDoneButton(null);

        builder = rendered(host.next(20_000));
        View shown = BaseRendererActivity.findElementView(builder.insidePage, PathContainer.class);
        assertTrue(shown instanceof agi.app.cardbuilder.signature.SignatureView);
        // Exactly one path on page 3 means the erased stroke is gone and the double Done did not
        // add the kept stroke twice.
        assertEquals(1, ((CardLayout) builder.draftDecorator.getProduct().getPage(3)).getSignatureInstance().getPaths().size());
        // Compared with an empty list, so a failure prints whatever was caught.
        assertEquals(new ArrayList<>(), uncaught);
    }

    @Test
    public void aVoiceMessageIsRecordedKeptAndHandedToThePreview() throws Exception {
        // Audio permission is granted up front, so recording starts without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The device's part: its media player takes any sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CardBuilderActivity builder = openTheBuilder();
        // The builder holds the voice controls in a fragment tagged AddAudioFragment.
        AddAudioFragment voice = (AddAudioFragment) builder.getSupportFragmentManager().findFragmentByTag("AddAudioFragment");
        assertTrue(voice.recordButton.isShown());
        voice.recordButton.performClick();
        RecordActivity record = (RecordActivity) host.next(20_000);
        record.findViewById(R.id.record_button).performClick();
        // The device's part: the recorder's file.
        Files.write(new File(record.getOutputFilePath()).toPath(), "#!AMR\n".getBytes());
        record.findViewById(R.id.stop_button).performClick();
        // Back leaves the recorder after it has stopped.
        record.onBackPressed();
        host.next(1_000);
        // A shown delete button means the builder kept the recording.
        until(() -> voice.deleteButton.isShown() ? voice : null);
        assertEquals(builder.getString(R.string.add_audio_re_record_message), voice.recordButton.getText().toString());

        // Reopened from the saved draft, the builder offers the recording again and hands it to the preview.
        BaseRendererActivity.findElementView(builder.insidePage, PathContainer.class).performClick();
        SignatureActivity sign = (SignatureActivity) host.next(20_000);
        until(() -> sign.doneInProgress ? null : sign.signatureInstance);
        sign.onClickDoneButton(null);
        builder = rendered(host.next(20_000));
        AddAudioFragment reopened = (AddAudioFragment) builder.getSupportFragmentManager().findFragmentByTag("AddAudioFragment");
        until(() -> reopened.deleteButton.isShown() ? reopened : null);
        builder.findViewById(R.id.cardbuilder_preview_button).performClick();
        PreviewActivity preview = (PreviewActivity) host.next(20_000);
        // The recording's path reaches the preview in its intent under this extra.
        assertEquals(record.getOutputFilePath(), preview.getIntent().getStringExtra("agi.app.extras.recorded_audio_message"));
        // The preview's player, which plays as the card opens, has the recording.
        SoundPlayer player = until(() -> preview.renderer == null ? null : preview.renderer.getCallback());
        // Byte-for-byte equal contents show that the player got the recorded file.
        assertArrayEquals(Files.readAllBytes(new File(record.getOutputFilePath()).toPath()), Files.readAllBytes(player.file.toPath()));
    }
}
