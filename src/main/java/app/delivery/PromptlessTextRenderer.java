package app.delivery;

import agi.product.text.LineInfo;

import app.design.TextElement;
import app.draft.RelativeLayoutRenderer;
import app.draft.RelativeLayoutRenderer.RelativeLayoutListener;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * Default ECard text renderer that disables default field prompts.
 *
 */
public class PromptlessTextRenderer extends RelativeLayoutRenderer {
    public PromptlessTextRenderer(Context context, RelativeLayout layout, RelativeLayoutListener listener) {
        super(context, layout, listener);
    }

    /**
     * Empty text and text equal to the element's prompt are dropped, so prompt placeholders never
     * render. Anything else goes to the parent unchanged.
     */
    @Override
    public void renderTextStyle(TextElement element, RectF rect, String text,
                                String fieldType, int orientation, float width,
                                Matrix matrix, LineInfo[] lines) {
        if (text == null || "".equals(text)) {
            // Text elements with no default value should be ignored entirely
            return;
        } else if (text.equals(element.getPrompt())) {
            // Text elements with a default value that matches the prompt
            // are not rendered either.
            return;
        }

        super.renderTextStyle(element, rect, text, fieldType, orientation, width, matrix, lines);
    }

    /**
     * Borders are never drawn, whatever the text or line count.
     */
    @Override
    public boolean showsBorder(String text, int lines) {
        return false;
    }

    /**
     * Photo prompts are always off for this renderer.
     */
    @Override
    public boolean isPhotoPromptEnabled() {
        return false;
    }
}
