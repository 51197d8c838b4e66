/*
 * Page for the open card's inside spread, covering card_left and card_right at once. It builds an
 * InsideLeftPage and an InsideRightPage over the same views and delegates rendering to them, so
 * each half gets its own renderer while this page only shows, hides and releases both layouts. Tag
 * and layout hooks run the base version and then each child's version, and bounds come from the
 * two halves.
 */
package app.card.layout;

import agi.apiclient.content.Draft;
import agi.app.R;
import agi.app.product.RenderableCard;

import app.draft.RelativeLayoutRenderer;
import app.draft.RendererFactory;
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

public class InsideSpreadPage extends CardPage {

    public final InsideLeftPage leftPage;
    public final InsideRightPage rightPage;

    public InsideSpreadPage(Context context, ViewGroup parent) {
        super(context, buildLayoutMap(parent));
        leftPage = new InsideLeftPage(context, parent);
        rightPage = new InsideRightPage(context, parent);
    }

    /**
     * Keys are InsideLeft and InsideRight only, with no entry for InsideOfCard, so base lookups by
     * getSide() find no layout, which is why getBounds is overridden.
     */
    public static final Map<RenderableCard.Side, RelativeLayout> buildLayoutMap(ViewGroup parent) {
        Map<RenderableCard.Side, RelativeLayout> layouts = new HashMap<>();

        RelativeLayout left = (RelativeLayout) parent.findViewById(R.id.card_left);
        layouts.put(RenderableCard.Side.InsideLeft, left);

        RelativeLayout right = (RelativeLayout) parent.findViewById(R.id.card_right);
        layouts.put(RenderableCard.Side.InsideRight, right);

        return layouts;
    }

    @Override
    public boolean isPage(int index) {
        return super.isPage(index) || leftPage.isPage(index) || rightPage.isPage(index);
    }

    @Override
    public RectF getBounds() {
        RectF leftBounds = leftPage.getBounds();
        RectF rightBounds = rightPage.getBounds();

        // Both halves must measure the same or an IllegalStateException is thrown; the left rect
        // then stands for either half.
        if (leftBounds.width() != rightBounds.width() || leftBounds.height() != rightBounds.height()) {
            throw new IllegalStateException("Inside spread contains mismatched pages");
        }

        return leftBounds;
    }

    @Override
    public RenderableCard.Side getSide() {
        return RenderableCard.Side.InsideOfCard;
    }

    @Override
    public void renderMarkerTag(View view, ImageSource tag, int pageIndex, PageListener listener) {
        super.renderMarkerTag(view, tag, pageIndex, listener);
        leftPage.renderMarkerTag(view, tag, pageIndex, listener);
        rightPage.renderMarkerTag(view, tag, pageIndex, listener);
    }

    @Override
    public void renderTextTag(View view, TextElement tag, int pageIndex, PageListener listener) {
        super.renderTextTag(view, tag, pageIndex, listener);
        leftPage.renderTextTag(view, tag, pageIndex, listener);
        rightPage.renderTextTag(view, tag, pageIndex, listener);
    }

    @Override
    public void renderPictureTag(View view, PathContainer tag, int pageIndex, PageListener listener) {
        super.renderPictureTag(view, tag, pageIndex, listener);
        leftPage.renderPictureTag(view, tag, pageIndex, listener);
        rightPage.renderPictureTag(view, tag, pageIndex, listener);
    }

    @Override
    public void prepareLayout(RelativeLayoutRenderer relativeLayoutRenderer, RelativeLayout parent, int pageIndex, PageListener listener) {
        super.prepareLayout(relativeLayoutRenderer, parent, pageIndex, listener);
        leftPage.prepareLayout(relativeLayoutRenderer, parent, pageIndex, listener);
        rightPage.prepareLayout(relativeLayoutRenderer, parent, pageIndex, listener);
    }

    @Override
    public void render(Draft draft, RendererFactory rendererFactory, PageListener listener) {
        leftPage.render(draft, rendererFactory, listener);
        rightPage.render(draft, rendererFactory, listener);
    }
}
