/*
 * Reuses CategoryListPresenter's binding, refresh and click handling and swaps three hooks. It
 * uses a CarouselAdapter over the same items and pending state, a single vertical column instead
 * of two, and PRODUCT_GRID as the toggle's target. That target also makes bind show the grid art
 * on the toggle.
 */
package app.shop.list;

import agi.app.categories.views.ViewType;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.categories.grid.GridContract;
import app.categories.view.ViewToggleSettings;

/**
 * A category's products as a list of large cards. The view toggle switches back to the grid.
 */
public class CategoryCardPresenter extends CategoryListPresenter {

    public CategoryCardPresenter(GridContract.GridConfig config, ViewToggleSettings controller) {
        super(config, controller);
    }

    @Override
    public ProductAdapter<?> createAdapter(GridContract.GridHost host) {
        return new CarouselAdapter(config.items, host.getPending(), this);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // false keeps the first product at the top.
        return new LinearLayoutManager(config.context, RecyclerView.VERTICAL, false);
    }

    @Override
    public ViewType toggledViewType() {
        return ViewType.PRODUCT_GRID;
    }
}
