/*
 * Callbacks from the shelf adapter, including one after each cell is rendered.
 */
package app.categories.list;

import android.view.View;

public interface ShelfListener {
    void onRefresh();
    void onItemRendered(View view, int position);
}
