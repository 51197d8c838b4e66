/*
 * Connects the purchase screen's views to the fields of PurchaseScreenBinding and keeps the
 * ProductState handed to it, but binds no value to any view. The constructor gets 18 slots from
 * mapBindings, with every view except the root located by ID, passes them to the parent and marks
 * the binding dirty. executeBindings only clears the dirty flags, so the views keep whatever the
 * layout or other code sets on them.
 */
package app.ui.binding;

import agi.app.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PurchaseScreenBindingImpl extends PurchaseScreenBinding
{
    //--- Fields
    //---
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps all 17 child views to slots 1 to 17 by ID, so no child tag is cleared in the
     * constructor.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.view_switcher, 1);
        sViewsWithIds.put(R.id.purchaseScreenLowerGuide, 2);
        sViewsWithIds.put(R.id.purchaseScreenStartGuide, 3);
        sViewsWithIds.put(R.id.purchaseScreenEndGuide, 4);
        sViewsWithIds.put(R.id.purchaseScreenTopGuide, 5);
        sViewsWithIds.put(R.id.purchaseScreenBottomGuide, 6);
        sViewsWithIds.put(R.id.secondGuide, 7);
        sViewsWithIds.put(R.id.rightGuide, 8);
        sViewsWithIds.put(R.id.purchaseScreenUpperGuide, 9);
        sViewsWithIds.put(R.id.centerGuide, 10);
        sViewsWithIds.put(R.id.innerGuide, 11);
        sViewsWithIds.put(R.id.purchaseScreenRightGuide, 12);
        sViewsWithIds.put(R.id.featured_card_inner, 13);
        sViewsWithIds.put(R.id.featured_card_cover, 14);
        sViewsWithIds.put(R.id.featured_pack_lock, 15);
        sViewsWithIds.put(R.id.progress_loader, 16);
        sViewsWithIds.put(R.id.centerImage, 17);
    }

    /**
     * Constructor
     */
    public PurchaseScreenBindingImpl(DataBindingComponent component, View root)
    {
        this(
                component,
                root,
                ViewDataBinding.mapBindings(component, root, 18, sIncludes, sViewsWithIds));
    }

    public PurchaseScreenBindingImpl(DataBindingComponent component, View root, Object[] bindings)
    {
        // The pairing follows slot order, not the names: leftGuide receives slot 8
        // (R.id.rightGuide) and rightGuide slot 12 (R.id.purchaseScreenRightGuide). The switcher
        // comes from slot 1 and the progress loader from slot 16.
        super(component, root, 0, (androidx.constraintlayout.widget.Guideline)bindings[3], (androidx.constraintlayout.widget.Guideline)bindings[5], (androidx.constraintlayout.widget.Guideline)bindings[4], (android.widget.ImageView)bindings[14], (android.widget.ImageView)bindings[13], (android.widget.ImageView)bindings[17], (View)bindings[15], (androidx.constraintlayout.widget.Guideline)bindings[6], (androidx.constraintlayout.widget.Guideline)bindings[11], (androidx.constraintlayout.widget.Guideline)bindings[7], (ProgressBar)bindings[16], (androidx.constraintlayout.widget.Guideline)bindings[8], (androidx.constraintlayout.widget.Guideline)bindings[12], (androidx.constraintlayout.widget.Guideline)bindings[10], (androidx.constraintlayout.widget.Guideline)bindings[9], (androidx.constraintlayout.widget.Guideline)bindings[2], (ViewSwitcher)bindings[1]);
        this.mDirtyFlags = -1;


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
    public void setProductState(agi.app.purchase.ProductState ProductState) {
        // Only stores the state. Unlike the other bindings, it sets no dirty bit, sends no
        // property notification and requests no rebind, and executeBindings reads no field, so
        // calling it changes no view.
        this.mProductState = ProductState;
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
        // nothing is bound in this layout; only the dirty flags are cleared
        synchronized (this) {
            // After this, hasPendingBindings returns false until markAllDirty sets bit 0x2 again;
            // no other method in this class sets a bit.
            mDirtyFlags = 0;
        }
    }


    //--- Fields
    //---
    public final ConstraintLayout root;
}
