/*
 * Shows the screen after a send: it fills in the order confirmation header, renders the first page
 * of the card into a tagged container, records an order event, and sends the user on to the next
 * screen. onCreate runs initViews, which sets the layout, finds the card container and either uses
 * a draft carried in the intent or starts loadDraft. When a draft arrives, onDraftLoaded finishes
 * the work. Most navigation buttons build an intent, copy this screen's extras into it through
 * launchAndFinish, start it through the delegate and finish this activity.
 */
package agi.app.send;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.cardbuilder.BaseRendererActivity;
import agi.app.content.DraftDecorator;
import agi.app.dialog.MessageDialogFragment;
import agi.app.webview.WebViewConfiguration;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.UploaderHolder;
import app.analytics.order.OrderEventBuilder;
import app.delivery.PromptlessTextRenderer;
import app.rating.RatingPrompter;
import app.draft.RelativeLayoutRenderer;
import app.util2.Logger;

import java.math.BigDecimal;

public class SendConfirmationActivity extends BaseRendererActivity {
    public ActivityDelegate delegate;
    public RelativeLayout cardContainer;
    public RatingPrompter ratingPrompt;

    @Override
    public void onLoadFailed() {
        Logger.error("Draft load failed.");
    }

    @Override
    public void onDraftLoaded(Draft draft) {
        // The base handling runs first, so the inherited draft state is set before the decorator
        // and the event are built.
        super.onDraftLoaded(draft);

        DraftDecorator decorator = new DraftDecorator(getIntent(), draft);

        UploaderHolder holder = (UploaderHolder) this.getApplication();
        // Resets the success state of the application-wide uploader.
        // SendOptionsActivity.launchOption reads isSucceeded on the same uploader to decide
        // whether the next send needs a new metadata upload.
        holder.getUploader().resetSucceeded();

        // Stays empty when the extra is absent. showOrderConfirmation treats that as no order id,
        // and the event records it as an empty order id.
        String orderIdFromIntent = "";
        if(getIntent().hasExtra("agi.app.extras.order_id")) {
            orderIdFromIntent = getIntent().getStringExtra("agi.app.extras.order_id");
        }

        showOrderConfirmation(orderIdFromIntent);

        final OrderEventBuilder eventBuilder = new OrderEventBuilder(getApplicationContext());
        BigDecimal price = decorator.getPrice();
        // With no price, the event carries no price or category fields, while the order id and
        // card id are always set.
        if (price != null) {
            eventBuilder.withPrice(price.toString());
            eventBuilder.withProductCategory(price.toString());
        }
        eventBuilder.withOrderId(orderIdFromIntent);
        eventBuilder.withCardId(String.valueOf(decorator.getProductId()));
        lifecycle.trackEvent(eventBuilder.build());
    }

    @Override
    public void bindDraft(DraftDecorator decorator) {
        // Only initViews sets cardContainer, and it is null when no view under the root carries
        // the card_cover tag, so rendering is skipped instead.
        if (null == cardContainer) {
            return;
        }
        // The drawing bounds come from the container's layout parameters, so the page is sized to
        // what the layout declares rather than to the measured size.
        final RectF box = new RectF(0, 0, cardContainer.getLayoutParams().width, cardContainer.getLayoutParams().height);
        RelativeLayoutRenderer.RelativeLayoutListener listener = new RelativeLayoutRenderer.RelativeLayoutListener() { @Override public void onClear() { } };
        RelativeLayoutRenderer renderer = new PromptlessTextRenderer(getApplicationContext(), cardContainer, listener);
        renderer.setRotated(false);
        // Only page 1 is rendered, unrotated, using the draft field held by the base class.
        draft.getProduct().renderPage(1, renderer, box);
    }

    public void showOrderConfirmation(String orderIdFromIntent) {
        TextView confirmationHeader = (TextView) findViewById(R.id.confirmation_header);

        // The header keeps its layout text when no order id was passed; otherwise the id is put
        // into the send_confirm_order format string.
        if (!"".equals(orderIdFromIntent)) {
            String orderIdMessage = String.format(getResources().getString(R.string.send_confirm_order), orderIdFromIntent);

            confirmationHeader.setText(orderIdMessage);
        }
    }

    public void sendFinishBroadcast() {
        final Intent finishIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.BROADCAST_FINISH));
        finishIntent.setType("text/plain");
        sendBroadcast(finishIntent);
    }

    public final void showDraftIdMessage() {
        if (getIntent().hasExtra("agi.content.extras.DRAFT_ID")) {
            MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
        }
    }

    public void launchAndFinish(Intent intent, View view) {
        copyExtras(intent);

        // Only the back home button strips the homepage preview state from the copied extras. When
        // sendAgain runs from the back key, the view is null and nothing is removed.
        if (view != null && view.getId() == R.id.send_back_home) {
            removeExtraFrom("agi.app.extras.homepage_preview_state", intent);
        }

        // The next screen is started before this one is finished.
        delegate.startActivity(this, intent);
        delegate.finish(this);
    }

    public void initViews() {
        // The layout must be set before any findViewById call below.
        this.setContentView(R.layout.send_confirmation);

        View cardRoot = findViewById(R.id.send_confirm_layout_root);
        cardContainer = (RelativeLayout) cardRoot.findViewWithTag("card_cover");

        ratingPrompt = new RatingPrompter(this, getResources().getInteger(R.integer.sends_before_rating));
        // A review is requested only when the prompter, configured with the sends_before_rating
        // count, reports that a prompt is due.
        if (ratingPrompt.maybePromptReview()) {
            ratingPrompt.requestReview();
        }

        draft = new DraftDecorator(getIntent());
        // A draft carried in the intent is used directly; only when none is present does loadDraft
        // start, and it later reaches onDraftLoaded.
        if (null == draft.getDraft()) {
            loadDraft();
        }
    }

    public void onClickBackHome(View view) {
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_HOME));
        intent.putExtra(getString(R.string.startedFromConfirmation), true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // These extras are removed from this activity's intent before launchAndFinish copies
        // extras into the home intent, so the home screen does not get them.
        removeIntentExtra("agi.app.extras.homepage_preview_state");
        removeIntentExtra("agi.app.extras.homepage_scroll_state");
        removeIntentExtra("agi.app.extras.homepage_categories_state");
        removeIntentExtra("agi.app.extras.homepage_products_state");

        showDraftIdMessage();
        sendFinishBroadcast();
        launchAndFinish(intent, view);
    }

    public void onClickFeedback(View view) {
        Intent intent = webViewConfiguration.createIntent(WebViewConfiguration.WebViewPage.FEEDBACK);
        delegate.startActivity(this, intent);
    }

    public void onClickPersonalizeAnother(View view) {
        Intent intent = draft.createIntent(AgiAppIntent.Action.EDIT_CARD);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Carries the page being edited forward, defaulting to page 1 when the extra is missing.
        intent.putExtra("agi.app.extras.page_index", getIntent().getIntExtra("agi.app.extras.page_index", 1));
        copyExtras(intent);
        launchAndFinish(intent, view);
    }

    public void onClickSendAgain(View view) {
        sendAgain(view);
    }

    public void onClickStoreLocator(View view) {
        Intent intent = webViewConfiguration.createIntent(WebViewConfiguration.WebViewPage.STORE_LOCATOR);
        delegate.startActivity(this, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delegate is created here because launchAndFinish and the click handlers call it.
        delegate = new ActivityDelegate.DefaultActivityDelegate();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and treated like send again, returning to the send options
            // instead of simply closing the screen.
            sendAgain(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.trackScreen(this, Event.Screen.SendConfirmation);
    }

    public final void sendAgain(View view) {
        Intent intent = draft.createIntent(AgiAppIntent.Action.VIEW_SEND_OPTIONS);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        copyExtras(intent);
        launchAndFinish(intent, view);
    }
}
