/*
 * Converts a float rectangle into RelativeLayout params that take its width and height and use its
 * left and top as margins, with each value truncated to an int.
 */
package app.render3;

import android.graphics.RectF;
import android.widget.RelativeLayout;

public class LayoutParamsFactory {
	public static RelativeLayout.LayoutParams createLayoutParams(RectF deviceBounds) {
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) deviceBounds.width(), (int) deviceBounds.height());
		layoutParams.setMargins((int) deviceBounds.left, (int) deviceBounds.top, 0, 0);
		return layoutParams;
	}
}
