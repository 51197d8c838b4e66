/*
 * Binds a ProductState to the product card layout, where the only bound value is the visibility of
 * the isNew view: shown when the state is featured, gone otherwise. setProductState stores the
 * state, sets dirty bit 0x1, notifies property id 2 and requests a rebind. executeBindings then
 * takes a snapshot of the flags, clears them under the lock and applies the visibility if bit 0x1
 * or 0x2 was set. The constructor fills fifteen view slots and marks everything dirty so the first
 * pass sets the visibility.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callelin.R;

public class ProductCardBindingImpl extends ProductCardBinding
{
    //--- Fields
    //---
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every view except the root is located by ID, so slots 1 to 14 all come from this table and
     * no child tag needs clearing.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.isNew, 1);
        sViewsWithIds.put(R.id.headerGuide, 2);
        sViewsWithIds.put(R.id.top, 3);
        sViewsWithIds.put(R.id.bottom, 4);
        sViewsWithIds.put(R.id.productCardBottomGuide, 5);
        sViewsWithIds.put(R.id.productCardTopGuide, 6);
        sViewsWithIds.put(R.id.outerGuide, 7);
        sViewsWithIds.put(R.id.productDetailEndGuide, 8);
        sViewsWithIds.put(R.id.productCardMiddleGuide, 9);
        sViewsWithIds.put(R.id.leftGuide, 10);
        sViewsWithIds.put(R.id.rightGuide, 11);
        sViewsWithIds.put(R.id.badge, 12);
        sViewsWithIds.put(R.id.card, 13);
        sViewsWithIds.put(R.id.lock, 14);
    }

    /**
     * Constructor
     */
    public ProductCardBindingImpl(DataBindingComponent component, View root)
    {
        // Requests 15 slots: slot 0 is the root ConstraintLayout and 1 to 14 are the IDs listed
        // above.
        this(
                component,
                root,
                ViewDataBinding.mapBindings(component, root, 15, sIncludes, sViewsWithIds));
    }

    public ProductCardBindingImpl(DataBindingComponent component, View root, Object[] bindings)
    {
        // Each slot is passed to the parent in parameter order, so the pairing goes by index and
        // not by name: startGuide receives slot 4 (R.id.bottom), endGuide slot 3 (R.id.top) and
        // badgeGuide slot 2 (R.id.headerGuide), while card, badge and lock come from slots 13, 12
        // and 14.
        super(component, root, 0, (androidx.constraintlayout.widget.Guideline)bindings[4], (android.widget.ImageView)bindings[13], (androidx.constraintlayout.widget.Guideline)bindings[6], (androidx.constraintlayout.widget.Guideline)bindings[5], (androidx.constraintlayout.widget.Guideline)bindings[8], (androidx.constraintlayout.widget.Guideline)bindings[7], (android.widget.ImageView)bindings[12], (androidx.constraintlayout.widget.Guideline)bindings[2], (View)bindings[1], (androidx.constraintlayout.widget.Guideline)bindings[9], (android.widget.ImageView)bindings[14], (androidx.constraintlayout.widget.Guideline)bindings[10], (androidx.constraintlayout.widget.Guideline)bindings[11], (androidx.constraintlayout.widget.Guideline)bindings[3]);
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
        this.mProductState = ProductState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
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
        synchronized (this) {
            // Read the dirty flags and clear it
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // These are the values used when productState is null; dividerVisibility is only applied
        // after the branch below has assigned it.
        boolean productStateFeatured = false;
        agi.app.purchase.ProductState productState = mProductState;
        int dividerVisibility = 0;

        // Mask 0x3 covers the setter bit 0x1 and the markAllDirty bit 0x2. A null state counts as
        // not featured. For example, a new card with no state has bit 0x2 set,
        // productStateFeatured stays false and isNew becomes View.GONE, while a featured state
        // makes it View.VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {

            if (productState != null) {
                // read productState.featured
                productStateFeatured = productState.isFeatured();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (productStateFeatured) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


            // read !productState.featured ? View.GONE : View.VISIBLE
            dividerVisibility = (productStateFeatured) ? View.VISIBLE : View.GONE;
        }
        // --------
        // Batch bindings
        // --------
        if ((dirtyFlags & 0x3L) != 0) {

            // api target 1

            this.isNew.setVisibility(dividerVisibility);
        }
    }


    //--- Fields
    //---
    public final ConstraintLayout root;
}
