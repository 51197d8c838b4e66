/*
 * Category view that reports itself as a subcategory list and otherwise behaves the same as
 * CategoryView.
 */
package app.categories.list;

import agi.app.categories.views.ViewType;

public class SubcategoryView extends CategoryView {
    public SubcategoryView(ViewBuilder builder) {
        super(builder);
    }

    @Override
    public ViewType getViewType() {
        return ViewType.SUBCATEGORY_LIST;
    }
}
