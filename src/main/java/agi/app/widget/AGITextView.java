/*
 * Routes text, line spacing and layout through a FontTextHelper so the helper can change the text
 * and react to size changes. Every constructor chains to the three-argument form, which reads the
 * XML attributes once. After that, every setText passes through applyToText, and every layout pass
 * reaches the helper after the superclass has done its own.
 */
package agi.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.birthday.FontTextHelper;

/**
 * A TextView that takes the app's font attributes (AGIWidget: fontFamily, capitalize,
 * forceSingleLine, shrinkTextToFit) through FontTextHelper.
 */
public class AGITextView extends AppCompatTextView {

    public FontTextHelper fontHelper;

    public AGITextView(Context context) {
        this(context, null);
    }

    public AGITextView(Context context, AttributeSet attrs) {
        // The one- and two-argument constructors use the platform's default text view style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AGITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getFontHelper().applyAttributes(attrs);
    }

    /**
     * The superclass constructor sets the text before this class's fields exist, so the helper is
     * made on first use.
     */
    public final FontTextHelper getFontHelper() {
        if (fontHelper == null) {
            fontHelper = new FontTextHelper(this);
        }
        return fontHelper;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The view holds whatever applyToText returns, not the text the caller passed.
        super.setText(getFontHelper().applyToText(text), type);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Called after super, so the helper sees the spacing the view now uses.
        getFontHelper().setLineSpacing(add, mult);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After super.onLayout, so the helper works with the final bounds.
        getFontHelper().onLayout(changed, left, top, right, bottom);
    }
}
