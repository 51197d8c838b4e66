/*
 * Base factory whose default presenter is the expandable grid. Subclasses supply the list, card
 * and filtered presenters. isReady reports the controller's list-view setting, and createPresenter
 * copies context, category, items and tag from the config.
 */
package app.categories.grid;

import android.content.Context;

import app.categories.view.ViewToggleSettings;

public abstract class GridPresenterFactory implements GridContract.PresenterFactory {
    protected final Context context;
    protected final ViewToggleSettings controller;

    public GridPresenterFactory(Context context, ViewToggleSettings controller) {
        this.context = context;
        this.controller = controller;
    }

    @Override
    public boolean isReady() {
        return controller.isListView();
    }

    @Override
    public GridContract createPresenter(GridContract.GridConfig config) {
        return new ExpandableGridPresenter(config.context, config.category, config.items, config.tag);
    }
}
