/*
 * Holds a model-view and a projection array and passes each, after setting the matching matrix
 * mode, to GlExtensions.loadMatrixArray; CardRenderer reads both right after loadAll to unproject.
 */
package app.render;

import javax.microedition.khronos.opengles.GL10;

public class MatrixPair {
   public float[] modelMatrix = new float[16];
   public float[] projectionMatrix = new float[16];

   public final void loadMatrix(GL10 gl, int mode, float[] matrix) {
      // The cast requires gl to implement GlExtensions.
      GlExtensions extensions = (GlExtensions)gl;
      extensions.glMatrixMode(mode);
      extensions.loadMatrixArray(matrix, 0);
   }

   public void loadAll(GL10 gl) {
      this.loadProjection(gl);
      this.loadModelView(gl);
   }

   public void loadModelView(GL10 gl) {
      this.loadMatrix(gl, 5888, this.modelMatrix);
   }

   public void loadProjection(GL10 gl) {
      this.loadMatrix(gl, 5889, this.projectionMatrix);
   }
}
