/*
 * Static helpers that scale rectangles and matrices by a uniform factor.
 */
package app.render3;

import android.graphics.Matrix;
import android.graphics.RectF;

public class GeometryUtils {
	public static float computeScale(RectF originalSize, RectF boundedBy) {
		float scale;
		// The ratio uses the shorter side of originalSize. For example, a 200x100 original against
		// a bound 50 high gives 100/50 = 2.
		if (originalSize.width() > originalSize.height()) {
			scale = originalSize.height() / boundedBy.height();
		} else {
			scale = originalSize.width() / boundedBy.width();
		}
		return scale;
	}

	public static Matrix scaleMatrix(Matrix mat, float scale) {
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scale, scale);
		// postConcat applies the scale after mat's existing transform and modifies mat itself,
		// which is then returned.
		mat.postConcat(scaleMatrix);
		return mat;
	}

	public static RectF scaleRect(RectF bounds, float scale) {
		return new RectF(
			bounds.left * scale,
			bounds.top * scale,
			bounds.right * scale,
			bounds.bottom * scale);
	}
}
