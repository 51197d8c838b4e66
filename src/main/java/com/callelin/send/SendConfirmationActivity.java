/*
 * Shows the confirmation after a send: the delivery date, a preview image and possibly a rating
 * prompt, and records an order event once the draft is available. Setup runs inside the locale
 * callback from onCreate, which also creates the order event builder; if the decorator holds no
 * draft, a spinner shows while a DraftLoaderFragment loads it, and onDraftLoaded or onFailed
 * dismisses the spinner. The buttons and the Back key leave through auxFinish, which copies extras
 * into the next intent, starts it and finishes this screen.
 */
package com.callelin.send;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.webview.WebViewConfiguration;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.analytics.order.OrderEventBuilder;
import app.dialog.SpinnerDialog;
import app.locale.LocaleManager;
import app.send.RatingPrompt;
import app.send.SendConfirmationActivityBase;
import app.util2.Logger;

import com.bumptech.glide.Glide;
import com.callelin.R;
import com.callelin.content.DraftLoaderFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendConfirmationActivity extends SendConfirmationActivityBase implements DraftLoaderCallback {

    /**
     * Same value as the spinner id in SendDraftActivity; onCreateDialog maps it to a spinner.
     */
    private static final int ACTIVITY_DIALOG_ID = 10001;

    public OrderEventBuilder mOrderEventBuilder;

    /**
     * Action used by sendAgain and the Back key; by default it reopens the send options.
     */
    public AgiAppIntent.Action action = AgiAppIntent.Action.VIEW_SEND_OPTIONS;

    public void broadcastFinish() {
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.BROADCAST_FINISH));
        intent.setType("text/plain");
        sendBroadcast(intent);
    }

    public void showDeliveryDate() {
        if (getIntent().hasExtra("agi.app.extras.draft_delivery_date")) {
            String dateStr = getIntent().getStringExtra("agi.app.extras.draft_delivery_date");

            try {
                // Input is month/day/year with numbers that need no padding; output spells out the
                // month name, formatted with the default locale. A missing extra or a parse
                // failure leaves the date view unchanged.
                SimpleDateFormat inFormatter = new SimpleDateFormat("M/d/yyyy");
                Date inDate = inFormatter.parse(dateStr);

                SimpleDateFormat outFormatter = new SimpleDateFormat("MMMM d, yyyy");
                String outDate = outFormatter.format(inDate);

                TextView tv = ((TextView) findViewById(R.id.send_date));
                tv.setText(String.format(getResources().getString(R.string.send_date), outDate));

            } catch (ParseException ex) {
                Logger.printError("SendConfirmationActivity", ex.getMessage());
            }
        }
        
    }

    public void loadPreviewImage() {
        String thumbUrl = getDraft().getThumb();
        // Null or empty thumbnail URLs are skipped, so the image view keeps whatever it showed.
        if (thumbUrl != null && !"".equals(thumbUrl)) {
            
            ImageView view = (ImageView) findViewById(R.id.send_ecard);
            Glide.with(getApplicationContext())
                .load(thumbUrl)
                .into(view);
        }
    }

    @Override
    public void onDraftLoaded(Draft draft) {
        removeDialog(ACTIVITY_DIALOG_ID);
        String deliveryMethod = getDraft().getDeliveryMethod();
        // Relies on mOrderEventBuilder having been created in the locale callback in onCreate
        // before the draft arrives.
        OrderEventBuilder builder = mOrderEventBuilder;
        builder.withMethod(deliveryMethod);
        builder.markOrderSubmitted();
        trackSend();
    }

    public void onClickStoreLocator(View view) {
        Intent storeLocator = webViewConfiguration.createIntent(WebViewConfiguration.WebViewPage.STORE_LOCATOR);
        startActivity(storeLocator);
    }

    public void onClickBackHome(View view) {
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_HOME));
        intent.putExtra(getString(R.string.agi_backhome_extra_name), true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These four homepage state extras are removed before auxFinish copies extras into the
        // home intent.
        removeIntentExtra("agi.app.extras.homepage_preview_state");
        removeIntentExtra("agi.app.extras.homepage_scroll_state");
        removeIntentExtra("agi.app.extras.homepage_categories_state");
        removeIntentExtra("agi.app.extras.homepage_products_state");
        // Deletes the stored draft when the launching intent carries a draft id; the delete
        // completes asynchronously.
        loadDraft();
        broadcastFinish();

        auxFinish(intent, view);        
    }
    
    public void onClickSendAgain(View view) {
        sendAgain(view);
    }
    
    public RatingPrompt dialog;
    
    public void showSendDialog(int responseCode) {
        showDeliveryDate();
        loadPreviewImage();

        // The rating dialog appears only when RatingPrompt.shouldPrompt says so; the confirmation
        // details are filled in either way.
        dialog = new RatingPrompt(this, 2, 1);
        if (dialog.shouldPrompt()) {
            Dialog myDialog = dialog.createDialog();
            myDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_confirmation);

        LocaleManager.detectLocale(getApplicationContext(), new LocaleManager.LocaleListener() {
            @Override
            public void onMccChanged(final int newMCC) {
                // The layout is set again so the views filled below belong to a freshly inflated
                // layout.
                setContentView(R.layout.send_confirmation);
                showSendDialog(newMCC);

                // initialize order tracking event
                mOrderEventBuilder = new OrderEventBuilder(getApplicationContext());

                // Only when the decorator has no draft is a loader fragment started; its result
                // arrives in onDraftLoaded or onFailed.
                if (!getDraft().hasDraft()) {
                    showDialog(ACTIVITY_DIALOG_ID);
                    fetchDraftFragment();
                }
            }
        });

        lifecycle.trackScreen(this, agi.analytics.Event.Screen.SendConfirmation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A null view means auxFinish keeps the homepage preview state extra.
            sendAgain(null);
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    public final void loadDraft() {

        if (getIntent().hasExtra("agi.app.extras.draft_id")) {
            // delete the stored draft asynchronously with a loader
            showDialog(ACTIVITY_DIALOG_ID);
            DraftLoader loader = new DraftLoader(new DraftLoaderCallback() {
                @Override
                public void onDraftLoaded(Draft draft) {
                    // On success the stored copy is deleted from the provider, then the spinner is
                    // closed.
                    draft.deleteFromProvider(getApplicationContext());
                    removeDialog(ACTIVITY_DIALOG_ID);
                }

                @Override
                public void onFailed() { }
            });
            loader.loadDraft(getApplicationContext(), getDraft().getDraftId());
        }
    }

    public final void fetchDraftFragment() {
        showDialog(ACTIVITY_DIALOG_ID);
        FragmentManager fm = getSupportFragmentManager();
        DraftLoaderFragment draftFragment = (DraftLoaderFragment) 
                fm.findFragmentByTag("DraftLoaderFragment");

        // The tag lookup finds a loader fragment already added, so a second call does not add
        // another.
        if (draftFragment == null) {
            draftFragment = DraftLoaderFragment.newInstance(
                    getDraft().getDraftId());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(draftFragment, "DraftLoaderFragment");
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved.
            ft.commitAllowingStateLoss();
        }
    }
    
    public void auxFinish(Intent intent, View view) {
        copyExtras(intent);

        // Drop the saved preview state when leaving through the send-another view.
        if (view != null && view.getId() == R.id.send_another) {
            removeExtraFrom(
                    "agi.app.extras.homepage_preview_state", intent);
        }

        startActivity(intent);
        finish();
    }

    public void personalizeAnother(View view) {
        // Opens the card editor for the same draft, clearing activities above it in the task.
        Intent intent = getDraft().createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        copyExtras(intent);
        
        auxFinish(intent, view);
    }

    public void sendAgain(View view) {
        Intent intent = getDraft().createIntentWithAction(AgiAppIntent.toIntentAction(action));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        copyExtras(intent);

        auxFinish(intent, view);
    }

    public final void trackSend() {
        // Builds the event from the delivery method and submitted state recorded in onDraftLoaded.
        Event clickEvent = mOrderEventBuilder.build();
        lifecycle.trackEvent(clickEvent);
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case ACTIVITY_DIALOG_ID:
                return SpinnerDialog.showSpinner(this); 
        }
        
        return null;
    }

    @Override
    public void onFailed() {
        removeDialog(ACTIVITY_DIALOG_ID);
    }
}
