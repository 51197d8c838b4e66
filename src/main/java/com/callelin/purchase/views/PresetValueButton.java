/*
 * Draws a checkable subscription option tile. It inflates view_preset_button into itself, fills
 * the unit, price and value texts from styled attributes, and switches text colours, discount
 * visibility and the offer background between checked and normal looks. Its own TouchListener
 * takes over touch handling: ACTION_DOWN checks the tile, ACTION_UP calls the stored click
 * listener, and every event then goes to any touch listener a caller set. Listeners registered
 * with addOnCheckedChangeListener, such as a PresetRadioGroup's, hear each real change of checked
 * state.
 */
package com.callelin.purchase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.callelin.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.subscription.checkable.CheckableListItem;

/**
 * Value button shown for subscription products.
 */
public final class PresetValueButton extends ConstraintLayout implements CheckableListItem {

    /**
     * The {@link ArrayList} of {@link CheckableListItem.CheckedChangeListener}.
     */
    public final ArrayList<CheckableListItem.CheckedChangeListener> checkedListeners = new ArrayList<>();

    /**
     * Set through the overridden setOnClickListener. It fires only from the ACTION_UP branch of
     * TouchListener, not through View's own click handling.
     */
    public OnClickListener onClickListener;

    /**
     * The caller's listener; TouchListener forwards events to it after doing its own work.
     */
    public OnTouchListener touchListener;

    /**
     * Starts false. Because setChecked acts only on a change, neither state look is applied until
     * the first change, so the layout's own defaults show until then.
     */
    public boolean checked;

    /**
     * Subscription SKU.
     */
    @Nullable
    public String sku;

    /**
     * Subscription value text.
     */
    @Nullable
    public String value;

    /**
     * Subscription unit text.
     */
    @Nullable
    public String unit;

    /**
     * Subscription price text.
     */
    @Nullable
    public String price;

    /**
     * Subscription discount text.
     */
    @Nullable
    public String discount;
    /**
     * Created on first use by findCachedView and keyed by view id.
     */
    public HashMap viewCache;

    @Override
    public void addOnCheckedChangeListener(@NonNull CheckableListItem.CheckedChangeListener onCheckedChangeListener) {
        // An ArrayList allows duplicates, so a listener added twice is called twice, and each
        // remove takes out one copy.
        this.checkedListeners.add(onCheckedChangeListener);
    }

    @Override
    public void removeOnCheckedChangeListener(@NonNull CheckableListItem.CheckedChangeListener onCheckedChangeListener) {
        this.checkedListeners.remove(onCheckedChangeListener);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Nullable
    public String getValue() {
        return this.value;
    }

    /**
     * Like the other setters, this only stores the string. The text views were filled once by
     * initView, so a change shows only if bindViews runs again.
     */
    public void setValue(@Nullable String value) {
        this.value = value;
    }

    @Nullable
    public String getUnit() {
        return this.unit;
    }

    public void setUnit(@Nullable String unit) {
        this.unit = unit;
    }

    @Nullable
    public String getPrice() {
        return this.price;
    }

    public void setPrice(@Nullable String price) {
        this.price = price;
    }

    @Nullable
    public String getDiscount() {
        return this.discount;
    }

    public void setDiscount(@Nullable String discount) {
        this.discount = discount;
    }

    public final OnTouchListener getOnTouchListener() {
        return this.touchListener;
    }

    /**
     * Creates a new value button with the specified context.
     *
     * @param context the application's environment
     */
    public PresetValueButton(Context context) {
        super(context);
        this.initView();
    }

    /**
     * Creates a new value button with the specified context and attributes.
     *
     * @param context the application's environment
     */
    public PresetValueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readStyledAttributes(attrs);
        this.initView();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Only stores the listener, bypassing View's own click wiring. TouchListener calls it on
        // finger up.
        this.onClickListener = l;
    }

    @Override
    public void setOnTouchListener(@NonNull OnTouchListener onTouchListener) {
        // Replacing this does not remove the internal TouchListener, which stays installed through
        // super.setOnTouchListener.
        this.touchListener = onTouchListener;
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    /**
     * Inflation must come first so bindViews can find the child text views.
     */
    public final void initView() {
        this.inflateLayout();
        this.bindViews();
        this.installTouchListener();
    }

    public final void inflateLayout() {
        LayoutInflater anInflater = LayoutInflater.from(this.getContext());
        // Passing true attaches the inflated layout to this tile as children.
        anInflater.inflate(R.layout.view_preset_button, this, true);
        this.getBackground();
    }

    public final void installTouchListener() {
        super.setOnTouchListener(new TouchListener());
    }

    public final void bindViews() {
        // The unit, price and value views are cast and used without null checks, so the layout
        // must contain them.
        TextView textViewUnit = (TextView) this.findCachedView(R.id.textViewUnit);
        textViewUnit.setText(unit);
        TextView textViewPrice = (TextView) this.findCachedView(R.id.textViewPrice);
        textViewPrice.setText(price);
        TextView textViewValue = (TextView) this.findCachedView(R.id.textViewValue);
        textViewValue.setText(value);
    }

    @Override
    public void setChecked(boolean newChecked) {
        // Setting the same value returns early without notifying anyone. When PresetRadioGroup
        // unchecks a tile, setChecked(false) notifies it once, and the group ignores that call
        // because internalChange is set.
        if (this.checked != newChecked) {
            this.checked = newChecked;
            if (!this.checkedListeners.isEmpty()) {
                // The size is read once; a listener added while the loop runs is not called in
                // this pass.
                int size = this.checkedListeners.size();

                for(int i = 0; i < size; ++i) {
                    // Listeners hear the change before the colours and background update.
                    this.checkedListeners.get(i).onCheckedChanged(this, this.checked);
                }
            }

            if (this.checked) {
                this.setCheckedState();
            } else {
                this.setNormalState();
            }
        }

    }

    public PresetValueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readStyledAttributes(attrs);
        this.initView();
    }

    public final void readStyledAttributes(AttributeSet attrs) {
        // The indices are positions in R.styleable.PresetValueButton: 3 is value, 2 unit, 1 price
        // and 0 discount. The finally block recycles the TypedArray even if a read throws.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.PresetValueButton, 0, 0);

        try {
            this.value = typedArray.getString(3);
            this.unit = typedArray.getString(2);
            this.price = typedArray.getString(1);
            this.discount = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }

    }

    public final void setCheckedState() {
        // The discount view and the offer container are null-checked, so a layout may leave them
        // out.
        TextView textViewDiscount = (TextView) this.findCachedView(R.id.textViewDiscount);
        if (textViewDiscount != null) {
            textViewDiscount.setVisibility(View.VISIBLE);
        }
        ((TextView) this.findCachedView(R.id.textViewUnit)).setTextColor(this.getResources().getColor(R.color.subscription_button_text_selected));
        ((TextView) this.findCachedView(R.id.textViewPrice)).setTextColor(this.getResources().getColor(R.color.subscription_button_text_selected));
        ((TextView) this.findCachedView(R.id.textViewValue)).setTextColor(this.getResources().getColor(R.color.subscription_button_text_selected));
        LinearLayout offer = (LinearLayout) this.findCachedView(R.id.offer);
        if (offer != null) {
            offer.setBackgroundResource(R.drawable.subscription_selected);
        }
    }

    public final void setNormalState() {
        TextView textViewDiscount = (TextView) this.findCachedView(R.id.textViewDiscount);
        if (textViewDiscount != null) {
            // INVISIBLE rather than GONE keeps the discount's space, so the tile does not change
            // size when it is toggled.
            textViewDiscount.setVisibility(View.INVISIBLE);
        }
        ((TextView) this.findCachedView(R.id.textViewUnit)).setTextColor(this.getResources().getColor(R.color.subscription_button_text));
        ((TextView) this.findCachedView(R.id.textViewPrice)).setTextColor(this.getResources().getColor(R.color.subscription_button_text));
        ((TextView) this.findCachedView(R.id.textViewValue)).setTextColor(this.getResources().getColor(R.color.subscription_button_text));
        LinearLayout offer = (LinearLayout) this.findCachedView(R.id.offer);
        if (offer != null) {
            offer.setBackgroundResource(R.drawable.subscription_default);
        }
    }

    public final void onTouchDown(MotionEvent event) {
        // A press only ever checks the tile; pressing an already checked tile leaves it checked,
        // as a radio button behaves.
        this.setChecked(true);
    }

    /**
     * This takes a MotionEvent, so it is a separate method, not an override of
     * View.performClick().
     */
    public final void performClick(MotionEvent event) {
        OnClickListener click = this.onClickListener;
        if (click != null) {
            click.onClick(this);
        }
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A missing id is cached as null, which get then reads as a miss, so findViewById runs
        // again on every later call for that id.
        View cached = (View) this.viewCache.get(id);
        View view;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cached;
        }

        return view;
    }

    public final class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            // Other actions such as MOVE and CANCEL neither check nor click, so a press cancelled
            // after DOWN leaves the tile checked.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    PresetValueButton.this.onTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    PresetValueButton.this.performClick(event);
            }

            if (PresetValueButton.this.touchListener != null) {
                OnTouchListener listener = PresetValueButton.this.touchListener;
                listener.onTouch(v, event);
            }

            // Every event is consumed, and the caller's listener's return value is ignored.
            return true;
        }
    }
}
