/*
 * Holds the ordered list of card pages built from a string-array resource, and tracks the current
 * one through an index. Navigation calls move that index. Render, bounds, side and lock calls act
 * on the current page, and showPage makes the views for the page at an index visible while hiding
 * the others. releaseAll frees every page.
 */
package app.card.layout;

import agi.apiclient.content.Draft;
import agi.app.R;
import agi.app.product.RenderableCard;

import app.draft.RendererFactory;
import app.util2.Logger;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CardPager {

    public final List<CardPage> pages;
    /**
     * Position in pages; -1 is read as the first page by getCurrentPage.
     */
    public int index = 0;

    public CardPager(Context context, ViewGroup parent) {
        this(createPages(context, parent));
    }

    /**
     * Each array entry must equal a Side constant name exactly; unknown names make valueOf throw
     * and are logged and skipped, and repeated names create repeated pages.
     */
    public static List<CardPage> createPages(Context context, ViewGroup parent) {
        List<CardPage> result = new ArrayList<>();

        // Page order comes from the configured layout
        String[] pageLayout = context.getResources().getStringArray(R.array.config_card_builder_page_layout);

        for (String page : pageLayout) {
            try {
                RenderableCard.Side side = RenderableCard.Side.valueOf(page);
                if (side == RenderableCard.Side.FrontOfCard) {
                    result.add(new FrontCardPage(context, parent));
                }
                if (side == RenderableCard.Side.InsideOfCard) {
                    result.add(new InsideSpreadPage(context, parent));
                }
                if (side == RenderableCard.Side.InsideLeft) {
                    result.add(new InsideLeftPage(context, parent));
                }
                if (side == RenderableCard.Side.InsideRight) {
                    result.add(new InsideRightPage(context, parent));
                }
                if (side == RenderableCard.Side.Back) {
                    result.add(new BackCardPage(context, parent));
                }
            } catch (IllegalArgumentException e) {
                Logger.warn(String.format("Not a valid RendererbaleCard.Side: %s ", page));
            }
        }

        return result;
    }

    public CardPager(List<CardPage> pages) {
        this.pages = pages;
    }

    public CardPage getCurrentPage() {
        if (index == -1) {
            return pages.get(0);
        }
        return pages.get(index);
    }

    public RectF getCurrentBounds() {
        return getCurrentPage().getBounds();
    }

    public RenderableCard.Side getCurrentSide() {
        return getCurrentPage().getSide();
    }

    public boolean hasNext() {
        return this.index < pages.size() - 1;
    }

    public boolean hasPrevious() {
        return this.index > 0;
    }

    /**
     * Increments, then clamps: landing on the last page or beyond leaves index at the last page
     * and returns false, so with 3 pages and index 1 the call moves to 2 and returns false; unlike
     * previous, it does not call showPage.
     */
    public boolean next() {
        boolean result = true;
        this.index = index + 1;
        if (!hasNext()) {
            this.index = pages.size() - 1;
            result = false;
        }
        return result;
    }

    /**
     * Decrements, clamps at 0 and returns false on reaching index 0, so from index 1 it moves to 0
     * and returns false; the resulting page is then shown.
     */
    public boolean previous() {
        boolean result = true;
        this.index = index - 1;

        if (index <= 0) {
            this.index = 0;
            result = false;
        }
        showPage(index);
        return result;
    }

    public void render(Draft draft, RendererFactory rendererFactory, PageListener listener) {
        getCurrentPage().render(draft, rendererFactory, listener);
    }

    /**
     * True only when the current page reports it needs a refresh and has not been locked.
     */
    public boolean needsRender() {
        CardPage currentPage = getCurrentPage();
        return currentPage.needsRefresh() && !currentPage.isLocked();
    }

    public void lockCurrent() {
        getCurrentPage().lock();
    }

    /**
     * Selects the first page whose isPage matches; an InsideSpreadPage matches its own index and
     * both inside page indices, and with no match the index stays unchanged.
     */
    public void selectPageFor(int pageIndex) {
        int len = pages.size();
        for (int i = 0; i < len; i++) {
            CardPage p = pages.get(i);
            if (p.isPage(pageIndex)) {
                this.index = i;
                break;
            }
        }
    }

    public void showCurrent() {
        showPage(this.index);
    }

    /**
     * Every page whose side equals the chosen page's side is shown; all other pages hide their
     * layouts, visited in list order.
     */
    public final void showPage(int idx) {
        CardPage cp = pages.get(idx);
        for (CardPage rp : pages) {
            if (rp.getSide() == cp.getSide()) {
                rp.show();
                continue;
            }
            rp.hideLayouts();
        }
    }

    public void releaseAll() {
        for (CardPage rp : pages) {
            rp.release();
        }
    }
}
