/*
 * Draws a two-sided card with OpenGL ES 1.x, taking rotation and tilt from the dial and asking the
 * dial to draw each panel. Each frame positions the card from its rotation and flipProgress. While
 * ready, flipProgress counts down from 1 to 0 to slide the card in from an unprojected screen
 * point. While paused, it counts back up, easing rotation and tilt toward zero before calling the
 * listener's finish. The viewport saved in onSurfaceChanged feeds that unprojection.
 */
package app.render;

import android.opengl.GLU;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CardRenderer extends BaseRenderer {
   /**
    * Shared by every unprojectPoint call: 0-15 hold the inverse, 16-31 projection times model,
    * 32-35 the input point, 36-39 the result. Calls must therefore not overlap across threads.
    */
   public static final float[] scratch = new float[40];
   public float screenX;
   public float screenY;
   public float cardWidth;
   public float topOffset;
   public float lastAngle;
   /**
    * At 1 the card sits at its extra depth and its full slide offset; at 0 it has neither.
    */
   public float flipProgress = 1.0F;
   public final MatrixPair matrices = new MatrixPair();
   public final float[] boundsMin = new float[3];
   public final float[] boundsMax = new float[3];
   public float depth;
   public final int[] viewport = new int[4];
   public boolean flipped = false;
   public final float[] lightPosition = new float[]{2.0F, 2.0F, 2.0F, 1.0F};

   public CardRenderer(RotaryDial dial, float cardWidth, float topOffset, float depth) {
      super(dial);
      this.cardWidth = cardWidth;
      this.topOffset = topOffset;
      this.depth = depth;
   }

   // Unprojects the point on the near and far planes and interpolates it at the given depth.
   public final void computeScreenBounds(GL10 gl, float z) {
      this.matrices.loadAll(gl);
      unprojectPoint(this.cardWidth, (float)this.viewport[3] - this.topOffset, 0.0F, this.matrices.modelMatrix, 0, this.matrices.projectionMatrix, 0, this.viewport, 0, this.boundsMin, 0);
      unprojectPoint(this.cardWidth, (float)this.viewport[3] - this.topOffset, 1.0F, this.matrices.modelMatrix, 0, this.matrices.projectionMatrix, 0, this.viewport, 0, this.boundsMax, 0);
      // Window y counts from the bottom, hence height minus topOffset. When z lies halfway between
      // the near and far z, screenX lands halfway between their x values.
      this.screenX = this.boundsMin[0] + (this.boundsMax[0] - this.boundsMin[0]) * (z - this.boundsMin[2]) / (this.boundsMax[2] - this.boundsMin[2]);
      this.screenY = this.boundsMin[1] + (this.boundsMax[1] - this.boundsMin[1]) * (z - this.boundsMin[2]) / (this.boundsMax[2] - this.boundsMin[2]);
   }

   public final void drawCardBack(GL10 gl) {
      float rotation = this.dial.getRotation();
      // At rest, with no tilt and no rotation, the back and the inside-right panel are skipped.
      if (this.dial.getTilt() != 0.0F || rotation != 0.0F) {
         this.dial.drawIocRight(gl);
         gl.glPushMatrix();
         gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
         this.dial.drawBoc(gl);
         gl.glPopMatrix();
      }

   }

   public final void drawCardFace(GL10 gl) {
      float rotation = this.dial.getRotation();
      float tilt = this.dial.getTilt();
      gl.glPushMatrix();
      // Translating by -1, rotating, then translating back hinges the front about the edge at x =
      // -1.
      gl.glTranslatef(-1.0F, 0.0F, 0.0F);
      gl.glRotatef(-tilt, 0.0F, 1.0F, 0.0F);
      gl.glTranslatef(1.0F, 0.0F, 0.0F);
      if (rotation != 180.0F) {
         // Past 90 degrees of tilt the front faces away and is not drawn.
         if (tilt < 90.0F) {
            this.dial.drawFoc(gl);
         }

         // The inside-left panel is turned 180 degrees so it shows on the reverse side of the
         // front.
         gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
         this.dial.drawIocLeft(gl);
      }

      gl.glPopMatrix();
   }

   // Maps window coordinates back to object coordinates; returns 0 when the point cannot be unprojected.
   public static int unprojectPoint(float winX, float winY, float winZ, float[] model, int modelOffset, float[] projection, int projectionOffset, int[] view, int viewOffset, float[] out, int outOffset) {
      // Window to normalized device coordinates: with a viewport width of 1080, winX 540 maps to
      // 0, and winZ 0 maps to -1.
      scratch[32] = (winX - (float)view[viewOffset]) * 2.0F / (float)view[viewOffset + 2] - 1.0F;
      scratch[33] = (winY - (float)view[viewOffset + 1]) * 2.0F / (float)view[viewOffset + 3] - 1.0F;
      scratch[34] = winZ * 2.0F - 1.0F;
      scratch[35] = 1.0F;
      Matrix.multiplyMM(scratch, 16, projection, projectionOffset, model, modelOffset);
      Matrix.invertM(scratch, 0, scratch, 16);
      Matrix.multiplyMV(scratch, 36, scratch, 0, scratch, 32);
      // A zero w leaves out untouched.
      if (scratch[39] == 0.0D) {
         return 0;
      } else {
         out[outOffset] = scratch[36] / scratch[39];
         out[outOffset + 1] = scratch[37] / scratch[39];
         out[outOffset + 2] = scratch[38] / scratch[39];
         return 1;
      }
   }

   @Override
   public void onDrawFrame(GL10 gl) {
      float rotation = this.dial.getRotation();
      float tilt = this.dial.getTilt();
      if (tilt != this.lastAngle) {
         this.lastAngle = tilt;
         this.dial.getSprites()[0].reset();
      }

      // This renderer neither clears nor tests depth.
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
      gl.glLoadIdentity();
      gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, this.lightPosition, 0);
      // 0.011111111 is 1/90, so rotation 0 gives offsetX 0, 90 gives 1 and 180 gives 0 again; the
      // card shifts furthest right when half turned.
      float offsetX = -Math.abs(0.011111111F * rotation - 1.0F) + 1.0F;
      float z = this.depth * this.flipProgress + -5.0F + offsetX;
      gl.glTranslatef(offsetX, 0.0F, z);
      // Each frame takes 0.05 off, so the slide-in lasts about 20 frames, and the translation
      // shrinks as flipProgress falls.
      if (this.ready && this.flipProgress > 0.0F) {
         this.computeScreenBounds(gl, z);
         gl.glTranslatef(this.screenX / 2.0F * this.flipProgress, this.screenY / 2.0F * this.flipProgress, 0.0F);
         this.flipProgress -= 0.05F;
      }

      if (this.paused) {
         if (this.flipProgress < 1.0F) {
            this.computeScreenBounds(gl, z);
            gl.glTranslatef(this.screenX / 2.0F * this.flipProgress, this.screenY / 2.0F * this.flipProgress, 0.0F);
            // Scaling by 1 - flipProgress each frame shrinks rotation and tilt toward zero as
            // flipProgress climbs back to 1.
            this.dial.setRotation(this.dial.getRotation() * (1.0F - this.flipProgress));
            this.dial.setTilt(this.dial.getTilt() * (1.0F - this.flipProgress));
            this.flipProgress += 0.05F;
         } else {
            gl.glTranslatef(this.screenX / 2.0F, this.screenY / 2.0F, 0.0F);
            // The request hears that the card is back in place once per renderer, because flipped
            // is never cleared here.
            if (!this.flipped) {
               this.listener.finish();
               this.flipped = true;
            }
         }
      }

      gl.glRotatef(-rotation, 0.0F, 1.0F, 0.0F);
      // Draw order decides which panel ends up on top; at rotation 0 the face is drawn last.
      if (rotation == 0.0F) {
         this.drawCardBack(gl);
         this.drawCardFace(gl);
      } else {
         this.drawCardFace(gl);
         this.drawCardBack(gl);
      }

   }

   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
      gl.glViewport(0, 0, width, height);
      this.viewport[0] = 0;
      this.viewport[1] = 0;
      this.viewport[2] = width;
      this.viewport[3] = height;
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
      GLU.gluPerspective(gl, 45.0F, (float)width / (float)height, 0.1F, 100.0F);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // Clears to fully transparent black, and blending by source alpha lets transparent texture
      // areas show what was drawn before.
      gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      gl.glEnable(GL10.GL_NORMALIZE);
      gl.glShadeModel(GL10.GL_SMOOTH);
      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      QuadMesh[] sprites = this.dial.getSprites();
      int count = sprites.length;

      for(int index = 0; index < count; ++index) {
         sprites[index].init(gl);
      }

   }
}
