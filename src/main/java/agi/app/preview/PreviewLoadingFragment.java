/*
 * Loads card content for the host activity and reports the outcome through Listener; onAttach
 * requires the host to implement Listener. There are three entry points. loadCardById fetches an
 * ECard, copies its audio URL into the activity intent, then calls loadRemoteCard with its product
 * id. loadRemoteCard fetches a ContentItem and renders it through CardPreviewController.
 * loadDraftById loads a Draft and passes its product to the controller. Every path hands the
 * controller cardCallback, which is created in onActivityCreated and forwards cards to showCard
 * and errors to onLoadFailed.
 */
package agi.app.preview;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.app.product.RenderableCard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import app.client.ApiClient;
import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentPresenter;
import app.catalog.presenter.Result;
import app.render.CardPreviewController;
import app.render.CardRequest;
import app.render.SoundPlayer;
import app.render.svg.CardLoader;
import app.client.ClientConfig;
import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.util2.Logger;
import app.util2.NetworkUtils;

import java.util.Map;

import javax.inject.Inject;

public class PreviewLoadingFragment extends Hilt_PreviewLoadingFragment {
    /**
     * Created in onActivityCreated and shared by every load path; it routes rendered cards to
     * showCard and errors to onLoadFailed.
     */
    public CardRequest cardCallback;
    @Inject
    public CardLoader repository;
    /**
     * Set by CardLoadCallback; when it is present, renderDraft combines it with the content
     * through setupPreview.
     */
    public ECard card = null;
    public Draft draft = null;
    /**
     * The pending draft load; it is released in onStop and cleared once the draft arrives.
     */
    public DraftLoader loadTask;
    public PreviewLoadingFragment.Listener listener;

    public PreviewLoadingFragment() {
    }

    public static PreviewLoadingFragment newInstance() {
        return new PreviewLoadingFragment();
    }

    public void cancelLoad() {
        if (this.cardCallback != null) {
            this.cardCallback.markDone();
        }

    }

    public void loadRemoteCard(String productDetail) {
        // The network is checked before the listener hears that loading started, so an offline
        // call reports NO_NETWORK without a loading dialog.
        if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
            this.listener.onLoadingStarted();
            // The application context must implement ClientConfig for this cast to succeed.
            ContentPresenter presenter = new ContentPresenter((ClientConfig)this.getActivity().getApplicationContext(), this.getActivity());
            presenter.fetchContent(productDetail, new ContentCallbackAdapter() {
                @Override
                public void onContentLoaded(ContentItem item) {
                    PreviewLoadingFragment.this.listener.onCardData(item);
                    PreviewLoadingFragment.this.renderDraft(item);
                }

                @Override
                public void onError(Result result) {
                    super.onError(result);
                    // result code 1 is reported as a network failure
                    if (result.getCode() == 1) {
                        PreviewLoadingFragment.this.showError(PreviewLoadingFragment.Error.NO_NETWORK);
                    } else {
                        PreviewLoadingFragment.this.showError(PreviewLoadingFragment.Error.CARD_LOAD);
                    }

                }
            });
        } else {
            this.showError(PreviewLoadingFragment.Error.NO_NETWORK);
        }

    }

    public void loadDraftById(long id) {
        this.listener.onLoadingStarted();
        this.loadTask = new DraftLoader(new DraftLoaderCallback() {
            @Override
            public void onFailed() {
                // The failure is forwarded on the UI thread, and only while the activity exists
                // and is not finishing.
                final Activity activity = PreviewLoadingFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PreviewLoadingFragment.this.listener.onLoadFailed(PreviewLoadingFragment.Error.DRAFT_LOAD);
                        }
                    });
                }

            }

            @Override
            public void onDraftLoaded(Draft draft) {
                PreviewLoadingFragment.this.loadTask = null;
                PreviewLoadingFragment.this.draft = draft;
                // The draft's product goes to the controller together with the audio URL taken
                // from the intent; nothing happens once the fragment is detached.
                if (PreviewLoadingFragment.this.getActivity() != null) {
                    CardPreviewController cpController = new CardPreviewController();
                    cpController.audioMessage = PreviewLoadingFragment.this.getActivity().getIntent().getStringExtra("agi.app.extras.recorded_audio_message");
                    cpController.loadCard(PreviewLoadingFragment.this.draft.getProduct(), PreviewLoadingFragment.this.cardCallback, PreviewLoadingFragment.this.getActivity().getApplicationContext());
                }

            }
        });
        // Unlike the other loads, this path makes no network check.
        this.loadTask.loadDraftForPreview(this.getActivity().getApplicationContext(), id);
    }

    public void loadCardById(String cardId) {
        // An empty id reports CARD_LOAD and a missing network reports NO_NETWORK; otherwise the
        // card is fetched and CardLoadCallback takes over.
        if (TextUtils.isEmpty(cardId)) {
            this.showError(PreviewLoadingFragment.Error.CARD_LOAD);
        } else if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
            this.showError(PreviewLoadingFragment.Error.NO_NETWORK);
        } else {
            ApiClient.getInstance(this.getActivity()).fetchCard(cardId, new PreviewLoadingFragment.CardLoadCallback());
        }

    }

    public final void showError(PreviewLoadingFragment.Error error) {
        // Does nothing while no listener is attached.
        if (this.listener != null) {
            this.listener.onLoadFailed(error);
        }

    }

    public final void renderDraft(ContentItem item) {
        if (this.getActivity() != null) {
            CardPreviewController cpController = new CardPreviewController(this.repository);
            cpController.audioMessage = this.getActivity().getIntent().getStringExtra("agi.app.extras.recorded_audio_message");
            // Without an ECard the item is previewed alone; with one, setupPreview combines both.
            if (this.card == null) {
                cpController.startPreview(item, PreviewLoadingFragment.this.cardCallback, this.getActivity().getApplicationContext());
            } else {
                cpController.setupPreview(item, this.card, this.cardCallback, this.getActivity().getApplicationContext());
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This request must exist before any load starts, since every load path hands it to the
        // controller.
        this.cardCallback = new CardRequest(new CardRequest.CardCallback() {
            @Override
            public void onError() {
                PreviewLoadingFragment.this.listener.onLoadFailed(PreviewLoadingFragment.Error.CARD_LOAD);
            }

            @Override
            public void onCard(RenderableCard card, Map<String, Bitmap> spriteResources, SoundPlayer player) {
                PreviewLoadingFragment.this.listener.showCard(card, spriteResources, player);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement Listener; the rethrown exception carries a clearer
            // message.
            this.listener = (PreviewLoadingFragment.Listener)activity;
        } catch (ClassCastException ex) {
            Logger.error(String.format("Could not attach PreviewLoadingFragment: %s", ex.getMessage()));
            throw new ClassCastException(activity.toString() + " must implement PreviewLoadingFragment");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases a draft load that is still running when the fragment stops.
        if (this.loadTask != null) {
            this.loadTask.release();
        }

    }

    public interface Listener {
        void showCard(RenderableCard card, Map<String, Bitmap> spriteResources, SoundPlayer player);

        void onCardData(ContentItem item);

        void onLoadingStarted();

        void onLoadFailed(Error error);
    }

    /**
     * PreviewActivity shows a network-specific alert only for NO_NETWORK.
     */
    public static enum Error {
        CARD_LOAD,
        DRAFT_LOAD,
        NO_NETWORK;

        private Error() {
        }
    }

    public class CardLoadCallback implements ApiClient.Callback<ECard> {
        public CardLoadCallback() {
        }

        @Override
        public void onSuccess(ECard card) {
            PreviewLoadingFragment.this.card = card;
            // A null card is reported as CARD_LOAD when a listener exists; a detached fragment
            // drops the result.
            if (PreviewLoadingFragment.this.card == null && PreviewLoadingFragment.this.listener != null) {
                PreviewLoadingFragment.this.listener.onLoadFailed(PreviewLoadingFragment.Error.CARD_LOAD);
            } else {
                if (PreviewLoadingFragment.this.getActivity() == null) {
                    return;
                }
                String recordedAudioMessageUrl = PreviewLoadingFragment.this.card.getAudioUrl();
                // Copies the card's audio URL into the activity intent unless it is empty;
                // renderDraft's controller then reads it as the recorded audio message.
                if (!"".equals(recordedAudioMessageUrl)) {
                    PreviewLoadingFragment.this.getActivity().getIntent().putExtra("agi.app.extras.recorded_audio_message", recordedAudioMessageUrl);
                }

                // The card's product id starts the content fetch, chaining into loadRemoteCard.
                PreviewLoadingFragment.this.loadRemoteCard(PreviewLoadingFragment.this.card.getProductId());
            }
        }

        @Override
        public void onError(int code, String reason, String source) {
            // Every fetch error is reported as CARD_LOAD, whatever its code.
            PreviewLoadingFragment.this.listener.onLoadFailed(PreviewLoadingFragment.Error.CARD_LOAD);
        }
    }
}
