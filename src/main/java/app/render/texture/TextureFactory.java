/*
 * Turns a texture name into a bitmap. The four page names draw the matching card side through the
 * shared canvas renderer with that side's background style. The three glitter names, and any other
 * name on a DefaultRenderableCard, load an image from a URI, and any other name gives null. Both
 * paths return null rather than throw when an image cannot be had.
 */
package app.render.texture;

import agi.app.cardbuilder.PageBackgroundStyle;
import agi.app.product.DefaultRenderableCard;
import agi.app.product.RenderableCard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import app.fragment.ImageLoadTask;
import app.render.CanvasRenderer;
import app.util2.Logger;

/**
 * Makes the preview's textures: a card face is the page drawn through the canvas renderer (which
 * also collects the images the page adds by name, for createFromUri); an effect map is the
 * card's image for it. A texture that cannot be made is null.
 */
public class TextureFactory {
    /**
     * Faces are drawn to fit this square, e.g. a 1560 x 2160 page gives 740 x 1024.
     */
    public static final RectF TEXTURE_BOUNDS = new RectF(0, 0, 1024, 1024);

    public final RenderableCard card;
    public final CanvasRenderer renderer;
    public final Context context;

    public TextureFactory(RenderableCard card, CanvasRenderer renderer, Context context) {
        this.card = card;
        this.renderer = renderer;
        this.context = context;
    }

    public GeneratedTexture createFromName(String name) {
        if ("foc".equals(name)) {
            return createPage(RenderableCard.Side.FrontOfCard, PageBackgroundStyle.DEFAULT);
        } else if ("ioc-left".equals(name)) {
            // The inside image is the whole spread; each inside page keeps its own half of it.
            return createPage(RenderableCard.Side.InsideLeft, PageBackgroundStyle.LEFT);
        } else if ("ioc-right".equals(name)) {
            return createPage(RenderableCard.Side.InsideRight, PageBackgroundStyle.RIGHT);
        } else if ("boc".equals(name)) {
            return createPage(RenderableCard.Side.Back, PageBackgroundStyle.DEFAULT);
        } else if ("glitter-color".equals(name)) {
            return createFromUri(card.getGlitterBase());
        } else if ("glitter-size".equals(name)) {
            return createFromUri(card.getGlitterHighlight());
        } else if ("glitter-density".equals(name)) {
            return createFromUri(card.getGlitterShimmer());
        } else if (card instanceof DefaultRenderableCard) {
            // The foil's "texture" and "shine" maps come from the image proxy under their names.
            return createFromUri(((DefaultRenderableCard) card).getProxyUri(name));
        }
        // An unknown name on a card of any other kind has no texture.
        return null;
    }

    public GeneratedTexture createFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The bitmap comes back from this call itself; a failed load (null) gives no texture.
        Bitmap bitmap = ImageLoadTask.loadBitmap(context, uri.toString());
        return bitmap == null ? null : new GeneratedTexture(bitmap);
    }

    public final GeneratedTexture createPage(RenderableCard.Side side, PageBackgroundStyle style) {
        try {
            // The renderer is shared by every page, so the style is set before each draw;
            // otherwise a page would keep the previous page's style.
            renderer.setBackgroundStyle(style);
            card.renderPage(side.pageIndex, renderer, TEXTURE_BOUNDS);
            return new GeneratedTexture(renderer.getBitmap());
        } catch (RuntimeException e) {
            // A page whose images do not load cannot be drawn.
            Logger.error(String.format("Could not draw page %s", side.pageIndex), e);
            return null;
        }
    }
}
