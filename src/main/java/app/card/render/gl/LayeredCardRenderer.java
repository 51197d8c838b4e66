/*
 * Draws a card in OpenGL ES 2 as separate layers, each a LayerDrawable that renders with the
 * model-view matrix kept in a MatrixStack. onSurfaceCreated loads every layer once the context
 * exists, and onSurfaceChanged sets the viewport and projection and passes the projection to every
 * layer. onDrawFrame rebuilds the model-view each frame from the dial's rotation and tilt and from
 * flipProgress. flipProgress moves by 0.05 a frame: down toward 0 while ready is set, and back up
 * toward 1 while paused is set. The first paused frame that finds it at 1 calls listener.finish,
 * once.
 */
package app.card.render.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.render.BaseRenderer;
import app.render.CardRenderer;
import app.render.MatrixStack;
import app.render.gl.CardLayers;
import app.render.gl.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL ES 2 renderer for cards with glitter or foil: the same opening, turning and slide in
 * and out as CardRenderer, drawn with the shader layers of CardLayers, glitter flakes over the
 * front.
 */
public class LayeredCardRenderer extends BaseRenderer {
   public final CardLayers layers;
   /**
    * draw passes this stack's backing array and offset, so each layer renders with whatever matrix
    * is on top at that moment.
    */
   public final MatrixStack modelView = new MatrixStack();
   public final float[] projection = new float[16];
   /**
    * Only width and height are set, in onSurfaceChanged; x and y stay 0, matching the glViewport
    * call.
    */
   public final int[] viewport = new int[4];
   /**
    * Scratch outputs of computeScreenBounds: the points unprojected at window depth 0 and at depth
    * 1.
    */
   public final float[] boundsMin = new float[3];
   public final float[] boundsMax = new float[3];
   /**
    * Set by computeScreenBounds; onDrawFrame shifts the card by half of each, scaled by
    * flipProgress.
    */
   public float screenX;
   public float screenY;
   public float cardWidth;
   public float topOffset;
   public float depth;
   /**
    * At 1, z includes the full depth and the card is shifted by half of screenX and screenY; at 0,
    * both shifts vanish. Steps of 0.05 take about 20 frames between the ends.
    */
   public float flipProgress = 1.0F;
   /**
    * Set right after listener.finish, so finish runs only once.
    */
   public boolean flipped = false;

   public LayeredCardRenderer(CardLayers layers, float cardWidth, float topOffset, float depth) {
      super(layers);
      this.layers = layers;
      this.cardWidth = cardWidth;
      this.topOffset = topOffset;
      this.depth = depth;
   }

   /**
    * True: CardDisplayView gives this renderer the ES 2 context and the depth-probing chooser.
    */
   @Override
   public boolean isPaused() {
      return true;
   }

   /**
    * A new list on each call: the shader layers plus the mesh when there is one, so load and
    * setTransform reach the mesh too.
    */
   public final List<LayerDrawable> drawables() {
      List<LayerDrawable> drawables = new ArrayList<>(this.layers.layers);
      if (this.layers.hasMesh()) {
         drawables.add(this.layers.getMesh());
      }
      return drawables;
   }

   public final void draw(LayerDrawable layer) {
      layer.render(this.modelView.data, this.modelView.offset);
   }

   /**
    * Same as CardRenderer.computeScreenBounds, with the tracked model-view matrix.
    */
   public final void computeScreenBounds(float z) {
      // copyTo takes a snapshot of the top matrix, because unprojectPoint takes a plain 16-float
      // array.
      float[] model = new float[16];
      this.modelView.copyTo(model, 0);
      // GL window y counts from the bottom, so a point topOffset below the top edge has y equal to
      // height minus topOffset.
      float winY = (float) this.viewport[3] - this.topOffset;
      CardRenderer.unprojectPoint(this.cardWidth, winY, 0.0F, model, 0, this.projection, 0, this.viewport, 0, this.boundsMin, 0);
      CardRenderer.unprojectPoint(this.cardWidth, winY, 1.0F, model, 0, this.projection, 0, this.viewport, 0, this.boundsMax, 0);
      // Finds how far along the ray from the near point to the far point the depth z lies. With
      // min z -1, max z -11 and z -3, fraction is 0.2, so screenX lies a fifth of the way from min
      // x to max x.
      float fraction = (z - this.boundsMin[2]) / (this.boundsMax[2] - this.boundsMin[2]);
      this.screenX = this.boundsMin[0] + (this.boundsMax[0] - this.boundsMin[0]) * fraction;
      this.screenY = this.boundsMin[1] + (this.boundsMax[1] - this.boundsMin[1]) * fraction;
   }

   public final void drawCardBack() {
      // With both angles at 0, only drawCardFace draws anything.
      if (this.dial.getTilt() != 0.0F || this.dial.getRotation() != 0.0F) {
         this.draw(this.layers.getIocRight());
         // push and pop limit the 180 degree turn to getBoc's layer; getIocRight's layer is drawn
         // unturned.
         this.modelView.push();
         this.modelView.rotate(180.0F, 0.0F, 1.0F, 0.0F);
         this.draw(this.layers.getBoc());
         this.modelView.pop();
      }
   }

   public final void drawCardFace() {
      float tilt = this.dial.getTilt();
      this.modelView.push();
      // Turns the front about its left edge, x = -1.
      this.modelView.translate(-1.0F, 0.0F, 0.0F);
      this.modelView.rotate(-tilt, 0.0F, 1.0F, 0.0F);
      this.modelView.translate(1.0F, 0.0F, 0.0F);
      // At rotation 180 the whole face is skipped, inside left included.
      if (this.dial.getRotation() != 180.0F) {
         // The front layers and mesh are drawn only while the tilt is under 90 degrees; past that,
         // only the reverse layer below is drawn.
         if (tilt < 90.0F) {
            this.draw(this.layers.getFoc());
            if (this.layers.hasMesh()) {
               this.draw(this.layers.getMesh());
            }
         }
         // Turns the matrix 180 degrees so getIocLeft's layer faces away from the front.
         this.modelView.rotate(180.0F, 0.0F, 1.0F, 0.0F);
         this.draw(this.layers.getIocLeft());
      }
      this.modelView.pop();
   }

   @Override
   public void onDrawFrame(GL10 unused) {
      float rotation = this.dial.getRotation();
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      this.modelView.loadIdentity();
      // offsetX is 0 at rotation 0 and 180 and peaks at 1 at rotation 90; for rotation 45 it is 1
      // - |0.5 - 1| = 0.5.
      float offsetX = -Math.abs(rotation / 90.0F - 1.0F) + 1.0F;
      // With depth 3, flipProgress 1 and rotation 0, z is -2; at rotation 90 the same card sits
      // one unit nearer, at -1.
      float z = this.depth * this.flipProgress - 5.0F + offsetX;
      this.modelView.translate(offsetX, 0.0F, z);
      if (this.ready && this.flipProgress > 0.0F) {
         this.computeScreenBounds(z);
         this.modelView.translate(this.screenX / 2.0F * this.flipProgress, this.screenY / 2.0F * this.flipProgress, 0.0F);
         // There is no lower clamp: the last step can leave flipProgress just below 0, which the
         // test above then stops.
         this.flipProgress -= 0.05F;
      }

      if (this.paused) {
         if (this.flipProgress < 1.0F) {
            this.computeScreenBounds(z);
            this.modelView.translate(this.screenX / 2.0F * this.flipProgress, this.screenY / 2.0F * this.flipProgress, 0.0F);
            // Scales the dial's angles by 1 - flipProgress each frame, so they shrink toward 0 as
            // the card slides out. rotation was read at the top of the frame, so the new angles
            // show from the next frame.
            this.dial.setRotation(this.dial.getRotation() * (1.0F - this.flipProgress));
            this.dial.setTilt(this.dial.getTilt() * (1.0F - this.flipProgress));
            this.flipProgress += 0.05F;
         } else {
            // Holds the card at the full half-bounds offset once the slide back is complete.
            this.modelView.translate(this.screenX / 2.0F, this.screenY / 2.0F, 0.0F);
            if (!this.flipped) {
               this.listener.finish();
               this.flipped = true;
            }
         }
      }

      this.modelView.rotate(-rotation, 0.0F, 1.0F, 0.0F);
      // As in CardRenderer, the side drawn last is on top.
      if (rotation == 0.0F) {
         this.drawCardBack();
         this.drawCardFace();
      } else {
         this.drawCardFace();
         this.drawCardBack();
      }
   }

   @Override
   public void onSurfaceChanged(GL10 unused, int width, int height) {
      GLES20.glViewport(0, 0, width, height);
      this.viewport[2] = width;
      this.viewport[3] = height;
      // The same 45 degree view, near 0.1 and far 100, as CardRenderer.
      Matrix.perspectiveM(this.projection, 0, 45.0F, (float) width / (float) height, 0.1F, 100.0F);
      for (LayerDrawable layer : this.drawables()) {
         // A resize reaches the layers only through this loop.
         layer.setTransform(this.projection);
      }
   }

   @Override
   public void onSurfaceCreated(GL10 unused, EGLConfig config) {
      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      GLES20.glEnable(GLES20.GL_BLEND);
      // Standard alpha blending, so layers with transparency show what was drawn before them,
      // which makes draw order matter.
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      // Faces turned away are not drawn, as in the ES 1 renderer.
      GLES20.glFrontFace(GLES20.GL_CCW);
      GLES20.glEnable(GLES20.GL_CULL_FACE);
      GLES20.glCullFace(GLES20.GL_BACK);
      // Textures and programs need a live context, so the layers load here.
      for (LayerDrawable layer : this.drawables()) {
         layer.load();
      }
   }
}
