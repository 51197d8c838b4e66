/*
 * Extends Checkable so that listeners can be added and removed to hear when the checked state
 * changes.
 */
package app.subscription.checkable;

import android.view.View;
import android.widget.Checkable;

public interface CheckableListItem extends Checkable {

    void addOnCheckedChangeListener(CheckedChangeListener listener);

    void removeOnCheckedChangeListener(CheckedChangeListener listener);

    interface CheckedChangeListener {

        void onCheckedChanged(View view, boolean isChecked);
    }
}
