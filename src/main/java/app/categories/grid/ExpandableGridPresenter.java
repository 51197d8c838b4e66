/*
 * Turns on the expanded mode of the grid that the base presenter inflates. It binds through
 * GridPresenter first and then switches the grid on, so the layout named below must hold an
 * ExpandableHeightGridView under the grid id.
 */
package app.categories.grid;

import agi.app.R;
import agi.app.purchase.ProductState;
import agi.app.widget.ExpandableHeightGridView;

import android.content.Context;

import app.categories.list.ContentView;
import app.template.Template;

import java.util.List;

public class ExpandableGridPresenter extends GridPresenter {
    public ExpandableGridPresenter(Context context, Template category, List<ProductState> items, String tag) {
        super(context, category, items, tag);
    }

    @Override
    public void bind(GridHost host, ContentView.ContentListener listener) {
        // The base bind inflates the layout and sets gridView, so the cast below has to come after
        // it. A plain GridView in the layout would throw a ClassCastException here.
        super.bind(host, listener);
        ExpandableHeightGridView grid = (ExpandableHeightGridView)gridView;
        grid.setExpanded(true);
    }

    @Override
    protected int gridViewId() {
        return R.id.category_gridview;
    }

    @Override
    protected int layoutId() {
        return R.layout.categories_gridview;
    }

}
