/*
 * Binds a DeliveryType to the item type views, putting the upper-cased type string into the title.
 * setItemType stores the value, sets dirty bit 0x1, notifies property id 3 and requests a rebind.
 * executeBindings takes a snapshot of the flags, clears them under the lock and updates the title
 * only if bit 0x1 or 0x2 was set. The constructor marks everything dirty so the title is filled on
 * the first pass.
 */
package app.ui.binding;

import app.delivery.DeliveryType;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callelin.R;

public class ItemTypeBindingImpl extends ItemTypeBinding
{
    //--- Fields
    //---
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Registers the guideline and icon IDs for slots 2 and 3; the title in slot 1 is taken from
     * its tag, which the constructor clears afterwards.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.itemTypeStartGuide, 2);
        sViewsWithIds.put(R.id.icon, 3);
    }

    /**
     * Constructor
     */
    public ItemTypeBindingImpl(DataBindingComponent component, View root)
    {
        // Requests 4 slots: the root ConstraintLayout, the title, the guideline and the icon.
        this(
                component,
                root,
                ViewDataBinding.mapBindings(component, root, 4, sIncludes, sViewsWithIds));
    }

    public ItemTypeBindingImpl(DataBindingComponent component, View root, Object[] bindings)
    {
        super(component, root, 0, (androidx.constraintlayout.widget.Guideline) bindings[2], (android.widget.ImageView)bindings[3], (android.widget.TextView)bindings[1]);
        // Superseded by markAllDirty, which sets only bit 0x2.
        this.mDirtyFlags = -1;

        this.title.setTag(null);

        this.root = (ConstraintLayout)bindings[0];
        this.root.setTag(null);

        setRootTag(root); // view binder
        markAllDirty();      // invalidate the views
    }

    //--- Implemented methods
    //---
    public long mDirtyFlags;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // setters
    /**
     * {@inheritDoc}
     */
    @Override
    public void setItemType(DeliveryType ItemType) {
        this.mItemType = ItemType;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void markAllDirty()
    {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeBindings()
    {
        long dirtyFlags = 0;
        // Taking the snapshot and clearing it under the lock means that a setter bit set after
        // this point is not lost and makes hasPendingBindings true for the next pass.
        synchronized (this) {
            // Read the dirty flags and clear it
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        app.delivery.DeliveryType itemType = mItemType;
        java.lang.String itemTypeType = null;

        // Mask 0x3 covers the setter bit 0x1 and the markAllDirty bit 0x2. For example, a type
        // string "express" becomes "EXPRESS"; a null DeliveryType or a null type leaves the title
        // set to null.
        if ((dirtyFlags & 0x3L) != 0) {

            if (itemType != null) {
                // read itemType.type
                itemTypeType = itemType.getType();
            }


            if (itemTypeType != null) {
                // read itemType.type.toUpperCase
                itemTypeType = itemTypeType.toUpperCase();
            }
        }
        // --------
        // Batch bindings
        // --------
        if ((dirtyFlags & 0x3L) != 0) {

            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemTypeType);
        }
    }


    //--- Fields
    //---
    public final ConstraintLayout root;
}
