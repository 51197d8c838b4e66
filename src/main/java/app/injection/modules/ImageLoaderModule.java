package app.injection.modules;

import android.content.Context;

import app.render.svg.CardLoader;
import app.render.svg.DefaultCardLoader;

public final class ImageLoaderModule {

    /**
     * Each call returns a new DefaultCardLoader (the fuller of the two SVG card loaders) typed as
     * CardLoader.
     */
    public final CardLoader provideImageLoader(Context context) {
        return new DefaultCardLoader(context);
    }

}
