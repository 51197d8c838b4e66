/*
 * Binds a ProductState to the product detail layout: the subtitle and summary strings go into
 * their text views, and the isNew view is shown only for a featured state. setProductState stores
 * the state, sets dirty bit 0x1, notifies property id 2 and requests a rebind. executeBindings
 * takes a snapshot of the flags, clears them under the lock and, if bit 0x1 or 0x2 was set, reads
 * all three values from the state and writes them to the views. The constructor fills 22 view
 * slots and marks everything dirty so the first pass writes all three views.
 */
package app.ui.binding;

import agi.app.R;
import agi.app.widget.AGITextView;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProductDetailBindingImpl extends ProductDetailBinding
{
    //--- Fields
    //---
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 21 are located by these IDs; the subtitle and summary views in slots 1 and 2 are
     * found by their tags instead, which the constructor then clears.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.isNew, 3);
        sViewsWithIds.put(R.id.headerGuide, 4);
        sViewsWithIds.put(R.id.productCardBottomGuide, 5);
        sViewsWithIds.put(R.id.productCardTopGuide, 6);
        sViewsWithIds.put(R.id.outerGuide, 7);
        sViewsWithIds.put(R.id.productDetailEndGuide, 8);
        sViewsWithIds.put(R.id.productCardMiddleGuide, 9);
        sViewsWithIds.put(R.id.leftGuide, 10);
        sViewsWithIds.put(R.id.rightGuide, 11);
        sViewsWithIds.put(R.id.badge, 12);
        sViewsWithIds.put(R.id.card, 13);
        sViewsWithIds.put(R.id.productDetailLowerGuide, 14);
        sViewsWithIds.put(R.id.productDetailUpperGuide, 15);
        sViewsWithIds.put(R.id.productDetailMiddleGuide, 16);
        sViewsWithIds.put(R.id.productDetailBottomGuide, 17);
        sViewsWithIds.put(R.id.titleView, 18);
        sViewsWithIds.put(R.id.footerGuide, 19);
        sViewsWithIds.put(R.id.priceView, 20);
        sViewsWithIds.put(R.id.lock, 21);
    }

    /**
     * Constructor
     */
    public ProductDetailBindingImpl(DataBindingComponent component, View root)
    {
        // Requests 22 slots, with slot 0 holding the root ConstraintLayout.
        this(component, root, ViewDataBinding.mapBindings(component, root, 22, sIncludes, sViewsWithIds));
    }

    public ProductDetailBindingImpl(DataBindingComponent component, View root, Object[] bindings)
    {
        // The pairing goes by slot index, not by name: startGuide gets slot 6
        // (R.id.productCardTopGuide), topGuide slot 5, bottomGuide slot 17 and thumbnail slot 12
        // (R.id.badge). The subtitle and summary come from slots 1 and 2, titleView from 18 and
        // priceView from 20.
        super(component, root, 0, (android.widget.ImageView)bindings[13], (androidx.constraintlayout.widget.Guideline)bindings[6], (androidx.constraintlayout.widget.Guideline)bindings[5], (androidx.constraintlayout.widget.Guideline)bindings[17], (AGITextView)bindings[18], (AGITextView)bindings[1], (androidx.constraintlayout.widget.Guideline)bindings[8], (androidx.constraintlayout.widget.Guideline)bindings[7], (android.widget.ImageView)bindings[12], (androidx.constraintlayout.widget.Guideline)bindings[16], (androidx.constraintlayout.widget.Guideline)bindings[4], (androidx.constraintlayout.widget.Guideline)bindings[19], (AGITextView)bindings[20], (AGITextView)bindings[2], (View)bindings[3], (androidx.constraintlayout.widget.Guideline)bindings[9], (android.widget.ImageView)bindings[21], (androidx.constraintlayout.widget.Guideline)bindings[10], (androidx.constraintlayout.widget.Guideline)bindings[11], (androidx.constraintlayout.widget.Guideline)bindings[15], (androidx.constraintlayout.widget.Guideline)bindings[14]);
        this.mDirtyFlags = -1;


        // Clears the tags that mapBindings used to find these two views; the root tag is cleared
        // below before setRootTag marks the root.
        this.subtitleView.setTag(null);
        this.summaryView.setTag(null);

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

        boolean productStateFeatured = false;
        java.lang.String productStateSubtitle = null;
        java.lang.String productStateSummary = null;
        agi.app.purchase.ProductState productState = mProductState;
        int dividerVisibility = 0;

        // Mask 0x3 covers the setter bit 0x1 and the markAllDirty bit 0x2. A null state leaves
        // both strings null and featured false, so both texts are set to null and isNew becomes
        // View.GONE. A featured state with a subtitle and summary writes both strings as they are,
        // without any case change, and shows isNew.
        if ((dirtyFlags & 0x3L) != 0) {

            if (productState != null) {
                // read productState.subtitle
                 productStateSubtitle = productState.getSubtitle();
                // read productState.featured
                productStateFeatured = productState.isFeatured();
                // read productState.summary
                 productStateSummary = productState.getSummary();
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

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, productStateSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.summaryView, productStateSummary);
            this.isNew.setVisibility(dividerVisibility);
        }
    }


    //--- Fields
    //---
    public final ConstraintLayout root;
}
