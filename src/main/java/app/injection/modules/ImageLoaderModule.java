package app.injection.modules;

import android.content.Context;

import app.product.reader.RenderableCardLoader;
import app.render.svg.CardLoader;

public final class ImageLoaderModule {

    /**
     * Each call returns a new RenderableCardLoader typed as CardLoader.
     */
    public final CardLoader provideImageLoader(Context context) {
        return new RenderableCardLoader(context);
    }

}
