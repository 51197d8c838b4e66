package app.widget.carousel;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * This creates a new 3D matrix rotation animation with the given offset.
 *
 * The rotation is around the y axis. The starting and ending angle of the
 * rotation are given by fromAngle and toAngle.
 * 'offset' is the shift of the view along the x axis.
 */
public class CarouselFlipAnimation extends Animation {
    /**
     * Angle and offset are interpolated linearly. Example: 0 to 30 degrees at time 0.5 gives 15.
     */
    public final float fromAngle;
    public final float toAngle;
    public float fromOffset;
    public float toOffset;

    public Camera camera;
    public int height;

    //
    // Constructor
    //

    public CarouselFlipAnimation(float fromAngle, float toAngle, float fromOffset, float toOffset) {
        this.fromAngle = fromAngle;
        this.toAngle = toAngle;
        this.fromOffset = fromOffset;
        this.toOffset = toOffset;
    }

    //
    // Animation
    //

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Camera and height are set here, so applyTransformation depends on initialize having run
        // first.
        camera = new Camera();
        this.height = height;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // lerp angle and offset
        float angle = (toAngle - fromAngle) * interpolatedTime + fromAngle;
        float offset = (toOffset - fromOffset) * interpolatedTime + fromOffset;

        Camera camera = this.camera;
        Matrix drawMatrix = t.getMatrix();
        camera.save();
        camera.rotateY(angle);
        camera.translate(offset, 0.0f, 0.0f);
        camera.getMatrix(drawMatrix);
        camera.restore();
        // Move the view center to 0,0.
        drawMatrix.preTranslate(0.0f, -height/2);

        // Move the view post-rendering to move it back to its position.
        drawMatrix.postTranslate(0.0f, height/2);
    }
}
