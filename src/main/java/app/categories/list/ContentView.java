/*
 * Contract for a catalog screen that fills a container: build its views, load data, and report
 * card clicks and subcategory requests through a listener. load can tell a CompletionListener when
 * it has finished.
 */
package app.categories.list;

import agi.app.categories.views.ViewType;
import agi.client.catalog.Content;

import android.graphics.RectF;
import android.view.ViewGroup;

import app.catalog.ContentItem;

public interface ContentView {
    void load(CompletionListener listener);

    void refresh();

    ViewGroup getContainer();

    void setListener(ContentListener listener);

    void clear();

    ViewType getViewType();

    @Deprecated
    Content getContent();

    interface ContentListener {

        /**
         * rect gives the clicked card's screen bounds and may be null when the cell has no card
         * view.
         */
        void onCardClick(ContentItem item, RectF rect, int position);

        void onSubcategoryRequested(ViewGroup container, int position, Content content);
    }

    interface CompletionListener {
        void onComplete();
    }
}
