/*
 * Adds an image to the dial's inside-right panel that spins about its own centre. Opening the card
 * restarts a decelerating spin from 0 to totalAngle over the image's duration and plays the sound.
 * Closing or detaching cancels the spin and stops the sound. The image's bitmap is taken from the
 * loaded map under the key "locomotion".
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import app.design.AnimatedImage;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class SpinningSprite extends DialGeometry {
   public final float centerX2;
   public final float centerY2;
   public final TexturedMesh mesh;
   public Interpolator interpolator;
   public final float durationMs;
   public long startTime;
   public final float totalAngle;

   public SpinningSprite(int first, int second, AnimatedImage image, RectF bounds, int left, int top, int right, int bottom, int width, int height) {
      super(first, second, left, top, right, bottom, width, height);
      // Scaled by 1000 into the milliseconds that applyRotation divides elapsed time by.
      this.durationMs = image.getAnimationDuration() * 1000.0F;
      this.totalAngle = image.getRotation();
      RectF normalized = toNormalizedRect(bounds);
      this.mesh = toQuad(normalized);
      // The negated centre of the rect, used to move the image's centre to the origin for
      // rotation.
      this.centerX2 = -normalized.left - normalized.width() / 2.0F;
      this.centerY2 = -normalized.bottom + normalized.height() / 2.0F;
   }

   // Draws the mesh rotated about its center, easing the angle while a spin is running.
   public final void applyRotation(GL10 gl) {
      gl.glPushMatrix();
      float angle = this.totalAngle;
      if (this.interpolator != null) {
         // Example: 500 ms into a 2000 ms spin gives progress 0.25. Once progress passes 1 the
         // spin ends and the image rests at totalAngle, which is also its angle before any spin
         // has run.
         float progress = (System.currentTimeMillis() - this.startTime) / this.durationMs;
         if (progress > 1.0F) {
            this.interpolator = null;
            this.startTime = 0L;
         } else {
            angle = this.interpolator.getInterpolation(progress) * this.totalAngle;
         }
      }

      gl.glTranslatef(-this.centerX2, -this.centerY2, 0.0F);
      gl.glRotatef(angle, 0.0F, 0.0F, 1.0F);
      gl.glTranslatef(this.centerX2, this.centerY2, 0.0F);
      this.mesh.draw(gl);
      gl.glPopMatrix();
   }

   @Override
   public void drawIocRight(GL10 gl) {
      super.drawIocRight(gl);
      this.applyRotation(gl);
   }

   @Override
   public void loadSprites(final Map<String, Bitmap> bitmaps, final DialListener listener) {
      super.loadSprites(bitmaps, new DialListener() {
         @Override
         public void onResult(boolean success) {
            if (success && bitmaps.containsKey("locomotion")) {
               // Removing the entry takes the bitmap out of the shared map, so later readers of
               // the map no longer see it.
               SpinningSprite.this.mesh.setBitmap(bitmaps.remove("locomotion"));
            }

            listener.onResult(success);
         }
      });
   }

   @Override
   public void onTiltBelow() {
      this.onDetach();
   }

   @Override
   public void onDetach() {
      this.interpolator = null;
      this.startTime = 0L;
      if (this.getCallback() != null) {
         this.getCallback().stop();
      }

   }

   @Override
   public void onTiltAbove() {
      this.startTime = System.currentTimeMillis();
      // Each opening restarts the spin from angle 0.
      this.interpolator = new DecelerateInterpolator(1.5F);
      if (this.getCallback() != null) {
         this.getCallback().play();
      }

   }
}
