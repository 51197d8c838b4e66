/*
 * Collects what a content view needs and chooses its concrete class from the content and the two
 * mode flags. The options object is created with the builder and passed to the built view by
 * reference.
 */
package app.categories.list;

import agi.client.catalog.Content;

import android.content.Context;
import android.view.ViewGroup;

import app.catalog.Session;
import app.catalog.presenter.ContentSource;
import app.categories.grid.GridContract;
import app.template.Template;

import java.util.List;

public class ViewBuilder {
    private final Context context;
    private final ViewGroup container;
    private final ContentSource rootFactory;
    private Content content;
    private GridContract.GridOptions options = new GridContract.GridOptions();
    private List<Template> categories;
    private Session config;

    public ViewBuilder(Context mContext, ViewGroup mContainer, ContentSource mRootFactory) {
        context = mContext;
        container = mContainer;
        rootFactory = mRootFactory;
    }

    public ContentView build() {
        // With no content the result is CategoryView. With content: list mode alone gives
        // CategoryListView, both modes give CardsView, grid mode alone gives BannerView, and
        // neither gives SubcategoryView.
        ContentView view = content == null ? new CategoryView(this) :
                options.listView && !options.gridView ? new CategoryListView(this) :
                        options.listView && options.gridView ? new CardsView(this) :
                                options.gridView ? new BannerView(this) :
                                        new SubcategoryView(this);
        return view;
    }

    public Session getConfig() {
        return config;
    }

    public ContentSource getRootFactory() {
        return rootFactory;
    }

    public Content getContent() {
        return content;
    }

    public Context getContext() {
        return context;
    }

    public GridContract.GridOptions getOptions() {
        return options;
    }

    public List<Template> getCategories() {
        return categories;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public ViewBuilder setConfig(Session config) {
        this.config = config;
        return this;
    }

    public ViewBuilder setContent(Content content) {
        this.content = content;
        return this;
    }

    /**
     * Sets a flag on the shared options object, so a view already built from this builder sees the
     * change too.
     */
    public ViewBuilder withGridMode() {
        options.gridView = true;
        return this;
    }

    public ViewBuilder withListMode() {
        options.listView = true;
        return this;
    }


    public ViewBuilder setCategories(List<Template> categories) {
        this.categories = categories;
        return this;
    }


}
