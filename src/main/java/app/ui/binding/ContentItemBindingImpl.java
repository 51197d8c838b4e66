/*
 * Binds an AppItem to the content item views. setContent stores the item, sets dirty bit 0x1 and
 * requests a rebind, and executeBindings later writes the upper-cased title into the title text
 * and the image's content description. Construction collects the views into an array, hands them
 * to the parent constructor and marks every binding dirty so the first pass fills the views.
 * mDirtyFlags is only read or written while holding this object's lock.
 */
package app.ui.binding;

import agi.client.catalog.Content;
import app.catalog.AppItem;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callelin.R;

public class ContentItemBindingImpl extends ContentItemBinding
{
    //--- Fields
    //---
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the two guideline IDs to slots 3 and 4 of the bindings array; the image and title in
     * slots 1 and 2 are not listed and come from the views' tags, which the constructor then
     * clears.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.left, 3);
        sViewsWithIds.put(R.id.right, 4);
    }

    /**
     * Constructor
     */
    public ContentItemBindingImpl(DataBindingComponent component, View root)
    {
        // Asks for 5 slots: 0 is the root LinearLayout, 1 the image, 2 the title, and 3 and 4 the
        // guidelines.
        this(component, root, ViewDataBinding.mapBindings(component, root, 5, sIncludes, sViewsWithIds));
    }

    public ContentItemBindingImpl(DataBindingComponent component, View root, Object[] bindings)
    {
        super(component, root, 0, (android.widget.ImageView)bindings[1], (android.widget.TextView)bindings[2], (androidx.constraintlayout.widget.Guideline)bindings[3], (androidx.constraintlayout.widget.Guideline)bindings[4]);
        // Replaced at once by markAllDirty below, which leaves only bit 0x4 set.
        this.mDirtyFlags = -1;

        this.categoryThumbImage.setTag(null);
        this.title.setTag(null);

        this.mContainer = (LinearLayout)bindings[0];
        this.mContainer.setTag(null);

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
    public void setContent(AppItem Content) {
        this.mContent = Content;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void markAllDirty()
    {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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

        Content content = mContent;
        java.lang.String contentTitle = null;

        // Mask 0x5 covers the setter bit 0x1 and the full-rebind bit 0x4, so a pass runs if either
        // is set; after setContent the flags are 0x1 and 0x1 & 0x5 is 1. A title such as "news"
        // becomes "NEWS" in the default locale, while a null item or null title leaves
        // contentTitle null, and that null is written to both views.
        if ((dirtyFlags & 0x5L) != 0) {

            if (content != null) {
                // read content.title
                contentTitle = content.getTitle();
            }


            if (contentTitle != null) {
                // read content.title.toUpperCase
                contentTitle = contentTitle.toUpperCase();
            }
        }
        // --------
        // Batch bindings
        // --------
        if ((dirtyFlags & 0x5L) != 0) {

                // api target 4

            if (getBuildSdkInt() >= 4) {

                // The content description is only set when the build SDK reported by
                // getBuildSdkInt is 4 or higher; the title text is set either way.
                this.categoryThumbImage.setContentDescription(contentTitle);
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, contentTitle);
        }
    }


    //--- Fields
    //---
    public final LinearLayout mContainer;
}
