/*
 * Holds a view at a fixed Y-axis rotation and horizontal shift, then scales it horizontally.
 * interpolatedTime is ignored, so every frame builds the same matrix. The Camera and height come
 * from initialize, which must run first.
 */
package app.featured;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CardRotateAnimation extends Animation {
    public final float angle;
    public float translateX;
    public int height;
    public Camera camera;
    public float scaleX;

    public CardRotateAnimation(float angle, float translateX, float scaleX) {
        this.angle = angle;
        this.translateX = translateX;
        this.scaleX = scaleX;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {

        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        camera.save();
        camera.rotateY(angle);
        camera.translate(translateX, 0, 0);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the vertical center to the origin before the camera matrix, and back after it,
        // centers the perspective on half the view height; height 200 shifts by 100.
        matrix.preTranslate(0, -(height)/2);
        matrix.postTranslate(0, (height)/2);
        matrix.postScale(scaleX, 1);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        this.height = height;
    }

}
