/*
 * Loads catalog pages into content views, fetching the root session once and reusing it.
 * loadContent fetches the root on first use, and fetchRoot then requests the page list for a URL.
 * buildViews loads one template per page and turns them into a view, and resolveContent may chain
 * another load from the launching intent's deep link. Views from chained loads accumulate until no
 * deep link remains; then all of them go to the listener together and the accumulator is reset.
 */
package app.categories.view.loader;

import agi.client.catalog.Content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.catalog.AppItem;
import app.catalog.Page;
import app.catalog.Session;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentSource;
import app.catalog.presenter.Result;
import app.categories.list.ContentView;
import app.fragment.DeepLinkData;
import app.template.Template;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CatalogLoaderImpl implements CatalogLoader {

    private final Context context;
    private final Intent intent;
    private final Template.TemplateFactory slotFactory;
    private final ContentSource dataSource;
    private final ContentViewFactory viewFactory;
    /**
     * Root session, null until the first root callback arrives; later loads skip the root request.
     */
    private Session root;
    private ArrayList<ContentView> views;
    /**
     * Number of template loads in the current buildViews that ended in error.
     */
    private int pendingCount = 0;

    @Inject
    public CatalogLoaderImpl(
            Activity activity,
            ContentSource dataSource,
            Template.TemplateFactory slotFactory) {
        this.intent = activity.getIntent();
        this.context = activity.getApplicationContext();
        this.dataSource = dataSource;
        this.slotFactory = slotFactory;
        this.viewFactory = new ContentViewFactory(context);
    }

    @Override
    public void loadRoot(final CatalogListener listener) {
        loadContent(null, listener);
    }

    @Override
    public void loadContent(final Content content, final CatalogListener listener) {
        // On a first load, listener.onStart can fire for both the root request and the page
        // request.
        if (root == null) {

            ContentCallbackAdapter adapter = new ContentCallbackAdapter() {

                @Override
                public void onStart() {
                    super.onStart();
                    listener.onStart();
                }

                @Override
                public void onSectionLoaded(Session session) {
                    super.onSectionLoaded(session);
                    root = session;

                    fetchRoot(content, listener);
                };

            };

            dataSource.fetchRoot(adapter);
        } else {
            fetchRoot(content, listener);
        }

    }

    /**
     * Turns the intent's deep link into an AppItem, or returns null when the link has no location.
     * Any "/cards" segment is stripped, so "/shop/cards/42" becomes "/shop/42". The deep link's
     * product is consumed before the item is returned.
     */
    private Content resolveContent() {
        // Launch requested item
        DeepLinkData deepLinkData = new DeepLinkData(context, intent);

        String location = deepLinkData.getLocation();
        if (TextUtils.isEmpty(location)) {
            return null;
        }

        String title = deepLinkData.getTitle();

        String url;
        if (location.contains("/cards/")) {
            url = location.replace("/cards", "");
        } else {
            url = location;
        }

        deepLinkData.consumeProduct();

        AppItem content = new AppItem();

        content.setClickUrl(url);
        content.setTitle(title);

        return content;
    }

    private void buildViews(final Content content, final CatalogListener listener, final List<Page> pages) {
        // The error count restarts for each page list.
        pendingCount = 0;
        //initialize a new list so the templates from different requests won't get mixed
        final List<Template> templates = new ArrayList<>();

        // views is null at the start of a chain and keeps growing across chained loads.
        if (views == null){
            views = new ArrayList<>();
        }

        // With no pages a view is still built, with an empty template list.
        if (pages.isEmpty()) {
            views.add(viewFactory.createView(root, content, templates));
            Content nextContent = resolveContent();
            if (null == nextContent) {
                listener.onCatalogLoaded(views);
                views = null;
            } else {
                loadContent(nextContent, listener);
            }
            return;
        }

        // Each page's template loads asynchronously. checkDone builds the view once loaded plus
        // failed templates reach the page count. With 3 pages, 2 loaded and 1 failed give 2 + 1 =
        // 3, so the view holds the 2 loaded templates and the failure is only logged.
        for(int i = 0; i < pages.size(); i++){
            Page element = pages.get(i);
            slotFactory.createForElement(root, element).load(new Template.TemplateLoadListener() {
                @Override
                public void onError(Result result) {
                    Logger.error("CatalogLoadError: " + result.getPayload());
                    pendingCount++;
                    checkDone();
                }

                @Override
                public void onLoaded(Template category) {
                    templates.add(category);
                    checkDone();
                }

                private void checkDone() {
                    if (templates.size() + pendingCount >= pages.size()) {

                        views.add(viewFactory.createView(root, content, templates));
                        //check if there is a content to load
                        Content nextContent = resolveContent();
                        if (null == nextContent) {
                            listener.onCatalogLoaded(views);
                            views = null;
                        } else {
                            loadContent(nextContent, listener);
                        }
                    }
                }
            });
        }

    }

    private void fetchRoot(final Content content, final CatalogListener listener) {
        String url;
        // A null content means the root category listing.
        if (content == null) {
            url =  "/categories";
        } else {
            // Non-null content must be an AppItem, as resolveContent creates; an empty click URL
            // falls back to the item's path.
            AppItem appItem = (AppItem) content;
            String clickUrl = appItem.getClickUrl();

            if ("".equals(clickUrl)) {
                url = appItem.getPath();
            } else {
                url = clickUrl;
            }
        }
        ContentCallbackAdapter adapter = new ContentCallbackAdapter() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onListLoaded(List<Page> list) {
                buildViews(content, listener, list);
            }
        };

        // The cached root session is sent with every page request.
        dataSource.fetchWebpage(url, root, adapter);
    }
}
