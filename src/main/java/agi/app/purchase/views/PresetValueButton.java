/*
 * A ConstraintLayout that shows one preset purchase option as a checkable button with discount,
 * unit, price and value texts over an offer background. Each constructor runs init, which inflates
 * the layout, binds the child views, copies the stored strings into them and installs the internal
 * TouchHandler; the attribute constructors first read default texts from XML. A touch-down checks
 * the button and a touch-up fires the stored click listener. Each state change notifies the toggle
 * listeners and then restyles the button as checked or normal. The text setters only store
 * strings, so updateTexts must run before a new text shows.
 */
package agi.app.purchase.views;

import agi.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.purchase.ui.ToggleView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PresetValueButton extends ConstraintLayout implements ToggleView {
    /**
     * The view fields stay null until findViews runs, and every method that styles or fills them
     * throws an uninitialized-property exception before that.
     */
    public TextView discountView;
    public TextView unitView;
    public TextView priceView;
    public TextView valueView;
    public ViewGroup offerView;
    /**
     * The four strings are null unless set by XML attributes or by the setters below.
     */
    public String discount;
    public String unit;
    public String price;
    public String value;
    /**
     * Starts false. init never applies a state, so the first look comes from the inflated layout
     * until the first real change.
     */
    public boolean checked;
    /**
     * Notified in insertion order. A listener added twice is called twice, and each remove takes
     * out one occurrence.
     */
    public final ArrayList<OnToggleListener> checkedListeners = new ArrayList<>();
    /**
     * Kept here instead of being registered with the view, so clicks reach it only through
     * dispatchClick on touch-up.
     */
    public View.OnClickListener clickListener;
    /**
     * Receives every touch event after the internal handler has acted on it.
     */
    public View.OnTouchListener touchListener;

    @Override
    public void removeOnToggleListener(ToggleView.OnToggleListener onCheckedChangeListener) {
        Intrinsics.checkNotNullParameter(onCheckedChangeListener, "onCheckedChangeListener");
        this.checkedListeners.remove(onCheckedChangeListener);
    }

    @Override
    public void addOnToggleListener(ToggleView.OnToggleListener onCheckedChangeListener) {
        Intrinsics.checkNotNullParameter(onCheckedChangeListener, "onCheckedChangeListener");
        this.checkedListeners.add(onCheckedChangeListener);
    }

    public final String getDiscount() {
        return this.discount;
    }

    public final View.OnTouchListener getOnTouchListener() {
        return this.touchListener;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Needs findViews to have run first. Call it again after the setters so that new strings
     * appear.
     */
    public final void updateTexts() {
        TextView textView = this.unitView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewUnit");
            throw null;
        }
        textView.setText(this.unit);
        textView = this.priceView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewPrice");
            throw null;
        }
        textView.setText(this.price);
        textView = this.valueView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewValue");
            throw null;
        }
        textView.setText(this.value);
        textView = this.discountView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewDiscount");
            throw null;
        }
        textView.setText(this.discount);
    }

    public final void findViews() {
        // Attaching to this view makes the inflated children searchable by the findViewById calls
        // below.
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_preset_button, this, true);
        this.getBackground();
        View findViewById = this.findViewById(R.id.textViewDiscount);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.textViewDiscount)");
        this.discountView = (TextView) findViewById;
        findViewById = this.findViewById(R.id.textViewUnit);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.textViewUnit)");
        this.unitView = (TextView) findViewById;
        findViewById = this.findViewById(R.id.textViewPrice);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.textViewPrice)");
        this.priceView = (TextView) findViewById;
        findViewById = this.findViewById(R.id.textViewValue);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.textViewValue)");
        this.valueView = (TextView) findViewById;
        findViewById = this.findViewById(R.id.offer);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.offer)");
        this.offerView = (ViewGroup) findViewById;
    }

    /**
     * Only ever sets the button to checked, so pressing a button that is already checked leaves it
     * checked. This differs from toggle.
     */
    public final void check() {
        this.setChecked(true);
    }

    /**
     * Does nothing when no click listener is stored, and passes this button as the clicked view.
     */
    public final void dispatchClick() {
        if (this.clickListener != null) {
            OnClickListener listener = this.clickListener;
            Intrinsics.checkNotNull(listener);

            listener.onClick(this);
        }

    }

    public final void readAttributes(AttributeSet attrs) {
        // Default style values of 0 mean that only the explicit XML attributes count. An absent
        // attribute yields a null string.
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.PresetValueButton, 0, 0);
        Intrinsics.checkNotNullExpressionValue(a, "context.obtainStyledAttr\u2026.PresetValueButton, 0, 0)");
        try {
            this.value = a.getString(R.styleable.PresetValueButton_defaultValueText);
            this.unit = a.getString(R.styleable.PresetValueButton_defaultUnitText);
            this.price = a.getString(R.styleable.PresetValueButton_defaultPriceText);
            this.discount = a.getString(R.styleable.PresetValueButton_defaultDiscountText);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle();
        }

    }

    public final void installTouchHandler() {
        // Calls super because this class's own setOnTouchListener only stores the listener and
        // would never install the handler.
        super.setOnTouchListener(new TouchHandler());
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again does nothing, so the listeners hear only real changes.
        if (this.checked != checked) {
            this.checked = checked;
            if (!this.checkedListeners.isEmpty()) {
                // The size is read once before the loop, so a listener added during a callback is
                // not called in this round.
                int n = this.checkedListeners.size();

                for (int i = 0; i < n; ++i) {
                    // The listeners run before the restyle, so they see the new isChecked value
                    // while the old look is still shown.
                    this.checkedListeners.get(i).onToggled(this, this.checked);
                }
            }

            if (this.checked) {
                this.setCheckedState();
            } else {
                this.setNormalState();
            }

        }
    }

    public final void setCheckedState() {
        TextView textView = this.discountView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewDiscount");
            throw null;
        }
        // The discount label appears only while the button is checked.
        textView.setVisibility(VISIBLE);
        textView = this.unitView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewUnit");
            throw null;
        }
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.subscription_button_text_unit_selected));
        textView = this.priceView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewPrice");
            throw null;
        }
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.subscription_button_text_price_selected));
        textView = this.valueView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewValue");
            throw null;
        }
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.subscription_button_text_value_selected));
        ViewGroup offer = this.offerView;
        if (offer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("offer");
            throw null;
        }
        offer.setBackgroundResource(R.drawable.subscription_selected);
    }

    public final void setDiscount(String discount) {
        this.discount = discount;
    }

    public final void setNormalState() {
        TextView textView = this.discountView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewDiscount");
            throw null;
        }
        // INVISIBLE, not GONE, keeps the label's space, so the button's size does not change when
        // it is toggled.
        textView.setVisibility(INVISIBLE);
        textView = this.unitView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewUnit");
            throw null;
        }
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.subscription_button_text_unit));
        textView = this.priceView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewPrice");
            throw null;
        }
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.subscription_button_text_price));
        textView = this.valueView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewValue");
            throw null;
        }
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.subscription_button_text_value));
        ViewGroup offer = this.offerView;
        if (offer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("offer");
            throw null;
        }
        offer.setBackgroundResource(R.drawable.subscription_default);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener clears the stored one, so touch-ups then fire nothing.
        this.clickListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // A null listener is rejected here and cannot be used to clear the stored one.
        Intrinsics.checkNotNullParameter(onTouchListener, "onTouchListener");
        this.touchListener = onTouchListener;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void init() {
        // The order matters. The views must be bound before updateTexts fills them, and the
        // handler is installed last.
        this.findViews();
        this.updateTexts();
        this.installTouchHandler();
    }

    public PresetValueButton(Context context) {
        // Without attributes all four texts stay null until the setters and updateTexts are
        // called.
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.init();
    }

    public PresetValueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        this.readAttributes(attrs);
        this.init();
    }

    public PresetValueButton(Context context, AttributeSet attrs, int defStyle) {
        // defStyle goes only to super. readAttributes still reads with zero defaults.
        super(context, attrs, defStyle);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        this.readAttributes(attrs);
        this.init();
    }

    @Override
    public void toggle() {
        // Flips the state through setChecked, so listeners and styling follow as they do for
        // check.
        this.setChecked(!this.checked);
    }

    // Checks the button on press, dispatches the click on release and forwards every event.
    public final class TouchHandler implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Intrinsics.checkNotNullParameter(v, "v");
            Intrinsics.checkNotNullParameter(event, "event");
            // Action 0 is ACTION_DOWN and action 1 is ACTION_UP. For a tap, down checks the
            // button, which notifies listeners if it was unchecked, and up fires the click. Move
            // and cancel events change nothing here.
            switch(event.getAction()) {
                case 0:
                    check();
                    break;
                case 1:
                    dispatchClick();
            }

            // Every event is forwarded, including those that were acted on above.
            if (touchListener != null) {
                OnTouchListener listener = touchListener;
                Intrinsics.checkNotNull(listener);
                listener.onTouch(v, event);
            }

            // Returning true consumes every event, so the forwarded listener's return value has no
            // effect.
            return true;
        }
    }
}
