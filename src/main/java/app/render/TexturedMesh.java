/*
 * Holds a mesh for OpenGL ES 1.x fixed-function drawing: indices, vertices, texture coordinates
 * and optional per-vertex colours in direct native-order buffers, plus a transform and a texture.
 * setBitmap only marks a bitmap as pending. draw uploads it as a texture on the GL thread, binds
 * it, applies the mesh's own translation and rotations, draws the indexed triangles and then
 * switches the client arrays and texturing back off.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturedMesh {
   public Bitmap bitmap;
   public final float[] color = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
   public FloatBuffer colors = null;
   /**
    * Stays -1 until setIndices supplies the count that draw passes to glDrawElements.
    */
   public int indexCount = -1;
   public ShortBuffer indices = null;
   public boolean needsUpload = false;
   public float rotateX = 0.0F;
   public float rotateY = 0.0F;
   public float rotateZ = 0.0F;
   public FloatBuffer texCoords;
   /**
    * -1 means no texture yet; enableTexture and disableTexture do nothing until one is uploaded.
    */
   public int textureId = -1;
   public float translateX = 0.0F;
   public float translateY = 0.0F;
   public float translateZ = 0.0F;
   public FloatBuffer vertices = null;

   public void disableTexture(GL10 gl) {
      if (this.textureId != -1 && this.texCoords != null) {
         // Switches off the coordinate array and the texturing enabled in enableTexture.
         gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glDisable(GL10.GL_TEXTURE_2D);
      }

   }

   public void enableTexture(GL10 gl) {
      if (this.textureId != -1 && this.texCoords != null) {
         gl.glEnable(GL10.GL_TEXTURE_2D);
         gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);
         gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
      }
   }

   public void draw(GL10 gl) {
      gl.glFrontFace(GL10.GL_CCW);
      gl.glEnable(GL10.GL_CULL_FACE);
      gl.glCullFace(GL10.GL_BACK);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);
      // The single colour tints the whole mesh; a per-vertex colour array, when set, takes its
      // place.
      gl.glColor4f(this.color[0], this.color[1], this.color[2], this.color[3]);
      if (this.colors != null) {
         gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
         gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colors);
      }

      this.uploadTexture(gl);
      this.enableTexture(gl);
      // The translation and rotations stay on the current matrix after drawing, so callers wrap
      // draw in push and pop. Vertices are turned about z first, then y, then x.
      gl.glTranslatef(this.translateX, this.translateY, this.translateZ);
      gl.glRotatef(this.rotateX, 1.0F, 0.0F, 0.0F);
      gl.glRotatef(this.rotateY, 0.0F, 1.0F, 0.0F);
      gl.glRotatef(this.rotateZ, 0.0F, 0.0F, 1.0F);
      gl.glDrawElements(GL10.GL_TRIANGLES, this.indexCount, GL10.GL_UNSIGNED_SHORT, this.indices);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      if (this.colors != null) {
         gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
      }
      this.disableTexture(gl);
      gl.glDisable(GL10.GL_CULL_FACE);
   }

   public void init(GL10 gl) {
   }

   public int loadTexture(GL10 gl, Bitmap source) {
      int[] textures = new int[1];
      // Each call creates a new texture name.
      gl.glGenTextures(1, textures, 0);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
      GLUtils.texImage2D(3553, 0, source, 0);
      return textures[0];
   }

   public void reset() {
   }

   public void setBitmap(Bitmap bitmap) {
      // The upload waits for the next draw, where the GL context is current.
      this.bitmap = bitmap;
      this.needsUpload = true;
   }

   public void setIndices(short[] values) {
      // GL client arrays need direct buffers in native byte order: 2 bytes per short here and 4
      // per float below. After put advances the position, it is rewound to 0 so GL reads from the
      // first element.
      ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 2);
      buffer.order(ByteOrder.nativeOrder());
      this.indices = buffer.asShortBuffer();
      this.indices.put(values);
      ((Buffer) this.indices).position(0);
      this.indexCount = values.length;
   }

   public void setTexCoords(float[] values) {
      ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
      buffer.order(ByteOrder.nativeOrder());
      this.texCoords = buffer.asFloatBuffer();
      this.texCoords.put(values);
      ((Buffer) this.texCoords).position(0);
   }

   public void setVertices(float[] values) {
      ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
      buffer.order(ByteOrder.nativeOrder());
      this.vertices = buffer.asFloatBuffer();
      this.vertices.put(values);
      ((Buffer) this.vertices).position(0);
   }

   // Uploads a pending bitmap as the texture on the GL thread and releases it.
   public void uploadTexture(GL10 gl) {
      if (this.needsUpload) {
         this.textureId = this.loadTexture(gl, this.bitmap);
         Bitmap pending = this.bitmap;
         // The bitmap is recycled after upload because its pixels now live in the texture; the
         // reference is dropped either way.
         if (pending != null && !pending.isRecycled()) {
            this.bitmap.recycle();
         }

         this.bitmap = null;
         this.needsUpload = false;
      }

   }
}
