/*
 * A RelativeLayoutRenderer whose text-style hook goes straight to addSingleTextView. One
 * constructor passes a null listener, and the other forwards the listener it is given.
 */
package j.e.k.message;

import agi.product.text.LineInfo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import app.design.TextElement;

import app.draft.RelativeLayoutRenderer;

/**
 * Routes text-style rendering to addSingleTextView instead of the inherited styling path.
 */
public class MessageTextRenderer extends RelativeLayoutRenderer {

    /**
     * Passing null leaves this renderer without a listener.
     */
    public MessageTextRenderer(Context context, RelativeLayout parent) {
        super(context, parent, null);
    }

    @Override
    public void renderTextStyle(TextElement textElement, RectF bounds, String root, String assetPath, int id, float style, Matrix lineInfo, LineInfo[] transform) {
        // Every argument is passed through unchanged and in the same order.
        super.addSingleTextView(textElement, bounds, root, assetPath, id, style, lineInfo, transform);
    }

    public MessageTextRenderer(Context context, RelativeLayout parent, RelativeLayoutRenderer.RelativeLayoutListener listener) {
        super(context, parent, listener);
    }
}
