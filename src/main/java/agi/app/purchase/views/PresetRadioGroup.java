/*
 * Linear layout that makes its ToggleView children behave as a radio group, keeping one checked id
 * and a cache of children by id. A hierarchy listener attaches a shared toggle listener to each
 * toggle that is added. Toggling any child unchecks the previous one and reports the new id to the
 * change listener. The ignoringChecks flag suppresses that handling while the group changes check
 * states itself, and an initial id from XML is applied once inflation finishes.
 */
package agi.app.purchase.views;

import agi.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.purchase.ui.ToggleView;

import java.util.HashMap;
import java.util.Objects;

public final class PresetRadioGroup extends LinearLayout {
  public int checkedId = -1;
  public OnCheckedChangeListener checkedChangeListener;
  public HierarchyChangeForwarder hierarchyListener;
  public ToggleView.OnToggleListener checkedListener;
  /**
   * Id-to-child cache, filled as children are added or looked up and cleared on removal.
   */
  public final HashMap<Integer, View> childViews = new HashMap<>();
  public boolean ignoringChecks;

  @Override
  public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Only this class's own params pass; XML children get them from generateLayoutParams below.
    return p instanceof PresetRadioGroup.LayoutParams;
  }

  @Override
  public PresetRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    Context context = this.getContext();
    return new PresetRadioGroup.LayoutParams(context, attrs);
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // A child that is already checked when added takes over: the previous selection is unchecked
    // with callbacks suppressed, the child gets an id if it has none, and the change is reported.
    if (child instanceof ToggleView && ((ToggleView)child).isChecked()) {
      this.ignoringChecks = true;
      if (this.checkedId != -1) {
        this.setChildChecked(this.checkedId, false);
      }

      this.ignoringChecks = false;
      if (child.getId() == View.NO_ID) {
        child.setId(View.generateViewId());
      }
      this.childViews.put(child.getId(), child);
      this.notifyCheckedChanged(child.getId(), true);
    }

    super.addView(child, index, params);
  }

  public final OnCheckedChangeListener getOnCheckedChangeListener() {
    return this.checkedChangeListener;
  }

  public final void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.checkedChangeListener = listener;
  }

  public final void setCheckedId(int id) {
    // Passing -1 always clears and notifies, even if nothing was checked; any other id is applied
    // only when it differs. Example: with 5 checked, setCheckedId(7) unchecks 5, checks 7 and
    // reports 7.
    if (id == -1 || id != this.checkedId) {
      if (this.checkedId != -1) {
        this.setChildChecked(this.checkedId, false);
      }

      if (id != -1) {
        this.setChildChecked(id, true);
      }

      this.notifyCheckedChanged(id, true);
    }
  }

  @Override
  public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
    // A caller's hierarchy listener becomes the forwarder's delegate, so the group's own child
    // tracking keeps running.
    this.hierarchyListener.setDelegate(listener);
  }

  public final void notifyCheckedChanged(int id, boolean fromTouch) {
    // Records the id before calling the listener, which receives the cached child for that id,
    // possibly null.
    this.checkedId = id;
    OnCheckedChangeListener listener = this.checkedChangeListener;
    if (listener != null) {
      listener.onCheckedChanged((View)this, this.childViews.get(checkedId), fromTouch, checkedId);
    }

  }

  public final void setChildChecked(int childId, boolean animate) {
    // Falls back to findViewById for ids not in the cache and caches a hit; the flag is passed to
    // setChecked as the new state, so false unchecks the child.
    View view = this.childViews.get(childId);
    if (view == null) {
      view = this.findViewById(childId);
      if (view != null) {
        this.childViews.put(childId, view);
      }
    }

    View child = view;
    if (view != null) {
      if (child instanceof ToggleView) {
        ((ToggleView)child).setChecked(animate);
      }
    }

  }

  public interface OnCheckedChangeListener {
    void onCheckedChanged(View root, View child, boolean checkedState, int newId);
  }

  /**
   * Installed as the group's own hierarchy listener; it tracks toggles and then forwards each
   * event to any delegate.
   */
  public final class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
   public ViewGroup.OnHierarchyChangeListener delegate;

    public final void setDelegate( ViewGroup.OnHierarchyChangeListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onChildViewAdded( View parent,  View child) {
      if (parent == PresetRadioGroup.this && child instanceof ToggleView) {
        int theId;
        theId = child.getId();
        // We generate an ID if there isn't one
        if (theId == -1) {
          theId = View.generateViewId();
          child.setId(theId);
        }

        ToggleView toggle = (ToggleView)child;
        // requireNonNull throws if this runs before initListeners has set the toggle listener.
        ToggleView.OnToggleListener listener = Objects.requireNonNull(PresetRadioGroup.this.checkedListener);
        toggle.addOnToggleListener(listener);

        PresetRadioGroup.this.childViews.put(theId, child);
      }

      if (this.delegate != null) {
        this.delegate.onChildViewAdded(parent, child);
      }
    }

    @Override
    public void onChildViewRemoved( View parent,  View child) {
      if (parent == PresetRadioGroup.this && child instanceof ToggleView) {
        ToggleView toggle = (ToggleView)child;
        ToggleView.OnToggleListener listener = Objects.requireNonNull(PresetRadioGroup.this.checkedListener);
        toggle.removeOnToggleListener(listener);
      }
      PresetRadioGroup.this.childViews.remove(child.getId());
      if (this.delegate != null) {
        this.delegate.onChildViewRemoved( parent,  child);
      }

    }
  }

  /**
   * Shared by every toggle child: any toggle unchecks the previous selection while suppressing
   * nested callbacks, then makes the toggled view current.
   */
  public final class CheckedChangeListener implements ToggleView.OnToggleListener {
    @Override
    public void onToggled(View buttonView, boolean isChecked) {
      if (!PresetRadioGroup.this.ignoringChecks) {
        PresetRadioGroup.this.ignoringChecks = true;
        if (PresetRadioGroup.this.checkedId != -1) {
          PresetRadioGroup.this.setChildChecked(PresetRadioGroup.this.checkedId, false);
        }

        PresetRadioGroup.this.ignoringChecks = false;
        int id = buttonView.getId();
        PresetRadioGroup.this.notifyCheckedChanged(id, true);
      }
    }

  }

  public PresetRadioGroup(Context context) {
    super(context);
    this.initListeners();
  }

  public PresetRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The constructors that take attributes read the preset id before the listeners are installed;
    // the plain constructor starts with -1.
    this.readAttributes(attrs);
    this.initListeners();
  }

  public PresetRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.readAttributes(attrs);
    this.initListeners();
  }

  public final void readAttributes(AttributeSet attrs) {
    TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.PresetRadioGroup, 0, 0);

    try {
      // Preset id from the presetRadioCheckedId attribute, or -1 when it is absent; the TypedArray
      // is recycled even if reading throws.
      this.checkedId = typedArray.getResourceId(R.styleable.PresetRadioGroup_presetRadioCheckedId, -1);
    } finally {
      typedArray.recycle();
    }

  }

  public final void initListeners() {
    // The toggle listener must exist before the forwarder is installed, since the forwarder
    // requires it for each toggle added. super is used because this class's override would only
    // set the forwarder's delegate.
    this.checkedListener = (ToggleView.OnToggleListener)(new PresetRadioGroup.CheckedChangeListener());
    super.setOnHierarchyChangeListener((ViewGroup.OnHierarchyChangeListener)(this.hierarchyListener = new PresetRadioGroup.HierarchyChangeForwarder()));
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // Children exist only after inflation, so the preset id is checked here with toggle callbacks
    // suppressed, and then reported.
    if (this.checkedId != -1) {
      this.ignoringChecks = true;
      this.setChildChecked(this.checkedId, true);
      this.ignoringChecks = false;
      this.notifyCheckedChanged(this.checkedId, true);
    }

  }

  public static final class LayoutParams extends LinearLayout.LayoutParams {
    @Override
    public void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
      // A missing layout_width or layout_height defaults to -2 (WRAP_CONTENT), so children may
      // leave them out.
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

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
    }
  }
}
