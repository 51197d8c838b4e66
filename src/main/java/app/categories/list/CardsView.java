/*
 * List view that shows the view toggle, where the base category view hides it; otherwise it
 * behaves the same as CategoryListView.
 */
package app.categories.list;

import agi.app.R;

import android.view.View;

public class CardsView extends CategoryListView {
    public CardsView(ViewBuilder builder) {
        super(builder);
    }

    @Override
    protected void updateViewToggle() {
        View container = getContainer().getRootView();
        View toggle = container.findViewById(R.id.view_toggle);
        if ( toggle != null ) {
            toggle.setVisibility(View.VISIBLE);
        }
    }
}
