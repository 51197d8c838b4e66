/*
 * Turns a catalog content item into a Draft and hands it to a listener. loadTemplate fetches the
 * item by id through ContentPresenter and then calls render. render asks a CardLoader to build the
 * card and wraps the result in a Draft with the item's background swatches and product number. The
 * started flag makes listener.onStart fire at the start of a load; it is cleared on either error
 * and once the card has loaded, so the next load signals start again. A pending pause makes render
 * skip the card load, or drops the draft when the card arrives, and clears itself in both cases.
 */
package app.draft;

import agi.apiclient.content.Draft;
import agi.app.product.RenderableCard;

import android.content.Context;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentPresenter;
import app.catalog.presenter.Result;
import app.render.svg.CardLoader;

import java.util.ArrayList;
import java.util.List;

public class DraftSession {

    public interface DraftSessionListener {
        void onDraftReady(Draft draft, String key);

        void onError();

        void onStart();
    }

    public final String templateId;
    public final DraftSessionListener listener;
    public final Context context;
    /**
     * Set to the content id at the start of each render and passed to onDraftReady, so it holds
     * the id of the latest render even while an earlier card is still loading.
     */
    public String cardKey;
    public boolean paused = false;
    public boolean started = false;



    public DraftSession(Context context, DraftSessionListener listener) {
        // Without a template id, CardLoader.loadCard receives null.
        this(context, listener, null);
    }

    public DraftSession(Context context, DraftSessionListener listener, final String template) {
        this.context = context;
        this.listener = listener;
        this.templateId = template;
    }


    public void loadTemplate(final String contentId, final CardLoader renderer) {
        if (!started) {
            listener.onStart();
            started = true;
        }
        // The application context must be an app.client.ClientConfig, or this cast throws
        // ClassCastException.
        ContentPresenter loader = new ContentPresenter((app.client.ClientConfig) context.getApplicationContext(), context);
        loader.fetchContent(contentId, new ContentCallbackAdapter() {
            @Override
            public void onError(Result result) {
                super.onError(result);
                listener.onError();
                // Clearing started lets the next load call fire onStart again.
                started = false;
            }

            @Override
            public void onContentLoaded(ContentItem content) {
                super.onContentLoaded(content);
                render(content, renderer);
            }
        });
    }

    public void render(final ContentItem content, final CardLoader renderer) {

        if (!started) {
            listener.onStart();
            started = true;
        }

        cardKey = content.getId();

        CardLoader.CardListener cardListener = new CardLoader.CardListener() {
            @Override
            public void onError(String s) {
                listener.onError();
                started = false;
            }

            @Override
            public void onLoaded(RenderableCard renderableCard) {

                if (renderableCard.isModernProduct()) {
                    renderableCard.setCoverType("foc");
                }

                // A null swatch list becomes an empty array instead of failing in toArray.
                List<String> backgroundSwatches = content.getBackgroundSwatches();
                if (backgroundSwatches == null) {
                    backgroundSwatches = new ArrayList<String>();
                }

                // The product number string must parse as an int; Integer.parseInt throws
                // NumberFormatException otherwise, and no draft is delivered.
                final Draft draft = new Draft(context, renderableCard, backgroundSwatches.toArray(new String[backgroundSwatches.size()]),
                        Integer.parseInt(content.getProductNumber()));

                started = false;

                // A pause that arrived while the card was loading swallows this draft: the pause
                // is lifted and the listener gets nothing.
                if (paused) {
                    resume();
                } else {
                    listener.onDraftReady(draft, cardKey);
                }
            }
        };

        // When paused, the card is not loaded at all and the pause is simply lifted, so the next
        // render call proceeds normally.
        if (paused) {
            resume();
        } else {
            renderer.loadCard(content, cardListener, templateId);
        }
    }

    public void pause() {
        paused = true;
    }


    public final void resume() {
        paused = false;
    }
}
