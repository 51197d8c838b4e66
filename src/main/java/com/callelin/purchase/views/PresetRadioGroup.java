package com.callelin.purchase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.callelin.R;

import java.util.HashMap;

import app.subscription.checkable.CheckableListItem;

/**
 * <p>This class is a subclass of {@link LinearLayout} used to create a group of
 * checkable buttons. Internally, this class works by listening for checked state changes on its
 * children buttons and notifies the registered
 * {@link PresetRadioGroup.OnCheckedChangeListener} listener.</p>
 *
 * <p>The {@link CheckableListItem} to be checked when inflation finishes can be set in XML.</p>
 *
 * Works like {@link android.widget.RadioGroup}, but without tying it to the
 * {@link android.widget.RadioButton} or {@link android.widget.CompoundButton} classes.
 */
public final class PresetRadioGroup extends LinearLayout {

    /**
     * -1 means no child is checked; it is also the value kept when the XML gives no initial id.
     */
    public int checkedId = -1;

    /**
     * {@link PresetRadioGroup.OnCheckedChangeListener} delegate listener.  */
    public PresetRadioGroup.OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Set while the group itself changes the checked state of a {@link CheckableListItem},
     * so that the change is not handled as a user check.  */
    public boolean internalChange;

    /**
     * Created in initListeners, which every constructor calls, so it is never null after
     * construction.
     */
    public ChildHierarchyListener hierarchyChangeListener;

    public CheckableListItem.CheckedChangeListener checkedChangeListener;

    public final HashMap<Integer, View> childViews = new HashMap<>();

    /**
     * Creates a new set of radio buttons with the specified context.
     *
     * @param context the application's environment
     */
    public PresetRadioGroup(Context context) {
        super(context);
        this.initListeners();
    }

    @Override
    public void setOnHierarchyChangeListener(@NonNull OnHierarchyChangeListener listener) {
        // The group's own listener stays installed on the superclass and forwards to the caller's,
        // so child tracking keeps working.
        ChildHierarchyListener childHierarchyListener = this.hierarchyChangeListener;
        childHierarchyListener.setDelegate(listener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The initial child is checked with internalChange set so ChildCheckedListener ignores it,
        // then the change is reported once.
        int initialCheckedId = this.checkedId;
        // checks the appropriate radio button as requested in the XML file
        if (initialCheckedId != -1) {
            this.internalChange = true;
            this.setChildCheckedState(initialCheckedId, true);
            this.internalChange = false;
            this.dispatchCheckedChange(this.checkedId, true);
        }

    }

    @Override
    public void addView(@NonNull View child, int index, @NonNull ViewGroup.LayoutParams params) {
        // A child added already checked becomes the selection: the previous one is unchecked under
        // internalChange first. This runs before super.addView, so the hierarchy listener has not
        // yet put the child in childViews.
        if (child instanceof CheckableListItem) {
            boolean checked = ((CheckableListItem) child).isChecked();
            if (checked) {
                this.internalChange = true;
                if (this.checkedId != -1) {
                    this.setChildCheckedState(this.checkedId, false);
                }

                this.internalChange = false;
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                this.childViews.put(child.getId(), child);
                this.dispatchCheckedChange(child.getId(), true);
            }
        }

        super.addView(child, index, params);
    }

    @Override
    public boolean checkLayoutParams(@NonNull ViewGroup.LayoutParams p) {
        // Params of any other type are replaced through generateLayoutParams before the child is
        // added.
        return p instanceof PresetRadioGroup.LayoutParams;
    }

    public final PresetRadioGroup.OnCheckedChangeListener getOnCheckedChangeListener() {
        return this.onCheckedChangeListener;
    }

    public final void setOnCheckedChangeListener(PresetRadioGroup.OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public PresetRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        Context context = getContext();
        return new PresetRadioGroup.LayoutParams(context, attrs);
    }

    public PresetRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readStyledAttributes(attrs);
        this.initListeners();
    }

    public PresetRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readStyledAttributes(attrs);
        this.initListeners();
    }

    public final void initListeners() {
        this.checkedChangeListener = (CheckableListItem.CheckedChangeListener) (new PresetRadioGroup.ChildCheckedListener());
        super.setOnHierarchyChangeListener((OnHierarchyChangeListener) (this.hierarchyChangeListener = new PresetRadioGroup.ChildHierarchyListener()));
    }

    public final void readStyledAttributes(AttributeSet attrs) {
        // Index 0 is read as the initially checked child id, defaulting to -1; recycle runs in
        // finally even if reading throws.
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.PresetRadioGroup, 0, 0);

        try {
            this.checkedId = a.getResourceId(0, -1);
        } finally {
            a.recycle();
        }

    }

    /**
     * Checks the cache first and caches a findViewById hit; unknown ids and views that are not
     * CheckableListItem are ignored.
     */
    public final void setChildCheckedState(int id, boolean checked) {
        View view = this.childViews.get(id);
        CheckableListItem item;
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                this.childViews.put(id, view);
            }
        }

        if (view != null && view instanceof CheckableListItem) {
            item = (CheckableListItem) view;
            item.setChecked(checked);
        }

    }

    public final void dispatchCheckedChange(int id, boolean checked) {
        // checkedId is updated before the listener runs, so the argument and the group field
        // agree.
        this.checkedId = id;
        PresetRadioGroup.OnCheckedChangeListener listener = this.onCheckedChangeListener;
        if (listener != null) {
            listener.onCheckedChanged((View) this, this.childViews.get(id), checked, this.checkedId);
        }

    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * {@link CheckableListItem} changed in this group.</p>
     */
    public interface OnCheckedChangeListener {

        void onCheckedChanged(View group, View checkedView, boolean isChecked, int checkedId);
    }

    /**
     * Layout parameters that default the width and the height of the child to
     * {@link ViewGroup.LayoutParams#WRAP_CONTENT} when they are not specified in the XML file.
     */
    public static final class LayoutParams extends LinearLayout.LayoutParams {

        @Override
        public void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // -2 is WRAP_CONTENT, used when the XML omits the width or height instead of requiring
            // the attribute.
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = -2;
            }

            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = -2;
            }

        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public final class ChildCheckedListener implements CheckableListItem.CheckedChangeListener {
        @Override
        public void onCheckedChanged(@NonNull View buttonView, boolean isChecked) {
            if (PresetRadioGroup.this.internalChange) {
                // The group itself is changing the state of one of its children,
                // so this change is ignored.
                return;
            }

            // We have a new ID, so we need to uncheck the old ID
            PresetRadioGroup.this.internalChange = true;
            // Unchecking the old child calls back into this listener; the flag makes that nested
            // call return early.
            int checkedId = PresetRadioGroup.this.checkedId;
            if (checkedId != -1) {
                PresetRadioGroup.this.setChildCheckedState(checkedId, false);
            }
            PresetRadioGroup.this.internalChange = false;

            int id = buttonView.getId();
            PresetRadioGroup.this.dispatchCheckedChange(id, true);
        }

    }

    public final class ChildHierarchyListener implements OnHierarchyChangeListener {

        public OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(@NonNull View parent, @NonNull View child) {
            // Only direct children of this group are tracked, but the delegate hears about every
            // event.
            if (parent == PresetRadioGroup.this) {
                if (child instanceof CheckableListItem) {
                    int id = child.getId();
                    if (id == View.NO_ID) {
                        // Generate a unique ID for any child view that doesn't declare one
                        id = View.generateViewId();
                        child.setId(id);
                    }

                    ((CheckableListItem) child).addOnCheckedChangeListener(PresetRadioGroup.this.checkedChangeListener);
                    // Indexing by id lets setChildCheckedState and dispatchCheckedChange find the
                    // child without searching.
                    PresetRadioGroup.this.childViews.put(id, child);
                }
            }

            if (this.delegate != null) {
                this.delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(@NonNull View parent, @NonNull View child) {
            if (parent == PresetRadioGroup.this) {
                if (child instanceof CheckableListItem) {
                    ((CheckableListItem) child).removeOnCheckedChangeListener(PresetRadioGroup.this.checkedChangeListener);
                }

            }

            // The cached entry for the child's id is dropped for every removed child.
            PresetRadioGroup.this.childViews.remove(child.getId());
            if (this.delegate != null) {
                this.delegate.onChildViewRemoved(parent, child);
            }
        }

        public final void setDelegate(OnHierarchyChangeListener delegate) {
            this.delegate = delegate;
        }
    }
}
