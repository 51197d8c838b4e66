/*
 * Holds the start guideline, icon and title views of an item type layout plus the DeliveryType
 * last bound; a subclass implements setItemType to refresh them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ItemTypeBinding extends ViewDataBinding
{
    public app.delivery.DeliveryType mItemType;
    public final androidx.constraintlayout.widget.Guideline startGuide;
    public final ImageView icon;
    public final TextView title;

    /**
     * Stores the views in the order given, with no lookup of its own.
     */
    public ItemTypeBinding(Object component, View root, int localFieldCount, Guideline startGuide, android.widget.ImageView icon, android.widget.TextView title) {
        super(component, root, localFieldCount);
        this.startGuide = startGuide;
        this.icon = icon;
        this.title = title;
    }

    public abstract void setItemType(app.delivery.DeliveryType itemType);
}
