/*
 * Subcategory view that fills the category list container from the categories list layout.
 */
package app.categories.list;

import agi.app.R;

public class CategoryListView extends SubcategoryView {
    public CategoryListView(ViewBuilder builder) {
        super(builder);
    }

    @Override
    protected int getContainerId() {
        return R.id.catalog_list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.categories_listview;
    }

}
