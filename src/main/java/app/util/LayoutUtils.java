package app.util;

import app.design.TextElement;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Contains helper methods to deal with layout-related concerns.
 */
public class LayoutUtils {

    /**
     * Returns a gravity value for a text element.
     * 
     * @param te The text element.
     * @return Left, center, or right gravity depending on the anchor value for the TE.
     */
    public static int gravityForAnchor(TextElement te) {
        String anchor = te.getAnchor();
        // The comparison ignores case. A null anchor or any other value falls back to left.
        if ("middle".equalsIgnoreCase(anchor)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        else if ("end".equalsIgnoreCase(anchor)) {
            return Gravity.RIGHT;
        }
        else {
            return Gravity.LEFT;
        }
    }

    /**
     * Converts <b>dp</b> to <b>px</b>, scaling by the device's density dpi over 160.
     * 
     * @param dp The size in dp.
     * @param context The context.
     * @return The size in pixels.
     */
    public static int dpToPx(float dp, Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Example: 10dp at 240 dpi is 10 * 1.5 = 15px. Fractions are truncated, so 3dp at 240 dpi
        // gives 4.5, which becomes 4.
        return (int) (dp * (dpi / 160f));
    }

    /**
     * Returns a new RelativeLayout LayoutParams instance containing the dimensions in the
     * provided RectF.
     * 
     * @param rect The RectF bounding box metrics.
     * @return The params.
     */
    public static RelativeLayout.LayoutParams layoutParamsFor(RectF rect) {
        // Float bounds are truncated to int. Only the left and top margins are set, so the view is
        // placed from the parent's top-left corner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
        lp.setMargins((int) rect.left, (int) rect.top, 0, 0);
        return lp;
    }

    /**
     * Tiles a background drawable view both in the X and the Y axis.
     * 
     * @param view The background view to tile.
     */
    public static void setRepeatTiling(View view) {
        ((BitmapDrawable) view.getBackground()).setTileModeX(Shader.TileMode.REPEAT);
        ((BitmapDrawable) view.getBackground()).setTileModeY(Shader.TileMode.REPEAT);
    }
}
