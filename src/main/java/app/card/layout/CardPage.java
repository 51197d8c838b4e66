/*
 * Base for one card page: it maps card sides to RelativeLayout views, creates a renderer for a
 * side, and has the draft's product draw into that layout. renderSide stores the draft, builds the
 * renderer, then calls renderPage. When the renderer clears, the layout's tagged children are
 * walked, and each ImageSource, TextElement or PathContainer tag is passed to the PageListener
 * through overridable hooks, ending with prepareLayout. Subclasses pick the side and layouts, and
 * change behaviour through onPrepare, the tag hooks, prepareLayout and needsRefresh.
 */
package app.card.layout;

import agi.apiclient.content.Draft;
import agi.app.product.DefaultRenderableCard;
import agi.app.product.RenderableCard;
import agi.product.RenderableProduct;

import app.draft.RelativeLayoutRenderer;
import app.draft.RendererFactory;
import app.render2.CardLayout;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class CardPage {

    /**
     * Set by lock(); CardPager.needsRender treats a locked page as not needing a render.
     */
    public boolean locked = false;
    /**
     * Values may be null when a view lookup found nothing; show, hideLayouts and release skip
     * those entries.
     */
    public final Map<RenderableCard.Side, RelativeLayout> layouts;
    public final Context context;

    /**
     * Null until renderSide runs, so getRenderer and the subclass onPrepare hooks depend on a
     * render having started.
     */
    public RelativeLayoutRenderer renderer;
    public Draft draft;

    public CardPage(Context context, RenderableCard.Side side, RelativeLayout rl) {
        this(context, singleLayoutMap(side, rl));
    }

    public CardPage(Context context, Map<RenderableCard.Side, RelativeLayout> layouts) {
        this.context = context;
        this.layouts = layouts;
    }

    public abstract RenderableCard.Side getSide();

    /**
     * True when this page's side maps to the given product page index; InsideSpreadPage widens
     * this to its child pages.
     */
    public boolean isPage(int index) {
        return this.getSide().pageIndex == index;
    }

    public Context getContext() {
        return context;
    }

    public Draft getDraft() {
        return draft;
    }

    public Map<RenderableCard.Side, RelativeLayout> getLayouts() {
        return layouts;
    }

    public RelativeLayoutRenderer getRenderer() {
        return renderer;
    }

    public static RelativeLayoutRenderer rendererOf(CardPage rp) {
        return rp.renderer;
    }

    /**
     * Uses the layout registered for getSide(), so a subclass whose map lacks its own side must
     * override this, as InsideSpreadPage does; the rect is zero-sized until Android has laid the
     * view out.
     */
    public RectF getBounds() {
        View view = layouts.get(getSide());
        return new RectF(0, 0, view.getWidth(), view.getHeight());
    }

    public RenderableProduct getProduct() {
        return draft == null ? null : draft.getProduct();
    }

    /**
     * Base pages never ask for a re-render; FrontCardPage overrides this.
     */
    public boolean needsRefresh() {
        return false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void onPrepare() {

    }

    public void hideLayouts() {
        for (Map.Entry<RenderableCard.Side, RelativeLayout> entry : layouts.entrySet()) {
            RelativeLayout rl = entry.getValue();
            if (rl != null) {
                rl.setVisibility(View.GONE);
            }
        }
    }

    public void renderMarkerTag(View view, ImageSource tag, int pageIndex, PageListener listener) {
        listener.onMarkerTag(view, tag, pageIndex);
    }

    public void renderTextTag(View view, TextElement tag, int pageIndex, PageListener listener) {
        listener.onTextTag(view, tag, pageIndex);
    }

    public static Map<RenderableCard.Side, RelativeLayout> singleLayoutMap(RenderableCard.Side side, RelativeLayout rl) {
        HashMap<RenderableCard.Side, RelativeLayout> layout = new HashMap<>();
        layout.put(side, rl);
        return layout;
    }

    public static void renderTagged(CardPage cp, ViewGroup parent, int pageIndex, PageListener listener) {
        cp.renderChildren(parent, pageIndex, listener);
    }

    /**
     * Walks only direct children, recursing into children tagged "clipping", and dispatches each
     * child by tag type; parent must be a RelativeLayout because of the final prepareLayout call,
     * so each clipping group gets its own prepareLayout call too.
     */
    public final void renderChildren(ViewGroup parent, int pageIndex, PageListener listener) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            Object tag = child.getTag();
            if (tag instanceof String) {
                String stag = (String) tag;
                if ("clipping".equals(stag)) {
                    // Render clipped layouts
                    renderChildren((ViewGroup) child, pageIndex, listener);
                }
            }

            // A String-tagged child matches none of these branches, so a clipping group itself is
            // never dispatched as a tag.
            if (tag instanceof ImageSource) {
                ImageSource marker = (ImageSource) tag;
                renderMarkerTag(child, marker, pageIndex, listener);

            } else if (tag instanceof TextElement) {
                TextElement t = (TextElement) tag;
                renderTextTag(child, t, pageIndex, listener);

            } else if (tag instanceof PathContainer) {
                PathContainer pc = (PathContainer) tag;
                renderPictureTag(child, pc, pageIndex, listener);
            }
        }
        prepareLayout(renderer, (RelativeLayout) parent, pageIndex, listener);
    }

    public void renderPictureTag(View view, PathContainer tag, int pageIndex, PageListener listener) {
        listener.onPictureTag(view, tag, pageIndex);
    }

    /**
     * Called once per walked group after its children are dispatched; the base version reports the
     * layout as ready.
     */
    public void prepareLayout(RelativeLayoutRenderer relativeLayoutRenderer, RelativeLayout parent, int pageIndex, PageListener listener) {
        listener.onLayoutReady(relativeLayoutRenderer, parent, pageIndex);
    }

    public void render(Draft draft, RendererFactory rendererFactory, PageListener listener) {
        renderSide(draft, rendererFactory, listener, getSide());
    }

    /**
     * The renderer must exist before renderPage, because onPrepare in InsideLeftPage and
     * InsideRightPage configures it and product.renderPage draws through it.
     */
    public final void renderSide(Draft draft, RendererFactory rendererFactory, final PageListener listener, final RenderableCard.Side side) {
        this.draft = draft;
        final RelativeLayout rl = getLayouts().get(side);
        renderer = rendererFactory.create(rl, new RelativeLayoutRenderer.RelativeLayoutListener() {
            @Override
            public void onClear() {
                // Each clear first reports the layout ready, then dispatches the tagged children
                // again, and that walk ends with another prepareLayout call.
                listener.onLayoutReady(rendererOf(CardPage.this), rl, side.pageIndex);
                renderTagged(CardPage.this, rl, side.pageIndex, listener);
            }
        });
        renderPage(getProduct(), listener, side);
    }

    /**
     * Returns quietly when this page has no layout for the side; a missing product is reported
     * through onError2 instead of throwing.
     */
    public final void renderPage(RenderableProduct product, PageListener listener, RenderableCard.Side side) {
        onPrepare();
        RelativeLayout layout = getLayouts().get(side);
        if (layout == null)
            return;

        if (product == null) {
            listener.onError2("Can't render without a renderable product.");
        } else {
            // The product and its page must be DefaultRenderableCard and CardLayout; other types
            // fail with ClassCastException.
            DefaultRenderableCard drp = (DefaultRenderableCard) product;
            CardLayout cl = (CardLayout) drp.getPage(side.pageIndex);

            RectF defaultRect = cl.getDefaultPageRect();
            // With no stored page rect, the layout's declared width and height become one, and it
            // is saved on the CardLayout so later renders reuse it.
            if (defaultRect == null) {
                defaultRect = new RectF(0, 0,
                        layout.getLayoutParams().width,
                        layout.getLayoutParams().height);
                cl.setDefaultPageRect(defaultRect);
            }

            product.renderPage(side.pageIndex, renderer, defaultRect);
        }
    }

    public void lock() {
        locked = true;
    }

    public void show() {
        for (Map.Entry<RenderableCard.Side, RelativeLayout> entry : layouts.entrySet()) {
            RelativeLayout layout = entry.getValue();
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Frees renderer resources, then empties every layout of its child views; a new render is
     * needed to fill them again.
     */
    public void release() {
        if (renderer != null)
            renderer.releaseResources();

        for (Map.Entry<RenderableCard.Side, RelativeLayout> entry : layouts.entrySet()) {
            ViewGroup layout = entry.getValue();
            if (layout != null) {
                layout.removeAllViews();
            }
        }
    }
}
