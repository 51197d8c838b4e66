/*
 * Turns a stored draft into a sent card in stages driven by the shared posting flag. postDraft
 * records the draft id and sets posting. tryPost continues only after onStart has registered the
 * upload receiver and the application's UploadManager is absent or finished. Later onStart calls
 * and upload-complete broadcasts call tryPost again while posting is still set. prepareDraft loads
 * the draft on a new thread if needed, then builds a DraftSender from the sender and recipient
 * JSON arguments and stamps today's delivery date. personalizePages stores rendered SVG pages in
 * the draft before sendCard posts it. Every outcome goes to the OnStatusListener and clears
 * posting.
 */
package agi.app.send;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.app.AGIFragment;
import agi.app.AgiAppIntent;
import agi.app.content.DraftDecorator;
import agi.app.product.RenderableCard;
import agi.contacts.ContactRecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.ui.UploaderHolder;
import app.delivery.DeliveryMethodFactory;
import app.delivery.DeliveryType;
import app.delivery.DraftSender;
import app.draft2.DraftThumbnails;
import app.svg.PageRenderer;
import app.svg.SvgDocument;
import app.svg.SvgPageExporter;
import app.settings.SettingsReader;
import app.upload.UploadManager;
import app.util.DateFormatter;
import app.design.page.PageContext;
import app.util2.Logger;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;

public class CardSenderFragment
    extends AGIFragment {
    /**
     * Argument keys shared by newInstance and readArguments.
     */
    private static final String SENDER = "agi.app.send.CardSenderFragment.SENDER";
    private static final String RECIPIENT = "agi.app.send.CardSenderFragment.RECIPIENT";
    private static final String DELIVERY_METHOD = "agi.app.send.CardSenderFragment.DELIVERY_METHOD";

    /**
     * Resolved from the arguments by readArguments; it stays null when the factory rejects the
     * key, and prepareDraft then reports INVALID_DELIVERY_METHOD.
     */
    public DeliveryType deliveryMethod;
    /**
     * Set by postDraft and cleared by a successful send or by reportError; it blocks duplicate
     * posts and lets onStart and upload broadcasts resume a pending one.
     */
    public boolean posting = false;
    public String senderAddress = "";
    public String recipientAddress = "";
    public DeliveryMethodFactory deliveryMethodFactory;
    public DraftDecorator draft;
    /**
     * Placeholder that only logs; onAttach replaces it when the activity implements
     * OnStatusListener.
     */
    public OnStatusListener statusListener = new OnStatusListener() {
        @Override
        public void onCardReady(ECard card) {
            Logger.warn("OnStatusListener.onComplete() not implemented.");
        }

        @Override
        public void onStatusError(Error error) {
            Logger.warn("OnStatusListener.onError() not implemented.");
        }
    };

    public BroadcastReceiver uploadReceiver;
    public DraftSender sender;
    public ECard card;

    /**
     * Contacts are stored as JSON strings, and a null contact leaves its key out, so readArguments
     * then reads null for that address.
     */
    public static CardSenderFragment newInstance(String deliveryMethod, ContactRecord from, ContactRecord to) {
        CardSenderFragment fragment = new CardSenderFragment();
        Bundle args = new Bundle();
        args.putString(DELIVERY_METHOD, deliveryMethod);

        if(from != null) {
            args.putString(SENDER, from.toJsonString());
        }

        if(to != null) {
            args.putString(RECIPIENT, to.toJsonString());
        }

        fragment.setArguments(args);
        return fragment;
    }

    public CardSenderFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if(activity instanceof OnStatusListener) {
            this.statusListener = (OnStatusListener) activity;
        } else {
            Logger.warn(String.format("Activity %s does not implement CardSenderFragment.OnStatusListener", activity.getClass().getName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory must exist before readArguments, which uses it to resolve the delivery
        // method.
        this.deliveryMethodFactory = new DeliveryMethodFactory.DefaultDeliveryMethodFactory(getContext());
        readArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null receiver is one of tryPost's readiness conditions, so it is created on every
        // start.
        this.uploadReceiver = new UploadReceiver(new UploadListener() {

            @Override
            public void onComplete() {
                // Upload broadcasts only matter while a post is pending.
                if(posting) {
                    tryPost();
                }        
            }

            @Override
            public void onError() {
                statusListener.onStatusError(Error.UPLOAD);
            }
        });
        
        IntentFilter filter = new IntentFilter(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE));
        filter.addAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR));
        // RECEIVER_NOT_EXPORTED keeps the receiver from accepting broadcasts sent by other apps.
        getActivity().registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        
        // Resumes a post that postDraft requested before the fragment was started.
        if(posting) {
            tryPost();
        }
    }

    @Override
    public void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here.
        try {
            getActivity().unregisterReceiver(uploadReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }

        // With the receiver cleared, tryPost waits until the next onStart.
        uploadReceiver = null;

        super.onStop();
    }

    public final void readArguments() {
        if(getArguments() == null) {
            return;
        }

        Bundle args = getArguments();

        // Only empty values are filled, so addresses already set on the fragment are kept.
        if(TextUtils.isEmpty(senderAddress)) {
            senderAddress = args.getString(SENDER);
        }

        if(TextUtils.isEmpty(recipientAddress)) {
            recipientAddress = args.getString(RECIPIENT);
        }

        if(deliveryMethod == null) {
            // A missing key resolves as "", and an IllegalArgumentException from the factory
            // leaves deliveryMethod null.
            String key = args.getString(DELIVERY_METHOD, "");

            try {
                deliveryMethod = deliveryMethodFactory.createDefaultDelivery(key);
            } catch(IllegalArgumentException ignored) {

            }
        }
    }

    public void postDraft(long draftId) {
        if(posting) {
            // already posting. Do nothing.
            return;
        }

        Logger.info("Posting draft.");
        posting = true;

        // The new decorator holds only the id and getDraft() is still null, so prepareDraft will
        // load the draft first.
        this.draft = new DraftDecorator();
        this.draft.setDraftId(draftId);

        // When not resumed, the post is picked up later by onStart or by an upload-complete
        // broadcast.
        if(isResumed()) {
            tryPost();
        }
    }

    public final void tryPost() {
        if(uploadReceiver == null || draft == null) {
            Logger.info("Waiting to complete lifecycle startup.");
            return;
        }

        // The application object supplies the shared UploadManager; a null uploader means nothing
        // was queued, so the draft is prepared at once.
        UploaderHolder holder = (UploaderHolder)getActivity().getApplication();

        UploadManager uploader = holder.getUploader();
        if(uploader == null) {
            Logger.info("Nothing to upload.");
            prepareDraft();
            return;
        }

        // An unfinished upload simply returns here; the UPLOAD_COMPLETE broadcast calls tryPost
        // again.
        if(uploader.isFinished()) {
            if(uploader.isFailed()) {
                Logger.debug("Uploader has errors.");
                reportError(Error.UPLOAD);
                return;
            }

            Logger.info("Upload complete.");
            prepareDraft();
        } else {
            Logger.info("Waiting for upload to finish.");
        }
    }

    public final void prepareDraft() {
        Logger.info("Preparing draft.");

        // The first pass only starts loading; loadDraft's callback swaps in a decorator holding
        // the loaded draft and calls prepareDraft again.
        if(draft.getDraft() == null) {
            loadDraft();
            return;
        }

        if(deliveryMethod == null) {
            reportError(Error.INVALID_DELIVERY_METHOD);
            return;
        }

        Draft productDraft = draft.getDraft();

        DraftThumbnails.attachPersonalizedThumb(draft);

        sender = new DraftSender(getActivity(), productDraft, deliveryMethod);
        sender.setSender(ContactRecord.fromJson(senderAddress));
        // The single recipient and the sender are parsed from the JSON strings read out of the
        // arguments.
        sender.setRecipients(new ContactRecord[]{ContactRecord.fromJson(recipientAddress)});

        // The delivery date is always today for cards sent this way.
        productDraft.setDeliveryDate(DateFormatter.formatToday());

        personalizePages();
    }

    public final void loadDraft() {
        Logger.info("Loading draft.");

        // The load runs on a separate thread, and its callbacks continue the chain through
        // prepareDraft or reportError.
        Thread draftLoader = new Thread(new Runnable() {

            @Override
            public void run() {
                DraftLoader loader = new DraftLoader(new DraftLoaderCallback() {

                    @Override
                    public void onDraftLoaded(Draft draft) {
                        CardSenderFragment.this.draft = new DraftDecorator(draft);
                        Logger.debug("On Draft Load Complete");
                        prepareDraft();
                    }

                    @Override
                    public void onFailed() {
                        reportError(Error.DRAFT_ERROR);
                    }
                });

                // Deliveries that include user pages load the full draft; the others use the
                // preview load.
                if(deliveryMethod.includesUserPages()) {
                    loader.loadDraft(getActivity(), draft.getDraftId());
                } else {
                    loader.loadDraftForPreview(getActivity(), draft.getDraftId());
                }
            }
        });

        draftLoader.start();
    }

    public final void personalizePages() {
        final RenderableCard card = (RenderableCard)draft.getProduct();
        PageRenderer.PageListener listener = new PageRenderer.PageListener() {

            @Override
            public void onPageReady(SvgDocument doc, int page) {
                String key;

                // Legacy cards key each page by number, so page 2 becomes "agi-user-svg-page-2".
                // Modern cards map page 1 to the foc key, page 4 to the boc key and every other
                // page to the ioc key.
                if(!card.isModernProduct()) {
                    key = String.format("agi-user-svg-page-%s", page);
                } else {
                    if(page == 1) {
                        key = "agi-user-svg-foc";
                    } else if(page == 4) {
                        key = "agi-user-svg-boc";
                    } else {
                        key = "agi-user-svg-ioc";
                    }
                }

                try {

                    // Newlines are stripped before the SVG is stored as a draft attribute.
                    final String svg = doc.toSvgString().replaceAll("\\n", "");
                    draft.putAttribute(key, svg);
                } catch (JSONException e) {
                    Logger.debug(String.format("Could not add personalization to draft: %s", e.getMessage()));
                    reportError(Error.INVALID_SVG);
                }

                // Sending starts when the callback's page number equals the product's page count,
                // so a four-page card is sent after the page 4 callback.
                if(page == card.getPages().size()) {
                    Logger.debug("Finishing post");
                    sendCard();
                }
            }
        };

        SettingsReader reader = new SettingsReader(getActivity().getApplicationContext());
        List<PageContext> pages = getSvgPages(card);

        // Without a card or SVG page list, the card is sent with no personalized pages.
        if(pages == null) {
            // we don't send page svgs. Make sure we send.
            sendCard();
            return;
        }

        // A pending export takes priority, and its flag is cleared once export starts; otherwise
        // the pages are rendered, in debug mode if the settings ask for it.
        if(reader.isExportPending()) {
            SvgPageExporter.exportPages(getActivity().getApplicationContext(), draft.getDraft(), listener, pages);
            reader.clearExportPending();
        } else if(card.getSvgPages() != null) {
            boolean debug = reader.isDebugMode();
            PageRenderer.renderPages(getActivity().getApplicationContext(), draft.getDraft(), listener, pages, debug);
        }
    }

    public final List<PageContext> getSvgPages(RenderableCard card) {
        if(card == null) {
            return null;
        }

        return card.getSvgPages();
    }

    public final void sendCard() {
        sender.send(new DraftSender.DraftSendCallback() {
            @Override
            public void onDraftCreated(ECard card) {
                CardSenderFragment.this.card = card;
                statusListener.onCardReady(card);
                posting = false;
            }

            @Override
            public void onFailure(int statusCode) {
                // HTTP 402 is reported separately as purchase required; every other status becomes
                // SEND_FAILED.
                if(statusCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                    reportError(Error.SEND_FAILED_PURCHASE_REQUIRED);
                } else {
                    reportError(Error.SEND_FAILED);
                }
            }
        });
    }

    public final void reportError(Error error) {
        // Clearing posting lets a later postDraft call start over.
        this.posting = false;
        statusListener.onStatusError(error);
    }

    public interface OnStatusListener {

        void onCardReady(ECard card);

        void onStatusError(Error error);
    }

    public enum Error {
        DRAFT_ERROR,
        INVALID_SVG,
        INVALID_DELIVERY_METHOD,
        SEND_FAILED,
        SEND_FAILED_PURCHASE_REQUIRED,
        UPLOAD
    }

    public interface UploadListener {

        void onComplete();

        void onError();
    }

    /**
     * Routes the upload-complete and upload-error broadcasts to the listener; other actions are
     * ignored.
     */
    public static class UploadReceiver extends BroadcastReceiver {
        public final UploadListener listener;

        public UploadReceiver(CardSenderFragment.UploadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE).equals(action)) {
                this.listener.onComplete();
            } else if(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR).equals(action)) {
                this.listener.onError();
            }
        }
    }
}
