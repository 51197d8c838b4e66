/*
 * A Checkable view that lets toggle listeners be added and removed. Each listener is told the view
 * and its new checked state.
 */
package app.purchase.ui;

import android.view.View;
import android.widget.Checkable;

public interface ToggleView extends Checkable {

    void addOnToggleListener(OnToggleListener listener);
    void removeOnToggleListener(OnToggleListener listener);

    interface OnToggleListener {
        void onToggled(View view, boolean isChecked);
    }
}
