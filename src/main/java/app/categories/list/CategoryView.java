/*
 * Shows a list of templates inside a container and refreshes them once access data has loaded.
 * refresh inflates or reuses the list layout, builds a new GridHost around it, and binds each
 * template. It then loads access: at once with null when the application has no active purchase,
 * otherwise through an asynchronous callback. After that it refreshes every template with the
 * shared host. The host is created only during inflation, so load must follow an earlier refresh.
 */
package app.categories.list;

import agi.app.AGIBaseApplication;
import agi.app.R;
import agi.app.categories.views.ViewType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.AccountServices;
import app.catalog.Session;
import app.catalog.presenter.ContentSource;
import app.categories.grid.GridContract;
import app.categories.grid.GridContract.GridHost;
import app.entitlement.AccessCheck;
import app.entitlement.OwnedProductsLoader;
import app.template.Template;

import java.util.List;

public class CategoryView extends ContentViewBase implements ContentView {

    /**
     * Builds the session manager that loads access for owned products.
     */
    private AccountServices catalogLoader;
    private final ContentSource rootFactory;
    /**
     * The ViewBuilder's options object, held by reference and handed to each new host.
     */
    private GridContract.GridOptions options;
    private GridHost host;
    private final List<Template> categories;

    public CategoryView(ViewBuilder b) {
        super(b.getContext(), b.getContent(), b.getContainer());
        this.categories = b.getCategories();
        Session config = b.getConfig();
        this.options = b.getOptions();
        this.rootFactory = b.getRootFactory();
        this.catalogLoader = new AccountServices(b.getContext());
    }

    @Override
    public ViewType getViewType() {
        return ViewType.CATEGORY_LIST;
    }

    @Override
    public void clear() {
        super.clear();
        for (Template category : categories) {
            category.clear();
        }
    }

    /**
     * Unlike refresh, this does not inflate again or create a new host. It reuses the host from
     * the last refresh and tells listener when the templates have been refreshed.
     */
    public void load(final CompletionListener listener) {

        updateViewToggle();
        loadCategories(listener);
    }

    /**
     * Inflates the layout once, rebinds every category and loads them.
     */
    public void refresh() {
        inflateView();
        loadCategories(null);
    }

    /**
     * Subclasses that offer a grid or list switch override this to show the toggle instead of
     * hiding it.
     */
    protected void updateViewToggle() {
        View container = getContainer().getRootView();
        View toggle = container.findViewById(R.id.view_toggle);
        if ( toggle != null ) {
            toggle.setVisibility(View.INVISIBLE);
        }
    }

    protected int getContainerId() {
        return R.id.catalog_list;
    }

    protected int getLayoutId() {
        return R.layout.categories_listview;
    }

    public List<Template> getCategories() {
        return categories;
    }

    /**
     * On the purchase path the templates are refreshed only after the callback delivers access, so
     * the listener's onComplete comes later, not before this method returns.
     */
    private void loadCategories(final CompletionListener listener) {
        AGIBaseApplication application = (AGIBaseApplication) getContext().getApplicationContext();
        if ( !application.hasActivePurchase() ) {
            bindCategories(listener, null);
        } else {
            catalogLoader.createSessionManager().loadAccess(new OwnedProductsLoader.OwnedProductsCallback() {

                @Override
                public void onAccessLoaded(AccessCheck access) {
                    // Stored before bindCategories, which then sees a value that is not null and
                    // keeps it.
                    host.setPending(access);
                    bindCategories(listener, access);
                }
            });
        }
    }

    private void bindCategories(CompletionListener listener, AccessCheck access) {
        // A pending access that is already set wins over the argument. On the no-purchase path the
        // argument is null, so this only sets null on a new host.
        if ( host.getPending() == null ) {
            host.setPending(access);
        }
        for (Template category : categories) {
            category.refresh(host);
        }
        if ( listener != null ) {
            listener.onComplete();
        }

    }

    private void inflateView() {
        updateViewToggle();
        ViewGroup view = getContainer();
        LayoutInflater structureInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the layout is added to the container and the returned view is
        // the container itself. The list is then found inside it by id.
        // A layout inflated by an earlier refresh is reused, so only one copy is in the container.
        view = (ViewGroup) view.findViewById(getContainerId());
        if ( view == null ) {
            view = (ViewGroup)structureInflater.inflate(getLayoutId(), getContainer(), true);
            view = (ViewGroup) view.findViewById(getContainerId());
        }
        // A new host on each inflation resets the pending access to null and points presenters at
        // the list container.
        host = new GridHost(view, rootFactory);
        host.setPresenter(options);

        // Presenters look for their earlier view by tag. With the container emptied, each bind
        // below adds a new view instead of replacing one.
        view.removeAllViews();

        for (Template category : categories) {
            category.bind(host, getListener());
        }
    }

}
