/*
 * Delegates every GL10 call to the wrapped GL and, for each call that changes a matrix, replays
 * the same change on a Java-side MatrixStack for the mode currently selected. glMatrixMode
 * switches which of three stacks is current through selectStack; every load, multiply, push, pop,
 * rotate, scale, translate, ortho and frustum call then goes first to GL and then to that stack.
 * loadMatrixArray reads the current stack back. The mirror matches GL only while all matrix calls
 * go through this wrapper, since calls made on the inner GL directly are not seen.
 */
package app.render;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps the GL a surface hands out and passes every call on, keeping a copy of the model-view,
 * projection and texture matrix stacks as the calls change them, so the current matrix can be read
 * back with loadMatrixArray (GL ES 1 gives no way to read it).
 */
public class GlExtensions implements GL10 {
   /**
    * The wrapped GL, cast to GL10 once in the constructor; a GL object that is not a GL10 makes
    * construction fail with ClassCastException.
    */
   public final GL10 gl;
   /**
    * One Java-side mirror for each of GL ES 1's three matrix modes; each receives only the calls
    * made while its mode is current.
    */
   public final MatrixStack modelView = new MatrixStack();
   public final MatrixStack projection = new MatrixStack();
   public final MatrixStack texture = new MatrixStack();
   /**
    * Starts on the model-view mirror because GL_MODELVIEW is GL's initial matrix mode, so matrix
    * calls made before any glMatrixMode still land on the matching mirror; only selectStack
    * reassigns it.
    */
   public MatrixStack current = modelView;

   public GlExtensions(GL gl) {
      this.gl = (GL10) gl;
   }

   /**
    * Maps a matrix mode to its mirror; glMatrixMode calls it after passing the mode to GL. An
    * unlisted mode falls through every branch and leaves current as it was, so the mirror keeps
    * following the stack GL still has selected.
    */
   public final void selectStack(int mode) {
      // 5888 model-view, 5889 projection, 5890 texture; GL rejects any other mode.
      if (mode == GL_MODELVIEW) {
         current = modelView;
      } else if (mode == GL_PROJECTION) {
         current = projection;
      } else if (mode == GL_TEXTURE) {
         current = texture;
      }
   }

   /**
    * Copies the current matrix of the mode last selected into m at offset.
    */
   public void loadMatrixArray(float[] m, int offset) {
      // Reads only the Java mirror, never GL, so it costs no GL round trip; what it returns is
      // only as current as the matrix calls that went through this wrapper.
      current.copyTo(m, offset);
   }

   /**
    * From here on, a call that does not change a matrix is forwarded with the same arguments and
    * return value and no local bookkeeping.
    */
   @Override public void glActiveTexture(int p0) { gl.glActiveTexture(p0); }
   @Override public void glAlphaFunc(int p0, float p1) { gl.glAlphaFunc(p0, p1); }
   @Override public void glAlphaFuncx(int p0, int p1) { gl.glAlphaFuncx(p0, p1); }
   @Override public void glBindTexture(int p0, int p1) { gl.glBindTexture(p0, p1); }
   @Override public void glBlendFunc(int p0, int p1) { gl.glBlendFunc(p0, p1); }
   @Override public void glClear(int p0) { gl.glClear(p0); }
   @Override public void glClearColor(float p0, float p1, float p2, float p3) { gl.glClearColor(p0, p1, p2, p3); }
   @Override public void glClearColorx(int p0, int p1, int p2, int p3) { gl.glClearColorx(p0, p1, p2, p3); }
   @Override public void glClearDepthf(float p0) { gl.glClearDepthf(p0); }
   @Override public void glClearDepthx(int p0) { gl.glClearDepthx(p0); }
   @Override public void glClearStencil(int p0) { gl.glClearStencil(p0); }
   @Override public void glClientActiveTexture(int p0) { gl.glClientActiveTexture(p0); }
   @Override public void glColor4f(float p0, float p1, float p2, float p3) { gl.glColor4f(p0, p1, p2, p3); }
   @Override public void glColor4x(int p0, int p1, int p2, int p3) { gl.glColor4x(p0, p1, p2, p3); }
   @Override public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) { gl.glColorMask(p0, p1, p2, p3); }
   @Override public void glColorPointer(int p0, int p1, int p2, Buffer p3) { gl.glColorPointer(p0, p1, p2, p3); }
   @Override public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) { gl.glCompressedTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
   @Override public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl.glCompressedTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
   @Override public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { gl.glCopyTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
   @Override public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { gl.glCopyTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
   @Override public void glCullFace(int p0) { gl.glCullFace(p0); }
   @Override public void glDeleteTextures(int p0, int[] p1, int p2) { gl.glDeleteTextures(p0, p1, p2); }
   @Override public void glDeleteTextures(int p0, IntBuffer p1) { gl.glDeleteTextures(p0, p1); }
   @Override public void glDepthFunc(int p0) { gl.glDepthFunc(p0); }
   @Override public void glDepthMask(boolean p0) { gl.glDepthMask(p0); }
   @Override public void glDepthRangef(float p0, float p1) { gl.glDepthRangef(p0, p1); }
   @Override public void glDepthRangex(int p0, int p1) { gl.glDepthRangex(p0, p1); }
   @Override public void glDisable(int p0) { gl.glDisable(p0); }
   @Override public void glDisableClientState(int p0) { gl.glDisableClientState(p0); }
   @Override public void glDrawArrays(int p0, int p1, int p2) { gl.glDrawArrays(p0, p1, p2); }
   @Override public void glDrawElements(int p0, int p1, int p2, Buffer p3) { gl.glDrawElements(p0, p1, p2, p3); }
   @Override public void glEnable(int p0) { gl.glEnable(p0); }
   @Override public void glEnableClientState(int p0) { gl.glEnableClientState(p0); }
   @Override public void glFinish() { gl.glFinish(); }
   @Override public void glFlush() { gl.glFlush(); }
   @Override public void glFogf(int p0, float p1) { gl.glFogf(p0, p1); }
   @Override public void glFogfv(int p0, float[] p1, int p2) { gl.glFogfv(p0, p1, p2); }
   @Override public void glFogfv(int p0, FloatBuffer p1) { gl.glFogfv(p0, p1); }
   @Override public void glFogx(int p0, int p1) { gl.glFogx(p0, p1); }
   @Override public void glFogxv(int p0, int[] p1, int p2) { gl.glFogxv(p0, p1, p2); }
   @Override public void glFogxv(int p0, IntBuffer p1) { gl.glFogxv(p0, p1); }
   @Override public void glFrontFace(int p0) { gl.glFrontFace(p0); }

   @Override
   public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
      // Every matrix method calls GL before the mirror, so if the GL call throws, the mirror is
      // left as it was.
      gl.glFrustumf(left, right, bottom, top, near, far);
      // The frustum is applied to whichever stack is current; after glMatrixMode(GL_PROJECTION)
      // that is the projection mirror.
      current.frustum(left, right, bottom, top, near, far);
   }

   @Override
   public void glFrustumx(int left, int right, int bottom, int top, int near, int far) {
      // The x variants take GL ES 16.16 fixed-point values, where 65536 means 1.0; the mirror gets
      // them unconverted through its Fixed methods, not the float ones.
      gl.glFrustumx(left, right, bottom, top, near, far);
      current.frustumFixed(left, right, bottom, top, near, far);
   }

   @Override public void glGenTextures(int p0, int[] p1, int p2) { gl.glGenTextures(p0, p1, p2); }
   @Override public void glGenTextures(int p0, IntBuffer p1) { gl.glGenTextures(p0, p1); }
   /**
    * Errors are read from the real GL only; the mirror keeps no error state.
    */
   @Override public int glGetError() { return gl.glGetError(); }
   @Override public void glGetIntegerv(int p0, int[] p1, int p2) { gl.glGetIntegerv(p0, p1, p2); }
   @Override public void glGetIntegerv(int p0, IntBuffer p1) { gl.glGetIntegerv(p0, p1); }
   @Override public String glGetString(int p0) { return gl.glGetString(p0); }
   @Override public void glHint(int p0, int p1) { gl.glHint(p0, p1); }
   @Override public void glLightModelf(int p0, float p1) { gl.glLightModelf(p0, p1); }
   @Override public void glLightModelfv(int p0, float[] p1, int p2) { gl.glLightModelfv(p0, p1, p2); }
   @Override public void glLightModelfv(int p0, FloatBuffer p1) { gl.glLightModelfv(p0, p1); }
   @Override public void glLightModelx(int p0, int p1) { gl.glLightModelx(p0, p1); }
   @Override public void glLightModelxv(int p0, int[] p1, int p2) { gl.glLightModelxv(p0, p1, p2); }
   @Override public void glLightModelxv(int p0, IntBuffer p1) { gl.glLightModelxv(p0, p1); }
   @Override public void glLightf(int p0, int p1, float p2) { gl.glLightf(p0, p1, p2); }
   @Override public void glLightfv(int p0, int p1, float[] p2, int p3) { gl.glLightfv(p0, p1, p2, p3); }
   @Override public void glLightfv(int p0, int p1, FloatBuffer p2) { gl.glLightfv(p0, p1, p2); }
   @Override public void glLightx(int p0, int p1, int p2) { gl.glLightx(p0, p1, p2); }
   @Override public void glLightxv(int p0, int p1, int[] p2, int p3) { gl.glLightxv(p0, p1, p2, p3); }
   @Override public void glLightxv(int p0, int p1, IntBuffer p2) { gl.glLightxv(p0, p1, p2); }
   @Override public void glLineWidth(float p0) { gl.glLineWidth(p0); }
   @Override public void glLineWidthx(int p0) { gl.glLineWidthx(p0); }

   @Override
   public void glLoadIdentity() {
      gl.glLoadIdentity();
      // Only the current mirror is reset; the other two are untouched, as GL leaves its other
      // stacks.
      current.loadIdentity();
   }

   @Override
   public void glLoadMatrixf(float[] m, int offset) {
      gl.glLoadMatrixf(m, offset);
      // The mirror reads the same array from the same offset GL just read.
      current.loadFromArray(m, offset);
   }

   @Override
   public void glLoadMatrixf(FloatBuffer m) {
      gl.glLoadMatrixf(m);
      // duplicate() gives the mirror its own position and limit over the same contents, so
      // whatever the mirror reads leaves the caller's buffer position and limit untouched.
      current.loadFromBuffer(m.duplicate());
   }

   @Override
   public void glLoadMatrixx(int[] m, int offset) {
      gl.glLoadMatrixx(m, offset);
      // Fixed-point array counterpart of glLoadMatrixf; the ints go to the mirror as given.
      current.loadFixedArray(m, offset);
   }

   @Override
   public void glLoadMatrixx(IntBuffer m) {
      gl.glLoadMatrixx(m);
      // Same duplicate() reason as the FloatBuffer overload of glLoadMatrixf.
      current.loadFixedBuffer(m.duplicate());
   }

   @Override public void glLogicOp(int p0) { gl.glLogicOp(p0); }
   @Override public void glMaterialf(int p0, int p1, float p2) { gl.glMaterialf(p0, p1, p2); }
   @Override public void glMaterialfv(int p0, int p1, float[] p2, int p3) { gl.glMaterialfv(p0, p1, p2, p3); }
   @Override public void glMaterialfv(int p0, int p1, FloatBuffer p2) { gl.glMaterialfv(p0, p1, p2); }
   @Override public void glMaterialx(int p0, int p1, int p2) { gl.glMaterialx(p0, p1, p2); }
   @Override public void glMaterialxv(int p0, int p1, int[] p2, int p3) { gl.glMaterialxv(p0, p1, p2, p3); }
   @Override public void glMaterialxv(int p0, int p1, IntBuffer p2) { gl.glMaterialxv(p0, p1, p2); }

   @Override
   public void glMatrixMode(int mode) {
      gl.glMatrixMode(mode);
      // GL switches mode first, then selectStack points current at the matching mirror, so every
      // later matrix call updates the stack GL is using. Example: glMatrixMode(GL_TEXTURE)
      // followed by glLoadIdentity() resets the texture mirror only.
      selectStack(mode);
   }

   @Override
   public void glMultMatrixf(float[] m, int offset) {
      gl.glMultMatrixf(m, offset);
      // The multiply is applied to the current mirror with the same array and offset GL used.
      current.multiplyBy(m, offset);
   }

   @Override
   public void glMultMatrixf(FloatBuffer m) {
      gl.glMultMatrixf(m);
      // duplicate() for the same reason as in glLoadMatrixf(FloatBuffer).
      current.multiplyBuffer(m.duplicate());
   }

   @Override
   public void glMultMatrixx(int[] m, int offset) {
      gl.glMultMatrixx(m, offset);
      current.multiplyFixedArray(m, offset);
   }

   @Override
   public void glMultMatrixx(IntBuffer m) {
      gl.glMultMatrixx(m);
      current.multiplyFixedBuffer(m.duplicate());
   }

   @Override public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) { gl.glMultiTexCoord4f(p0, p1, p2, p3, p4); }
   @Override public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) { gl.glMultiTexCoord4x(p0, p1, p2, p3, p4); }
   @Override public void glNormal3f(float p0, float p1, float p2) { gl.glNormal3f(p0, p1, p2); }
   @Override public void glNormal3x(int p0, int p1, int p2) { gl.glNormal3x(p0, p1, p2); }
   @Override public void glNormalPointer(int p0, int p1, Buffer p2) { gl.glNormalPointer(p0, p1, p2); }

   @Override
   public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
      gl.glOrthof(left, right, bottom, top, near, far);
      // Example: glMatrixMode(GL_PROJECTION), glLoadIdentity(), glOrthof(0, 480, 800, 0, -1, 1)
      // changes only the projection mirror, and loadMatrixArray after a later
      // glMatrixMode(GL_MODELVIEW) returns the model-view matrix, not this one.
      current.ortho(left, right, bottom, top, near, far);
   }

   @Override
   public void glOrthox(int left, int right, int bottom, int top, int near, int far) {
      gl.glOrthox(left, right, bottom, top, near, far);
      current.orthoFixed(left, right, bottom, top, near, far);
   }

   @Override public void glPixelStorei(int p0, int p1) { gl.glPixelStorei(p0, p1); }
   @Override public void glPointSize(float p0) { gl.glPointSize(p0); }
   @Override public void glPointSizex(int p0) { gl.glPointSizex(p0); }
   @Override public void glPolygonOffset(float p0, float p1) { gl.glPolygonOffset(p0, p1); }
   @Override public void glPolygonOffsetx(int p0, int p1) { gl.glPolygonOffsetx(p0, p1); }

   @Override
   public void glPopMatrix() {
      gl.glPopMatrix();
      // Pop and push reach GL and the current mirror in the same order, so their depths move
      // together as long as every push and pop goes through this wrapper.
      current.pop();
   }

   @Override
   public void glPushMatrix() {
      gl.glPushMatrix();
      current.push();
   }

   @Override public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) { gl.glReadPixels(p0, p1, p2, p3, p4, p5, p6); }

   @Override
   public void glRotatef(float angle, float x, float y, float z) {
      gl.glRotatef(angle, x, y, z);
      // The angle is passed on exactly as given, in degrees as GL takes it.
      current.rotate(angle, x, y, z);
   }

   @Override
   public void glRotatex(int angle, int x, int y, int z) {
      gl.glRotatex(angle, x, y, z);
      // Angle and axis are fixed-point here and go to rotateFixed as given.
      current.rotateFixed(angle, x, y, z);
   }

   @Override public void glSampleCoverage(float p0, boolean p1) { gl.glSampleCoverage(p0, p1); }
   @Override public void glSampleCoveragex(int p0, boolean p1) { gl.glSampleCoveragex(p0, p1); }

   @Override
   public void glScalef(float x, float y, float z) {
      gl.glScalef(x, y, z);
      // Scale, rotate and translate each touch only the current mirror; with model-view current, a
      // projection set up earlier is unaffected.
      current.scale(x, y, z);
   }

   @Override
   public void glScalex(int x, int y, int z) {
      gl.glScalex(x, y, z);
      current.scaleFixed(x, y, z);
   }

   @Override public void glScissor(int p0, int p1, int p2, int p3) { gl.glScissor(p0, p1, p2, p3); }
   @Override public void glShadeModel(int p0) { gl.glShadeModel(p0); }
   @Override public void glStencilFunc(int p0, int p1, int p2) { gl.glStencilFunc(p0, p1, p2); }
   @Override public void glStencilMask(int p0) { gl.glStencilMask(p0); }
   @Override public void glStencilOp(int p0, int p1, int p2) { gl.glStencilOp(p0, p1, p2); }
   @Override public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) { gl.glTexCoordPointer(p0, p1, p2, p3); }
   @Override public void glTexEnvf(int p0, int p1, float p2) { gl.glTexEnvf(p0, p1, p2); }
   @Override public void glTexEnvfv(int p0, int p1, float[] p2, int p3) { gl.glTexEnvfv(p0, p1, p2, p3); }
   @Override public void glTexEnvfv(int p0, int p1, FloatBuffer p2) { gl.glTexEnvfv(p0, p1, p2); }
   @Override public void glTexEnvx(int p0, int p1, int p2) { gl.glTexEnvx(p0, p1, p2); }
   @Override public void glTexEnvxv(int p0, int p1, int[] p2, int p3) { gl.glTexEnvxv(p0, p1, p2, p3); }
   @Override public void glTexEnvxv(int p0, int p1, IntBuffer p2) { gl.glTexEnvxv(p0, p1, p2); }
   @Override public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl.glTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
   @Override public void glTexParameterf(int p0, int p1, float p2) { gl.glTexParameterf(p0, p1, p2); }
   @Override public void glTexParameterx(int p0, int p1, int p2) { gl.glTexParameterx(p0, p1, p2); }
   @Override public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl.glTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }

   @Override
   public void glTranslatef(float x, float y, float z) {
      gl.glTranslatef(x, y, z);
      // Example: with model-view current, glPushMatrix(), glTranslatef(10, 0, 0),
      // loadMatrixArray(m, 0), glPopMatrix() sends the same four steps to GL and the mirror in the
      // same order, so m reflects the translated matrix GL is using at that moment.
      current.translate(x, y, z);
   }

   @Override
   public void glTranslatex(int x, int y, int z) {
      gl.glTranslatex(x, y, z);
      current.translateFixed(x, y, z);
   }

   @Override public void glVertexPointer(int p0, int p1, int p2, Buffer p3) { gl.glVertexPointer(p0, p1, p2, p3); }
   /**
    * Viewport changes are not tracked: they belong to no matrix stack, so loadMatrixArray never
    * reflects them.
    */
   @Override public void glViewport(int p0, int p1, int p2, int p3) { gl.glViewport(p0, p1, p2, p3); }
}
