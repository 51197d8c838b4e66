/*
 * Centers a box with a fixed 394:221 aspect ratio horizontally on the page, taking its height and
 * vertical extent from the working rectangle.
 */
package app.render3;

import android.graphics.RectF;

public class PageFitter {
	public static RectF fitToPage(RectF pageSize, RectF workingSize) {
		final float aspectWidth = 394;
		final float aspectHeight = 221;

		final float pageHeight = workingSize.height();
		final float elementWidth = (aspectWidth * pageHeight) / aspectHeight;
		// For example, a page 1000 wide and a working height of 221 give an element width of 394
		// and a left offset of (1000-394)/2 = 303.
		final float fitDelta = (pageSize.width() - elementWidth) / 2;

		return new RectF(fitDelta, workingSize.top, elementWidth + fitDelta, workingSize.bottom);
	}
}
