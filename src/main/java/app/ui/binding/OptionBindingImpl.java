/*
 * Binds a MoreFragment.Option to the option layout, where only the title text is bound. setOption
 * stores the option, sets dirty bit 0x1, notifies property id 4 and requests a rebind.
 * executeBindings takes a snapshot of the flags, clears them under the lock, reads the option's
 * int title and passes it to TextView.setText(int), which treats it as a string resource ID. The
 * constructor marks everything dirty so the first pass sets the title.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callelin.R;
import com.callelin.more.MoreFragment;

public class OptionBindingImpl extends OptionBinding
{
    //--- Fields
    //---
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 and 3 hold the guidelines and slot 4 the icon; the title in slot 1 is found by its
     * tag, and that tag is cleared in the constructor.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.left, 2);
        sViewsWithIds.put(R.id.right, 3);
        sViewsWithIds.put(R.id.optionIcon, 4);
    }

    /**
     * Constructor
     */
    public OptionBindingImpl(DataBindingComponent component, View root)
    {
        // Requests 5 slots, with slot 0 holding the root LinearLayout.
        this(component, root, ViewDataBinding.mapBindings(component, root, 5, sIncludes, sViewsWithIds));
    }

    public OptionBindingImpl(DataBindingComponent component, View root, Object[] bindings)
    {
        super(component, root, 0, (androidx.constraintlayout.widget.Guideline)bindings[2], (android.widget.ImageView)bindings[4], (android.widget.TextView)bindings[1], (androidx.constraintlayout.widget.Guideline)bindings[3]);
        // Immediately replaced by markAllDirty, which leaves bit 0x2.
        this.mDirtyFlags = -1;


        this.mContainer = (LinearLayout)bindings[0];
        this.mContainer.setTag(null);
        this.title.setTag(null);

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
    public void setOption(MoreFragment.Option Option) {
        this.mOption = Option;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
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

        // The title is an int resource ID rather than a String, and it stays 0 unless an option is
        // set.
        int optionTitle = 0;
        MoreFragment.Option option = mOption;

        // Runs when either the setter bit 0x1 or the markAllDirty bit 0x2 is set; for example,
        // flags 0x2 right after construction give 0x2 & 0x3 = 2, so the title is bound.
        if ((dirtyFlags & 0x3L) != 0) {

            if (option != null) {
                // read option.title
                optionTitle = option.getTitle();
            }
        }
        // --------
        // Batch bindings
        // --------
        if ((dirtyFlags & 0x3L) != 0) {

            // api target 1

            this.title.setText(optionTitle);
        }
    }


    //--- Fields
    //---
    public final LinearLayout mContainer;
}
