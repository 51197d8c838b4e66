/*
 * Template for the "results_list" page element, which shows the page's navigation records as
 * product tiles with lock states. load wraps each record in a ProductState. bind and refresh first
 * run an access check against the host's pending AccessCheck, which sets products to LOCKED or
 * UNLOCKED. Only then is the delegate presenter rendered or refreshed. In list hosts one product's
 * result stands for all products; otherwise every non-free product is checked on its own.
 */
package app.categories.view.slot;

import agi.app.categories.views.ViewType;
import agi.app.purchase.ProductState;

import android.content.Context;
import android.text.TextUtils;

import app.catalog.ContentItem;
import app.catalog.Page;
import app.categories.grid.GridContract;
import app.categories.list.ContentView;
import app.entitlement.AccessCheck;
import app.template.Template;

import java.util.ArrayList;
import java.util.List;

public class ResultsSlotController implements Template {
    private final Page node;
    private final Context context;
    private final GridContract.PresenterFactory factory;
    private final GridContract.GridOptions state = new GridContract.GridOptions();
    private List<ProductState> products;
    private GridContract delegate;
    /**
     * Listener from the latest bind; clear sets it to null.
     */
    private ContentView.ContentListener contentView;

    public ResultsSlotController(Context context, Page node,
                                 GridContract.PresenterFactory factory) {
        this.node = node;
        this.context = context;
        // Because it starts in grid mode, ContentViewFactory switches its builder to grid for any
        // page that has this template.
        this.state.gridView = true;
        this.factory = factory;
    }

    @Override
    public void bind(final GridContract.GridHost host, ContentView.ContentListener listener) {
        this.contentView = listener;

        checkAccess(host, new AccessCallback() {
            @Override
            public void onComplete() {
                renderResults(host);
            }
        });
    }

    @Override
    public GridContract.GridOptions getRenderer() {
        return state;
    }

    @Override
    public void clear() {
        if (delegate != null) {
            delegate.clear();
        }
        contentView = null;
    }

    @Override
    public void refresh(final GridContract.GridHost parent) {
        // Refresh requires that bind has already rendered, since delegate is only set in
        // renderResults.
        checkAccess(parent, new AccessCallback() {
            @Override
            public void onComplete() {
                delegate.refresh(parent);
            }
        });
    }

    @Override
    public void load(TemplateLoadListener listener) {
        List<ContentItem> records = (List<ContentItem>) node.getContext().get(
                "navigation_records");

        // Null or empty records leave an empty product list, and load still succeeds.
        products = new ArrayList<>();

        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                ContentItem item = records.get(i);
                products.add(new ProductState(item));
            }
        }
        listener.onLoaded(this);
    }

    public static boolean isResultsList(String templateId) {
        return "results_list".equalsIgnoreCase(templateId);
    }

    @Override
    public String getTemplateId() {
        return "results_list";
    }

    /**
     * Checks access for the first product that has a product number and applies its answer to
     * every product, free ones included. If no product has a number, the callback completes at
     * once and states stay as they were.
     */
    public void checkFirstProductAccess(final GridContract.GridHost host, final AccessCallback callback) {
        AccessCheck accessCheck = host.getPending();

        AccessCheck.AccessCallback resultCallback = new AccessCheck.AccessCallback() {
            @Override
            public void onResult(ContentItem product, Boolean found) {
                for (ProductState state : products) {
                    if (found) {
                        state.setState(ProductState.State.UNLOCKED);
                    } else {
                        state.setState(ProductState.State.LOCKED);
                    }
                }
                callback.onComplete();
            }
        };

        // Find the first non-empty results to check access
        for (int i = 0; i < products.size(); i++) {
            ContentItem item = products.get(i);
            if (item != null && !TextUtils.isEmpty(item.getProductNumber())) {
                accessCheck.checkAccess(item, resultCallback);
                return;
            }
        }

        // No product has a product number, so there is nothing to wait for.
        callback.onComplete();
    }

    /**
     * Checks every non-free product separately and completes after the last answer arrives.
     * ProductEntry keeps each product's index so an answer updates the right ProductState. With
     * five products of which two are not free, two checks run, and the second onResult finds
     * results.size() == 2 and calls onComplete. Free products keep their state.
     */
    public void checkAllProductAccess(final GridContract.GridHost host, final AccessCallback callback) {
        AccessCheck accessCheck = host.getPending();

        // Find results to check for access
        final ArrayList<ProductEntry> entries = new ArrayList<>();
        final ArrayList<ContentItem> results = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            ContentItem item = products.get(i);
            if (item != null && !item.isFree()) {
                entries.add(new ProductEntry(item, i));
            }
        }

        if (entries.size() == 0) {
            callback.onComplete();
            return;
        }

        // Check if each result is owned
        for (final ProductEntry entry : entries) {
            accessCheck.checkAccess(entry.product, new AccessCheck.AccessCallback() {
                @Override
                public void onResult(ContentItem product, Boolean found) {
                    if (found) {
                        products.get(entry.index).setState(ProductState.State.UNLOCKED);
                    } else {
                        products.get(entry.index).setState(ProductState.State.LOCKED);
                    }
                    results.add(product);

                    // Completion needs every check to answer; results only counts answers, and
                    // they may arrive in any order.
                    if (results.size() == entries.size()) {
                        callback.onComplete();
                    }
                }
            });
        }
    }

    protected void checkAccess(GridContract.GridHost host, final AccessCallback callback) {
        // Skip if pending access check no longer exists.
        if (host.getPending() == null) {
            callback.onComplete();
            return;
        }

        // Check access for each result before displaying
        if (host.getPresenter().listView) {
            checkFirstProductAccess(host, callback);
        } else {
            checkAllProductAccess(host, callback);
        }
    }

    protected void renderResults(GridContract.GridHost host) {
        // Card mode comes from factory.isReady(); it also picks the list view type instead of
        // grid.
        Boolean isCardMode = this.factory.isReady();

        GridContract.Builder builder = new GridContract.Builder();
        builder.setHost(host);
        builder.setContext(this.context);
        builder.setItems(this.products);
        builder.setCategory(this);
        builder.setTag("results_list");
        builder.setViewType(isCardMode ? ViewType.PRODUCT_LIST : ViewType.PRODUCT_GRID);
        GridContract.GridConfig config = builder.build();

        // Card mode wins; otherwise a list-mode host gets createPresenter and any other host gets
        // createListPresenter.
        if (isCardMode) {
            this.delegate = this.factory.createCardPresenter(config);
        } else if (host.getPresenter().listView) {
            this.delegate = this.factory.createPresenter(config);
        } else {
            this.delegate = this.factory.createListPresenter(config);
        }

        // The delegate is bound with whatever listener the last bind stored, which is null after
        // clear.
        this.delegate.bind(host, this.contentView);
    }

    /**
     * Pairs a product that needs an access check with its position in products.
     */
    public static class ProductEntry {
        public final ContentItem product;
        public final int index;

        public ProductEntry(ContentItem product, int index) {
            this.product = product;
            this.index = index;
        }
    }

    /**
     * Signals that the access check, if any, has finished and rendering may proceed.
     */
    public interface AccessCallback {
        void onComplete();
    }

}
