/*
 * Adds font, capitalization, single-line and shrink-to-fit behavior to one TextView, which it
 * changes directly. applyAttributes reads the view's XML attributes once, routes them through the
 * setters, then re-parses the current text as HTML. applyToText swaps TypefaceSpans for spans
 * backed by typefaces from the FontLoader and can flatten newlines. onLayout has to be forwarded
 * from the view's layout pass for shrinkTextToFit and the stored line spacing to take effect.
 */
package app.birthday;

import agi.app.R;

import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.fragment.FontLoader;
import app.fragment.TypefaceSpan2;

import java.util.Arrays;

/**
 * Helper component to add font support to a TextView.
 */
public class FontTextHelper {

    public final FontLoader fontLoader;
    public final TextView textView;

    public boolean capitalize  = false;
    public boolean forceSingleLine  = false;
    public boolean shrinkTextToFit  = false;

    public float lineSpacingMultiplier  = 1.0f;
    public float lineSpacingExtra  = 0.0f;
    /**
     * Set by the first applyAttributes call, so later calls do nothing, even with different
     * attributes.
     */
    public boolean initialized;

    public FontTextHelper(TextView textView) {
        this.textView = textView;
        AssetManager assets = this.textView.getContext().getAssets();
        this.fontLoader = new FontLoader(assets);
    }

    public void applyAttributes(AttributeSet attrs) {
        if (initialized) {
            return;
        }
        initialized = true;

        // Read any attributes supported by this helper.
        TypedArray a = textView.getContext().obtainStyledAttributes(attrs,
                R.styleable.AGIWidget, 0, 0);
        // Based on the set attributes, configure the text.
        if (a.hasValue(R.styleable.AGIWidget_fontFamily)) {
            // Applied only when the attribute is present, so a typeface set elsewhere stays when
            // the XML gives no family.
            setFontFamily(a.getString(R.styleable.AGIWidget_fontFamily));
        }
        // These three are applied even when absent, with false as the default; setCapitalize and
        // setShrinkTextToFit return early when the value is unchanged.
        setCapitalize(a.getBoolean(R.styleable.AGIWidget_capitalize, false));
        setForceSingleLine(a.getBoolean(R.styleable.AGIWidget_forceSingleLine, false));
        setShrinkTextToFit(a.getBoolean(R.styleable.AGIWidget_shrinkTextToFit, false));

        a.recycle();

        String contentAsHTML = textView.getText().toString();
        SpannableString display = new SpannableString(contentAsHTML);
        textView.setText(display);
        contentAsHTML = textView.getText().toString();    // Read back CharSequence as HTML
        // Html.fromHtml treats plain newlines as whitespace, so each one becomes a break tag
        // first; for example "A\nB" becomes "A<br/>B" and still renders on two lines.
        contentAsHTML = contentAsHTML.replace("\n","<br/>");
        Spanned htmlSpan = Html.fromHtml(contentAsHTML);
        textView.setText(htmlSpan);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only on a changed layout with shrinking enabled; other layout passes keep whatever
        // size the paint already has.
        if (changed && shrinkTextToFit) {
            String text = textView.getText().toString();
            TextPaint paint = textView.getPaint();

            int targetWidth = right - left - textView.getCompoundPaddingLeft()
                    - textView.getCompoundPaddingRight();
            float textWidth = paint.measureText(text);
            float textSize = paint.getTextSize();
            // Steps the paint size down by 2 until the measured text fits or the size is 2 or
            // less; a size of 30 that measures too wide is retried at 28, then 26, and so on.
            while (textWidth > targetWidth && textSize > 2.0f) {
                paint.setTextSize(textSize -= 2.0f);
                textWidth = paint.measureText(text);
            }

            // setLineSpacing only records its values, so this is where they reach the view.
            textView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
        }
    }

    public CharSequence applyToText(CharSequence text) {

        if (TextUtils.isEmpty(text)) {
            return text;
        }

        Spannable spanText;
        if (text instanceof Spannable) {
            // A Spannable argument is edited in place, so the caller's object gets the replaced
            // spans.
            spanText = (Spannable) text;
        } else {
            spanText = new SpannableString(text);
            text = spanText;
        }

        replaceTypefaceSpans(spanText);

        if (forceSingleLine) {
            // TextUtils.replace returns a new CharSequence with each newline turned into a space.
            return TextUtils.replace(text, new String[]{"\n"}, new CharSequence[]{" "});
        } else {
            return text;
        }
    }

    /**
     * Replace existing instances of TypefaceSpan with our compatibility version.
     */
    public final void replaceTypefaceSpans(Spannable text) {
        int length = text.length();
        // The spans are collected into an array before the loop, so adding the new spans does not
        // change the set being walked.
        TypefaceSpan[] spans = text.getSpans(0, length, TypefaceSpan.class);
        for (TypefaceSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            // The replacement covers the same start and end but always uses
            // SPAN_EXCLUSIVE_EXCLUSIVE, not the original span's flags.
            text.setSpan(toCompatSpan(span), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setLineSpacing(float add, float mult) {
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
    }

    public void setCapitalize(boolean capitalize) {
        if (this.capitalize == capitalize) {
            return;
        }
        this.capitalize = capitalize;

        InputFilter[] filters = textView.getFilters();
        boolean containsAllCaps = false;
        for (InputFilter inputFilter : filters) {
            if (inputFilter instanceof InputFilter.AllCaps) {
                containsAllCaps = true;
                break;
            }
        }
        // When turning on and no AllCaps filter exists, one is appended and the existing filters
        // stay in place.
        if (this.capitalize && !containsAllCaps) {
            filters = Arrays.copyOf(filters, filters.length + 1);
            filters[filters.length - 1] = new InputFilter.AllCaps();
            textView.setFilters(filters);
        } else if (!this.capitalize && containsAllCaps) {
            // When turning off, every filter except the AllCaps one is copied into an array one
            // slot shorter.
            InputFilter[] newFilters = new InputFilter[filters.length - 1];
            int index = 0;
            for (InputFilter inputFilter : filters) {
                if (!(inputFilter instanceof InputFilter.AllCaps)) {
                    newFilters[index++] = inputFilter;
                }
            }
            textView.setFilters(newFilters);
        }
    }

    public void setForceSingleLine(boolean forceLine) {
        this.forceSingleLine = forceLine;
    }

    public void setShrinkTextToFit(boolean shrinkTextToFit) {
        if (this.shrinkTextToFit == shrinkTextToFit) {
            return;
        }

        this.shrinkTextToFit = shrinkTextToFit;
        if (this.shrinkTextToFit) {
            // Shrinking needs the text on one line with no ellipsis so onLayout can measure it as
            // a single run; turning shrinking off does not restore these view settings.
            textView.setSingleLine(true);
            textView.setEllipsize(null);
        }
    }

    /**
     * Creates a span that applies the loaded typeface for the span's family.
     */
    public final TypefaceSpan2 toCompatSpan(TypefaceSpan span) {
        Typeface typeface = fontLoader.getTypeface(span.getFamily());
        return new TypefaceSpan2(typeface);
    }

    public final void setFontFamily(String memberFont) {
        // A null family is ignored, leaving the view's current typeface.
        if (memberFont != null) {
            Typeface typeface = fontLoader.getTypeface(memberFont);
            textView.setTypeface(typeface);
        }
    }
}
