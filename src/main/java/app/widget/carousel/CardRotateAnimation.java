package app.widget.carousel;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * This creates a new 3D matrix rotation animation with the given scale.
 *
 * The rotation is around the y axis by the fixed angle.
 * 'offset' is the shift of the view along the x axis.
 * 'scale' is applied horizontally after the rotation.
 */
public class CardRotateAnimation extends Animation {
    /**
     * The same transform is applied every frame, since interpolatedTime is not used.
     */
    public final float angle;
    public float offset;

    public Camera camera;
    public int height;

    public float scale = 1.0f;

    //
    // Constructor
    //

    public CardRotateAnimation(float angle, float offset, float scale) {
        this.angle = angle;
        this.offset = offset;
        this.scale = scale;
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

        // Scales horizontally about x = 0 after the rotation and recentring. Example: scale 0.8
        // makes a 200px-wide projection 160px wide.
        drawMatrix.postScale( scale, 1 );
    }
}
