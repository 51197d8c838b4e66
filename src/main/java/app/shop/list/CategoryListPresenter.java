/*
 * Binds one category section into a host container. bind inflates or replaces the section, fills
 * its RecyclerView from the overridable createLayoutManager and createAdapter, and wires the
 * shared view toggle. refresh and clear use the view and adapter that bind stored, so they need
 * bind first. Product clicks reach the listener that bind saved.
 */
package app.shop.list;

import agi.app.categories.views.ViewType;
import agi.app.purchase.ProductState;

import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.categories.grid.GridContract;
import app.categories.list.ContentView;
import app.categories.view.ViewToggleSettings;

import com.callelin.R;

/**
 * A category's products as a grid of product details, inflated into the host under the config's
 * tag. The view toggle switches the category to the card list.
 */
public class CategoryListPresenter implements GridContract, OnProductClickListener {

    public final GridContract.GridConfig config;
    public final ViewToggleSettings controller;
    /**
     * Set by bind; onProductClick reads it.
     */
    public ContentView.ContentListener listener;
    public RecyclerView recyclerView;
    public ProductAdapter<?> adapter;

    public CategoryListPresenter(GridContract.GridConfig config, ViewToggleSettings controller) {
        this.config = config;
        this.controller = controller;
    }

    public ProductAdapter<?> createAdapter(GridContract.GridHost host) {
        return new ProductGridAdapter(config.items, host.getPending(), this);
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(config.context, 2);
    }

    // The view type the toggle switches to.
    public ViewType toggledViewType() {
        return ViewType.PRODUCT_LIST;
    }

    @Override
    public void bind(final GridContract.GridHost host, final ContentView.ContentListener contentListener) {
        this.listener = contentListener;
        // A section already inflated under this tag is replaced in place.
        ViewGroup root = host.getContainer();
        // Finding the old section by its tag keeps its index, so a rebind puts the new section
        // where the old one was among the container's children.
        View previous = root.findViewWithTag(config.tag);
        int position = previous != null ? root.indexOfChild(previous) : -1;
        // attachToRoot is false so the section can be inserted at the old index below rather than
        // always appended.
        View section = LayoutInflater.from(config.context).inflate(R.layout.category_products, root, false);
        section.setTag(config.tag);
        if (position != -1) {
            root.removeViewAt(position);
            root.addView(section, position);
        } else {
            root.addView(section);
        }

        recyclerView = section.findViewById(R.id.products_list);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter(host);
        recyclerView.setAdapter(adapter);

        ImageView toggle = host.getRootView().findViewById(R.id.view_toggle);
        // The click saves the other view type first and then binds the category again with the
        // same host and listener.
        toggle.setOnClickListener(view -> {
            controller.saveViewType(toggledViewType());
            config.category.bind(host, contentListener);
        });
        // The grid's toggle shows the list art, as GridPresenter's does; the card list's shows the grid art.
        toggle.setImageResource(toggledViewType() == ViewType.PRODUCT_LIST ? R.drawable.rackview_goto_list_btn : R.drawable.rackview_goto_grid_btn);
    }

    @Override
    public void refresh(GridContract.GridHost host) {
        // The host's pending state may have changed since bind, so the adapter gets it again
        // before every row redraws.
        adapter.setListener(host.getPending());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Detaching the adapter lets the list drop its rows; the next bind makes a new adapter.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onProductClick(ProductState product, View view, int position) {
        // Builds the clicked view's bounds in screen coordinates: a view at (100, 200) sized 300 x
        // 400 gives (100, 200, 400, 600).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        listener.onCardClick(product, new RectF(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight()), position);
    }
}
