/*
 * Text span that applies its typeface whenever text is measured or drawn. Any bold or italic that
 * the paint's previous typeface had, but the new one lacks, is faked on the paint.
 */
package app.fragment;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan2 extends MetricAffectingSpan {
    public final Typeface typeface;

    public TypefaceSpan2(final Typeface typeface) {
        this.typeface = typeface;
    }

    public final void applyTypeface(Paint paint) {

        final Typeface old = paint.getTypeface();
        int style = old != null ? old.getStyle() : 0;

        // For example, an old BOLD_ITALIC style with a NORMAL span typeface leaves both bits set,
        // so the paint gets fake bold and a -0.25 skew.
        final int fake = style & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint display) {
        applyTypeface(display);
    }

    @Override
    public void updateMeasureState(TextPaint display) {
        applyTypeface(display);
    }
}
