/*
 * Turns a RectF into RelativeLayout params with its width and height truncated to int, placed by
 * left and top margins only.
 */
package app.layout;

import android.graphics.RectF;
import android.widget.RelativeLayout;

public class RectLayoutUtil {
  public static RelativeLayout.LayoutParams createLayoutParams(RectF rect) {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
    layoutParams.setMargins((int) rect.left, (int) rect.top, 0, 0);
    return layoutParams;
  }
}
