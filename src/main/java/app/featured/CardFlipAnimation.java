/*
 * Animates a view turning about its vertical axis while sliding sideways. Each frame blends an
 * angle and a horizontal shift, builds a 3D Camera matrix from them and scales the result
 * horizontally. initialize must run before applyTransformation, because it creates the Camera and
 * records the height used to center the perspective.
 */
package app.featured;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CardFlipAnimation extends Animation {
    public final float startAngle;
    public final float endAngle;
    public float startX;
    public float endX;
    public int height;
    public Camera camera;
    public float scaleX;

    public CardFlipAnimation(float startAngle, float endAngle, float startX, float endX, float scaleX) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.startX = startX;
        this.endX = endX;
        this.scaleX = scaleX;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend by interpolated time: 0 to 90 degrees at time 0.5 gives 45, and startX 0 to
        // endX 100 gives a push of 50.
        float angle = startAngle + (endAngle - startAngle) * interpolatedTime;
        float push = startX + (endX - startX)*interpolatedTime;

        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore leave the shared Camera unchanged between frames, so rotations do not
        // pile up.
        camera.save();
        camera.rotateY(angle);
        camera.translate(push, 0, 0);
        camera.getMatrix(matrix);
        camera.restore();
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
