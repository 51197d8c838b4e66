/*
 * Implements CardLoader by handing SVG card requests to a CardBuilder and turning its
 * ProductListener callbacks into onLoaded or onError; page-image cards are built and delivered
 * directly. Both paths cast the application context to ClientConfig to get the client id, which
 * becomes the card's product name.
 */
package app.render.svg;

import agi.app.product.PageImageRenderableCard;
import agi.app.product.RenderableCard;
import agi.product.RenderableProduct;

import android.content.Context;
import android.graphics.RectF;

import app.catalog.ContentItem;
import app.client.ClientConfig;
import app.design.listener.ProductListener;

import java.util.List;

public class DefaultCardLoader implements CardLoader {
    public final Context context;

    public DefaultCardLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadCard(ContentItem request, final CardListener listener, String mainSvg) {
        ClientConfig config = (ClientConfig) context.getApplicationContext();
        CardBuilder builder = new CardBuilder(context, request,
                config.getClientId(), mainSvg);
        builder.load(new ProductListener() {

            @Override
            public void onTextChanged(String text) {
                listener.onError(text);
            }

            @Override
            public void onProductChanged(RenderableProduct newProduct) {
                // CardBuilder already reports a failed build through onTextChanged, so this branch
                // only turns a null product into the same onError path.
                if (newProduct != null) {
                    listener.onLoaded((RenderableCard) newProduct);
                } else {
                    onTextChanged("Could not load renderable product.");
                }
            }
        });
    }

    @Override
    public void createPageImageCard(List<String> imageUrls, final CardListener listener, long cardId) {
        ClientConfig config = (ClientConfig) context.getApplicationContext();
        // These fixed extents match CardBuilder's fallback size.
        RectF extents = new RectF(0, 0, 1560, 2160);
        PageImageRenderableCard card = new PageImageRenderableCard(
                imageUrls,
                context,
                extents,
                cardId,
                config.getClientId());
        // Delivered synchronously on the caller's thread, before this method returns.
        listener.onLoaded(card);
    }

    @Override
    public void loadDefaultCard(ContentItem request, CardListener listener) {
        // A null mainSvg makes CardBuilder download the main document from the request's package
        // tag.
        loadCard(request, listener, null);
    }
}
