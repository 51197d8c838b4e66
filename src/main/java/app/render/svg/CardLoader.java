package app.render.svg;

import agi.app.product.RenderableCard;

import app.catalog.ContentItem;

import java.util.List;

/**
 * MUST call onLoaded or onError to signal completion and provide card.
 */
public interface CardLoader {
    /**
     * The message passed to onError may be null when an exception had no message.
     */
    interface CardListener {
        void onLoaded(RenderableCard card);
        void onError(String message);
    }
    /**
     * A null mainSvg means the main document is fetched rather than supplied.
     */
    void loadCard(ContentItem request, CardListener listener, String mainSvg);
    void loadDefaultCard(ContentItem request, CardListener listener);
    void createPageImageCard(List<String> imageUrls, CardListener listener, long cardId);
}
