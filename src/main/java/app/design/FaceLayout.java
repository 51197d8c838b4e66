/*
 * Geometry and artwork for a drawn face: a head rectangle and, for each side, eye, pupil, shine
 * and bubble rectangles, plus one head, eye, pupil, shine and bubble image each, shared by both
 * sides. It also gives an animation and a separate head bounds rectangle.
 */
package app.design;

import agi.product.primitives.Animation;
import agi.product.primitives.Image;

import android.graphics.PointF;
import android.graphics.RectF;

public abstract interface FaceLayout
{
	public abstract RectF getLeftEyeRect();
	
	public abstract RectF getRightEyeRect();
	
	public abstract RectF getHeadRect();
	
	public abstract RectF getLeftPupilRect();
	
	public abstract RectF getRightPupilRect();
	
	public abstract RectF getLeftShineRect();
	
	public abstract RectF getRightShineRect();
	
	public abstract Image getHeadImage();
	
	public abstract Image getPupilImage();
	
	public abstract Image getEyeImage();
	
	public abstract Image getShineImage();
	
	public abstract RectF getLeftBubbleRect();
	
	public abstract RectF getRightBubbleRect();
	
	public abstract Image getBubbleImage();
	
	/**
	 * The left and right pupil bounds each combine a point with a radius that has its own getter
	 * below.
	 */
	public abstract PointF getLeftPupilBoundsPoint();
	
	public abstract PointF getRightPupilBoundsPoint();
	
	public abstract float getLeftPupilBoundsRadius();
	
	public abstract float getRightPupilBoundsRadius();
	
	public abstract Animation getAnimation();
	
	public abstract RectF getHeadBoundsRect();
}
