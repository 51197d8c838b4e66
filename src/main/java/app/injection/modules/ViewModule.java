/*
 * Builds the catalog view objects: the ContentSource, the ViewToggleSettings, the PresenterFactory
 * that takes it, the TemplateFactory that combines a ContentSource with a PresenterFactory, and
 * the CatalogLoader that takes an Activity with both. Each method constructs a new object per call
 * and takes its collaborators as arguments, keeping no state of its own.
 */
package app.injection.modules;

import android.app.Activity;
import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.catalog.presenter.ContentPresenter;
import app.catalog.presenter.ContentSource;
import app.categories.grid.GridContract.PresenterFactory;
import app.categories.view.ViewToggleSettings;
import app.categories.view.loader.CatalogLoader;
import app.categories.view.loader.CatalogLoaderImpl;
import app.client.ClientConfig;
import app.shop.list.CategoryPresenterFactory;
import app.template.Template.TemplateFactory;

public final class ViewModule {

    public final ContentSource provideCatalogLoader(Context context) {
        // The given context is expected to implement ClientConfig.
        final ClientConfig client = (ClientConfig) context;
        // The same object serves as both ClientConfig and Context for the presenter; a context
        // lacking ClientConfig has already failed on the cast with a ClassCastException.
        return new ContentPresenter(client, context);
    }

    public final CatalogLoader provideActivityView(Activity activity, ContentSource catalogLoader, TemplateFactory factory) {
        return new CatalogLoaderImpl(activity, catalogLoader, factory);
    }

    public final ViewToggleSettings provideReporter(Context context, AnalyticsTracker reporter) {
        return new ViewToggleSettings(context, reporter);
    }

    public final PresenterFactory provideRenderer(Context context, ViewToggleSettings preference) {
        return new CategoryPresenterFactory(context, preference);
    }

    public final TemplateFactory provideFactory(Context context, ContentSource catalogLoader, PresenterFactory renderer) {
        return new TemplateFactory(context, catalogLoader, renderer);
    }

}
