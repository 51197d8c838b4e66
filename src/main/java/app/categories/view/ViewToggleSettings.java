/*
 * Stores the catalog's list-or-grid view choice in shared preferences and reports each change to
 * analytics. Reads fall back to the grid id when nothing is stored. saveViewType writes the id,
 * then tracks a navigational Open event whose toggle attribute names the chosen layout.
 */
package app.categories.view;

import agi.analytics.Event;
import agi.app.categories.views.ViewType;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.AnalyticsTracker;
import app.analytics.order.CategoryTracker;
import app.util2.PreferenceHelper;

import javax.inject.Inject;

public class ViewToggleSettings extends PreferenceHelper {
    AnalyticsTracker tracker;

    private final Event.Value listToggleValue;
    private final Event.Value gridToggleValue;

    @Inject
    public ViewToggleSettings(Context context, AnalyticsTracker tracker){
        // Through the injected constructor, list choices are reported as LIST_VIEW and grid
        // choices as SHELF_VIEW.
        this(context, Event.Value.LIST_VIEW, Event.Value.SHELF_VIEW, tracker);
    }

    public ViewToggleSettings(Context context, Event.Value listToggleValue, Event.Value gridToggleValue,
                       AnalyticsTracker tracker) {
        super(context);
        this.listToggleValue = listToggleValue;
        this.gridToggleValue = gridToggleValue;
        this.tracker = tracker;
    }

    public int getViewType() {
        return getPreferences().getInt("productsViewKey", ViewType.PRODUCT_GRID.getId());
    }

    public void saveViewType(ViewType viewType) {
        SharedPreferences.Editor editor = getEditor();

        editor.putInt("productsViewKey", viewType.getId());
        // commit writes synchronously, so a getViewType call made right after this sees the new
        // id.
        editor.commit();

        Event openToggleEvent = new CategoryTracker(Event.Category.Navigational, Event.Action.Open).getEvent();

        // Only PRODUCT_GRID counts as grid; every other view type is reported with the list value.
        if (viewType == ViewType.PRODUCT_GRID) {
            openToggleEvent.putAttribute(Event.Attribute.TOGGLE, gridToggleValue);
        } else {
            openToggleEvent.putAttribute(Event.Attribute.TOGGLE, listToggleValue);
        }

        tracker.trackEvent(openToggleEvent);
    }

    public boolean isListView() {
        return getViewType() == ViewType.PRODUCT_LIST.getId();
    }
}
