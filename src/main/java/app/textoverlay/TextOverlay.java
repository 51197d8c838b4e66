package app.textoverlay;

import agi.product.text.LineInfo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import app.design.TextElement;
import app.draft.RelativeLayoutRenderer;

/**
 * Renderer variant whose text is always plain: isStyled() reports false and single text views are
 * sent to the plain path.
 */
public class TextOverlay extends RelativeLayoutRenderer {

    /**
     * Calls super constructor.
     */
    public TextOverlay(Context context, RelativeLayout layout, RelativeLayoutRenderer.RelativeLayoutListener listener) {
        super(context, layout, listener);

    }


    @Override
    public void addSingleTextView(final TextElement text, RectF mMeasureRect, String fontPathAppend, String message,
                                  int hexColor, float fontSize, final Matrix textMatrix, LineInfo[] mLineInfo) {
        // Passes every argument unchanged to the base class's single text view builder, which
        // this class keeps plain (isStyled is false).
        super.addSingleTextView(text, mMeasureRect, fontPathAppend, message, hexColor, fontSize, textMatrix, mLineInfo);
    }

    @Override
    public boolean isStyled() {
        return false;
    }
}
