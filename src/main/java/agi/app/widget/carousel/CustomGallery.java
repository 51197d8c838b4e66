/*
 * Tilts each child of a Gallery around the Z axis by an angle that grows with the horizontal
 * distance between the child's center and the center of the gallery's padded content area, using
 * static child transformations. coverflowCenter is only computed in onSizeChanged, so until the
 * first size change every child is measured against 0. Flings are swallowed, and while
 * scrollLocked is set, touches and scrolls are consumed without moving the gallery. Each unlocked
 * scroll raises maxSelectedPosition to the furthest item reached, folded to a card index when the
 * adapter is a ProductCarouselAdapter.
 */
package agi.app.widget.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import app.widget.carousel.ProductCarouselAdapter;

/**
 * Gallery that tilts its off-center children around the Z axis.
 */
public class CustomGallery extends Gallery
{
    public Camera mCamera = new Camera();
    /**
     * Upper bound, in degrees, for the tilt in either direction.
     */
    public int maxRotationAngle = 10;
    /**
     * Horizontal pixel position that counts as untilted; set from getCenterOfCoverflow on each
     * size change.
     */
    public int coverflowCenter;
    /**
     * Highest selected position seen while scrolling; callers reset it through
     * setMaxSelectedPosition.
     */
    public int maxSelectedPosition;
    public boolean scrollLocked = false;
    public OnSizeChangedListener sizeChangedListener = null;
    public boolean initialized = false;
    
    public CustomGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Static child transformations are turned on, so getChildStaticTransformation below takes
        // effect.
        this.setStaticTransformationsEnabled(true);
    }

    public CustomGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public CustomGallery(Context context)
    {
        super(context);
        this.setStaticTransformationsEnabled(true);
    }

    @Override
    public boolean getChildStaticTransformation(View child, Transformation t)
    {
        final int childCenter = getChildCenter(child);
        final int childWidth = child.getWidth();
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        if (childCenter == coverflowCenter)
        {
            this.transformImageBitmap(child, t, 0);
        }
        else
        {
            // Rotation grows with the distance from the center, capped at maxRotationAngle.
            int rotation = (int) ((float) (coverflowCenter - childCenter) / childWidth * maxRotationAngle);

            if (Math.abs(rotation) > maxRotationAngle)
            {
                rotation = (rotation < 0) ? -maxRotationAngle : maxRotationAngle;
            }

            this.transformImageBitmap(child, t, rotation);
        }

        return true;
    }

    public final void transformImageBitmap(View child, Transformation t, int rotationAngle)
    {
        // The shared camera is saved here and restored at the end so no translation or rotation
        // carries over to the next child.
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;

        mCamera.translate(0.0f, 0.0f, 100.0f);

        mCamera.rotateZ(rotationAngle);

        mCamera.getMatrix(imageMatrix);
        // The pre- and post-translations by half the layout width and height make the rotation
        // pivot at the child's center instead of its top-left corner; the halves are integer, so a
        // 301-pixel width pivots at 150.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        mCamera.restore();
    }

    public static int getChildCenter(View child)
    {
        // Left edge plus half the width, in the parent's coordinates, the same space
        // coverflowCenter uses.
        return child.getLeft() + (child.getWidth() / 2);
    }

    /**
     * Flings are swallowed; the gallery only moves by scrolling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	// Reporting the fling as handled without calling the superclass means no fling momentum is
    	// applied.
    	return true;
    }

    public boolean isInteractive()
    {
        return !scrollLocked;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean ret;

        if (!scrollLocked)
        {
            ret = super.onScroll(e1, e2, distanceX, distanceY);
            // Positions from a ProductCarouselAdapter are folded to a card index first, so the
            // maximum counts cards rather than raw adapter positions.
            maxSelectedPosition = Math.max(maxSelectedPosition, getActualSelectedItemPosition());
        }
        else
        {
            // While locked the scroll is reported as handled, so the gallery doesn't move.
            ret = true;
        }

        return ret;
    }

    public int getMaxSelectedPosition()
    {
        return this.maxSelectedPosition;
    }

    public void setMaxSelectedPosition(int maxSelectedPosition)
    {
        this.maxSelectedPosition = maxSelectedPosition;
    }

    /**
     * Touches are consumed without effect while scrolling is locked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if (!scrollLocked)
        {
            return super.onTouchEvent(e);
        }
        else
        {
            return true;
        }
    }

    private int getActualSelectedItemPosition()
    {
        int selectedPosition = this.getSelectedItemPosition();
        if (this.getAdapter() instanceof ProductCarouselAdapter)
        {
            // Example: with 5 cards, adapter position 12 maps to card 2.
            selectedPosition = selectedPosition % ((ProductCarouselAdapter)this.getAdapter()).getCardCount();
        }
        return selectedPosition;
    }

    private int getCenterOfCoverflow()
    {
        // Example: width 1080 with left padding 40 and right padding 20 gives 1020 / 2 + 40 = 550.
        return (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2 + this.getPaddingLeft();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The center is refreshed before the listener runs, so a listener reading coverflowCenter
        // already sees the new size.
        this.coverflowCenter = this.getCenterOfCoverflow();

        if (this.sizeChangedListener != null)
        {
            this.sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener changeListener)
    {
        this.sizeChangedListener = changeListener;
    }

    public interface OnSizeChangedListener
    {
        public void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
}
