/*
 * Supplies GridContract presenters to the grid code and is built by injection with a Context and
 * view-toggle settings. Card and list presenters are built from a GridConfig and the inherited
 * controller. The filtered presenter ignores the category name and shows the given items in a
 * CategoryPresenter.
 */
package app.shop.list;

import android.content.Context;

import app.catalog.AppItem;
import app.categories.view.ViewToggleSettings;
import app.categories.grid.GridContract;
import app.categories.grid.GridPresenterFactory;

import java.util.List;

import javax.inject.Inject;

public class CategoryPresenterFactory extends GridPresenterFactory {

    @Inject
    public CategoryPresenterFactory(Context c, ViewToggleSettings s) {
        super(c, s);
    }

    @Override
    public GridContract createCardPresenter(GridContract.GridConfig config) {
        return new CategoryCardPresenter(config, controller);
    }

    @Override
    public GridContract createFilteredPresenter(String categoryName, List<AppItem> items) {
        return newCategoryPresenter(context, items);
    }

    @Override
    public GridContract createListPresenter(GridContract.GridConfig config) {
        return new CategoryListPresenter(config, controller);
    }

    /**
     * Creates a new CategoryPresenter
     *
     * @param mContext The context
     * @param mCategories Categories being displayed
     *
     * @return {@link CategoryPresenter} object.
     */
    public GridContract newCategoryPresenter(Context mContext, List<AppItem> mCategories) {
        // CategoryPresenter keeps this list without copying it, so later changes to the list show
        // up when the presenter binds.
        return new CategoryPresenter(mContext, mCategories);

    }
}
