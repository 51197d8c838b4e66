/*
 * Hosts a card preview and loads it through a PreviewLoadingFragment that has no view. onCreate
 * adds the fragment, and each onStart reads the intent extras and asks it to load by URL, by draft
 * id or by product detail. The fragment reports back through the Listener methods.
 * onLoadingStarted shows a loading dialog. showCard picks a RotaryDial renderer from the card's
 * features, loads its sprites, and on success places a CardDisplayView in the preview container.
 * Failures show an error dialog and finish. The back key, the exit button, the neutral alert
 * button and cancel all leave through finishWithResult.
 */
package agi.app.preview;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.ActivityDelegate;
import agi.app.R;
import agi.app.dialog.AlertDialogFragment;
import agi.app.dialog.MessageDialogFragment;
import agi.app.product.RenderableCard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsTracker;
import app.catalog.ContentItem;
import app.render.AnimatedEyes;
import app.render.BaseRenderer;
import app.render.CardRenderer;
import app.render.CardRequest;
import app.render.CardSprite;
import app.render.RotaryDial;
import app.render.SoundPlayer;
import app.render.SpinningSprite;
import app.render.gl.CardLayers;
import app.card.render.gl.LayeredCardRenderer;
import app.design.FaceLayout;
import app.util2.Logger;

import java.util.Map;

public class PreviewActivity extends AGIActivity implements PreviewLoadingFragment.Listener, MessageDialogFragment.MessageDialogDelegate, AlertDialogFragment.AlertDialogDelegate {

    /**
     * Holds the product detail extra, which is stored only when no URL extra is present; onStart
     * passes it to loadRemoteCard.
     */
    public String productDetail;
    public String productId;
    public String url;
    /**
     * Set by onStop and cleared by onStart; dismissLoadingDialog does not dismiss anything while
     * it is true.
     */
    public boolean stopped = false;
    /**
     * -1 means no draft; onStart loads a draft only when this is above -1.
     */
    public long draftId = -1L;
    /**
     * Set true when sprite loading ends, whether it succeeded or not, and false by setupWindow;
     * onStart resumes the card view only while it is false.
     */
    public boolean loading = false;
    public DialogFragment loadingDialog;
    public PreviewLoadingFragment loadingFragment;
    public RotaryDial renderer;
    public CardDisplayView cardView;
    /**
     * Position and zoom passed to every renderer built in showCard; readExtras defaults them to
     * the display centre and a zoom of 0.
     */
    public int previewX;
    public int previewY;
    public float previewZoom;

    public PreviewActivity() {
    }

    @Override
    public void onLifecycleAttached(AnalyticsTracker tracker) {
        tracker.trackScreen(this, Event.Screen.CardPreview);
    }

    /**
     * Detaches the renderer first so it stops drawing, then sets the result and finishes.
     */
    public void finishWithResult(int resultCode, Intent data) {
        if (this.renderer != null) {
            this.renderer.onDetach();
            // isResultOk treats 0 as ok, so the back key and the exit button (0) take this branch
            // while the neutral button (-1) does not; the gesture carries a CardRequest whose
            // callbacks do nothing.
            if (this.isResultOk(resultCode) && this.cardView != null) {
                this.cardView.handleGesture(new CardRequest(new CardRequest.CardCallback() {
                    @Override
                    public void onCard(RenderableCard card, Map<String, Bitmap> bitmapMap, SoundPlayer player) {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onFinish() {
                    }
                }));
            }
        }

        this.setResult(resultCode, data);
        (new ActivityDelegate.DefaultActivityDelegate()).finish(this);
    }

    public void dismissLoadingDialog() {
        // The dialog is looked up by tag instead of read from the field, since the fragment
        // manager may hold a restored instance.
        this.loadingDialog = (DialogFragment)this.getSupportFragmentManager().findFragmentByTag("loadingDialog");
        if (!this.isFinishing() && !this.stopped && this.loadingDialog != null && this.loadingDialog.isVisible()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
            // Runs the dismissal at once so a following lookup by tag sees the dialog gone.
            this.getSupportFragmentManager().executePendingTransactions();
        }

    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Fills url, productId, productDetail and the preview position from the intent extras. It
     * throws when there are no extras, or when neither a non-empty URL nor a detail is given.
     * Example: on a 1080 by 1920 display with no position extras, previewX becomes 540 and
     * previewY becomes 960.
     */
    public Bundle readExtras() throws Exception {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            throw new Exception("Bundle is NULL.");
        } else {
            String localProductDetail = bundle.getString("agi.app.extras.detail");
            this.productId = bundle.getString("agi.app.extras.product_id");
            if (bundle.containsKey("agi.app.extras.url")) {
                this.url = this.getIntent().getStringExtra("agi.app.extras.url");
            }

            // A product detail is required only when no URL is given.
            if (this.url == null || "".equals(this.url)) {
                if (localProductDetail == null) {
                    throw new Exception("Product Detail is NULL.");
                }

                this.productDetail = localProductDetail;
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            this.previewX = bundle.getInt("agi.app.extras.preview_activity_x_optional", displaymetrics.widthPixels / 2);
            this.previewY = bundle.getInt("agi.app.extras.preview_activity_y_optional", displaymetrics.heightPixels / 2);
            this.previewZoom = bundle.getFloat("agi.app.extras.preview_activity_zoom_optional", 0.0F);
            return bundle;
        }
    }

    /**
     * Drops the previous card view so that a reload on restart does not stack a second one in the
     * container.
     */
    public final void removePreviewViews() {
        ViewGroup previewContainer = (ViewGroup)this.findViewById(R.id.preview_container);
        previewContainer.removeAllViews();
        this.cardView = null;
    }

    public void setupWindow() {
        // -2 is the translucent pixel format
        this.getWindow().setFormat(-2);
        // An empty view serves as the content view.
        View view = new View(this);
        this.setContentView(view);
        this.loading = false;
    }

    @Override
    public void showCard(RenderableCard card, final Map<String, Bitmap> spriteResourcesMap, final SoundPlayer player) {
        // The renderer is chosen in this order: locomotion, then a YaketyYak face, then glitter or
        // foil, and otherwise a plain sprite. A card with both locomotion and foil therefore gets
        // a SpinningSprite. Every renderer is sized 332 by 465.
        RectF productRect = card.getProductSize();
        final BaseRenderer base;
        if (card.getLocomotion() != null) {
            this.renderer = new SpinningSprite(332, 465, card.getLocomotion(), card.getLocomotionRect(), 1500, (int)productRect.height(), 0, card.getTopBleed(), 0, card.getBottomBleed());
            base = new CardRenderer(this.renderer, this.previewX, this.previewY, this.previewZoom);
        } else if (card.getYaketyYak() != null) {
            FaceLayout yakFace = card.getYaketyYak();
            this.renderer = new AnimatedEyes(332, 465, yakFace, this.getBaseContext(), (int)productRect.width(), (int)productRect.height(), card.getLeftBleed(), card.getTopBleed(), card.getRightBleed(), card.getBottomBleed());
            base = new CardRenderer(this.renderer, this.previewX, this.previewY, this.previewZoom);
        } else if (card.hasGlitter() || card.hasFoil()) {
            this.renderer = new CardLayers(332, 465);
            // The layered renderer needs the CardLayers type, hence the cast back from the
            // renderer field.
            base = new LayeredCardRenderer((CardLayers)this.renderer, this.previewX, this.previewY, this.previewZoom);
        } else {
            this.renderer = new CardSprite(332, 465);
            base = new CardRenderer(this.renderer, this.previewX, this.previewY, this.previewZoom);
        }

        this.renderer.setCallback(player);
        // Runs when sprite loading ends. On success the view is inserted at index 0 of the
        // container, beneath its other children, and reset before onCardShown is called.
        this.renderer.loadSprites(spriteResourcesMap, new RotaryDial.DialListener() {
            @Override
            public void onResult(boolean success) {
                PreviewActivity.this.loading = true;
                PreviewActivity.this.dismissLoadingDialog();
                if (success) {
                    PreviewActivity.this.cardView = new CardDisplayView(PreviewActivity.this.getApplicationContext(), PreviewActivity.this.renderer, base);
                    ViewGroup previewContainer = (ViewGroup)PreviewActivity.this.findViewById(R.id.preview_container);
                    previewContainer.addView(PreviewActivity.this.cardView, 0);
                    PreviewActivity.this.cardView.resetRenderer();
                    PreviewActivity.this.onCardShown();
                } else {
                    PreviewActivity.this.showError(PreviewLoadingFragment.Error.CARD_LOAD);
                }

            }
        });
    }

    /**
     * Empty hook, called once a card is on screen.
     */
    public void onCardShown() {
    }

    public void showError(PreviewLoadingFragment.Error error) {
        // Only NO_NETWORK gets a titled message, with request code 10014; every other error shows
        // an empty alert tagged "alertDialog".
        if (error == PreviewLoadingFragment.Error.NO_NETWORK) {
            String title = this.getString(R.string.alert_dialog_title_error_generic);
            String message = this.getString(R.string.alert_dialog_no_network_msg_error);
            AlertDialogFragment.Builder prefs = new AlertDialogFragment.Builder(10014);
            prefs.setTitle2(title);
            prefs.setMessage3(message);
            AlertDialogFragment.show(this.getSupportFragmentManager(), prefs);
        } else {
            AlertDialogFragment.newEmptyInstance().show(this.getSupportFragmentManager(), "alertDialog");
        }

    }

    public void showLoadingDialog() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Reuses a dialog the fragment manager already holds under this tag, so repeated starts do
        // not add a second one.
        this.loadingDialog = (DialogFragment)fragmentManager.findFragmentByTag("loadingDialog");
        if (this.loadingDialog == null) {
            this.loadingDialog = MessageDialogFragment.newInstance();
        }

        if (!this.loadingDialog.isVisible() && !this.isFinishing()) {
            this.loadingDialog.show(fragmentManager, "loadingDialog");
        }

    }

    @Override
    public void onPositive(int requestCode) {
    }

    @Override
    public void onNeutral(int requestCode) {
        // Finishes with -1, which isResultOk does not count as ok, so no gesture is sent to the
        // card view.
        this.finishWithResult(-1, null);
    }

    @Override
    public void onNegative(int requestCode) {
    }

    public void onClickExit(View view) {
        this.finishWithResult(0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupWindow();
        this.loadingFragment = PreviewLoadingFragment.newInstance();
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this.loadingFragment, "PreviewLoadingFragment");
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean isResultOk(int resultCode) {
        return resultCode == 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        } else {
            this.finishWithResult(0, null);
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the renderer while the activity is out of the foreground.
        if (this.renderer != null) {
            this.renderer.onDetach();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        this.stopped = false;
        // Every start rereads the extras and reloads. A non-empty URL wins over a draft id, which
        // wins over the product detail.
        try {
            this.readExtras();
            if (this.cardView != null) {
                this.removePreviewViews();
            }

            if (!TextUtils.isEmpty(this.url)) {
                this.loadingFragment.loadCardById(this.url);
            } else if (this.draftId > -1L) {
                this.loadingFragment.loadDraftById(this.draftId);
            } else {
                this.loadingFragment.loadRemoteCard(this.productDetail);
            }
        } catch (Exception ex) {
            // Any failure while reading the extras is shown as a card-load error.
            Logger.error(String.format("Could not load extras %s", ex.getMessage()));
            this.showError(PreviewLoadingFragment.Error.CARD_LOAD);
        }

        if (!this.isLoading() && this.cardView != null) {
            this.cardView.onResume();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;
    }

    @Override
    public void onLoadingStarted() {
        this.showLoadingDialog();
    }

    @Override
    public void onLoadFailed(final PreviewLoadingFragment.Error error) {
        // Moves to the UI thread, because the fragment can report failures from loader callbacks.
        // The intent gets an error flag and is returned as the result with code 0.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreviewActivity.this.dismissLoadingDialog();
                PreviewActivity.this.showError(error);
                Logger.error("Error: preview could not be loaded.");
                Intent intent = PreviewActivity.this.getIntent();
                intent.putExtra("agi.app.extras.error", true);
                PreviewActivity.this.finishWithResult(0, intent);
            }
        });
    }

    @Override
    public void onCancelled() {
        // Marks the fragment's pending card request done before finishing.
        this.loadingFragment.cancelLoad();
        this.finishWithResult(0, null);
    }

    @Override
    public void onCardData(ContentItem item) {
    }
}
