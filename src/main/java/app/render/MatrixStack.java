/*
 * Keeps a stack of 4x4 float matrices in one flat array, with offset pointing at the top matrix.
 * Every transform writes into the top matrix in place. push copies the top one slot up and pop
 * moves back down, and both check the array bounds first. The Fixed variants convert 16.16
 * integers and then call their float counterparts, while scratch holds temporary matrices so no
 * arrays are allocated per call.
 */
package app.render;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class MatrixStack {
   public float[] data;
   public int offset;
   public float[] scratch;

   public MatrixStack() {
      this.allocate(32);
   }

   public final void allocate(int depth) {
      this.data = new float[depth * 16];
      this.scratch = new float[32];
      // Sets the matrix at the current offset to identity; from the constructor that is the bottom
      // matrix.
      this.loadIdentity();
   }

   public final void checkStack(int delta) {
      // Checks that the slot delta steps away still fits. With 32 slots, offset 496 and delta 1
      // give 512 + 16 > 512, an overflow; offset 0 and delta -1 give -16, an underflow.
      int position = this.offset + delta * 16;
      if (position < 0) {
         throw new IllegalArgumentException("stack underflow");
      }
      position += 16;
      if (position > this.data.length) {
         throw new IllegalArgumentException("stack overflow");
      }
   }

   // Converts a 16.16 fixed-point value to float.
   public final float fixedToFloat(int value) {
      // Example: 65536 becomes 1.0 and 32768 becomes 0.5.
      return (float) value * 1.5258789E-5F;
   }

   public final void shiftOffset(int delta) {
      this.offset += delta * 16;
   }

   public void copyTo(float[] target, int targetOffset) {
      System.arraycopy(this.data, this.offset, target, targetOffset, 16);
   }

   public void frustum(float left, float right, float bottom, float top, float near, float far) {
      // frustum and ortho replace the top matrix rather than multiplying into it.
      Matrix.frustumM(this.data, this.offset, left, right, bottom, top, near, far);
   }

   public void frustumFixed(int left, int right, int bottom, int top, int near, int far) {
      this.frustum(this.fixedToFloat(left), this.fixedToFloat(right), this.fixedToFloat(bottom), this.fixedToFloat(top), this.fixedToFloat(near), this.fixedToFloat(far));
   }

   public void loadIdentity() {
      Matrix.setIdentityM(this.data, this.offset);
   }

   public void loadFromBuffer(FloatBuffer buffer) {
      // Reads 16 floats and advances the buffer's position by 16.
      buffer.get(this.data, this.offset, 16);
   }

   public void loadFromArray(float[] source, int sourceOffset) {
      System.arraycopy(source, sourceOffset, this.data, this.offset, 16);
   }

   public void loadFixedBuffer(IntBuffer buffer) {
      for(int index = 0; index < 16; ++index) {
         this.data[this.offset + index] = this.fixedToFloat(buffer.get());
      }

   }

   public void loadFixedArray(int[] source, int sourceOffset) {
      for(int index = 0; index < 16; ++index) {
         this.data[this.offset + index] = this.fixedToFloat(source[sourceOffset + index]);
      }

   }

   public void multiplyBuffer(FloatBuffer buffer) {
      // The operand goes into scratch 16-31, so multiplyBy can copy the current matrix into 0-15
      // without overwriting it.
      buffer.get(this.scratch, 16, 16);
      this.multiplyBy(this.scratch, 16);
   }

   public void multiplyBy(float[] matrix, int matrixOffset) {
      // multiplyMM needs a result that does not overlap its inputs, so the current matrix is
      // copied out first. The product is current times matrix, which applies the new matrix to
      // vertices before the existing transform.
      System.arraycopy(this.data, this.offset, this.scratch, 0, 16);
      Matrix.multiplyMM(this.data, this.offset, this.scratch, 0, matrix, matrixOffset);
   }

   public void multiplyFixedBuffer(IntBuffer buffer) {
      for(int index = 0; index < 16; ++index) {
         this.scratch[index + 16] = this.fixedToFloat(buffer.get());
      }

      this.multiplyBy(this.scratch, 16);
   }

   public void multiplyFixedArray(int[] source, int sourceOffset) {
      for(int index = 0; index < 16; ++index) {
         this.scratch[index + 16] = this.fixedToFloat(source[sourceOffset + index]);
      }

      this.multiplyBy(this.scratch, 16);
   }

   public void ortho(float left, float right, float bottom, float top, float near, float far) {
      Matrix.orthoM(this.data, this.offset, left, right, bottom, top, near, far);
   }

   public void orthoFixed(int left, int right, int bottom, int top, int near, int far) {
      this.ortho(this.fixedToFloat(left), this.fixedToFloat(right), this.fixedToFloat(bottom), this.fixedToFloat(top), this.fixedToFloat(near), this.fixedToFloat(far));
   }

   public void pop() {
      this.checkStack(-1);
      this.shiftOffset(-1);
   }

   public void push() {
      this.checkStack(1);
      float[] data = this.data;
      int offset = this.offset;
      // The new top starts as a copy of the one below, so later transforms change only the pushed
      // matrix.
      System.arraycopy(data, offset, data, offset + 16, 16);
      this.shiftOffset(1);
   }

   public void rotate(float angle, float x, float y, float z) {
      // Same pattern as multiplyBy with the scratch halves swapped: the rotation sits in 0-15, the
      // current matrix in 16-31, and the result is current times rotation.
      Matrix.setRotateM(this.scratch, 0, angle, x, y, z);
      System.arraycopy(this.data, this.offset, this.scratch, 16, 16);
      float[] scratch = this.scratch;
      Matrix.multiplyMM(this.data, this.offset, scratch, 16, scratch, 0);
   }

   public void rotateFixed(int angle, int x, int y, int z) {
      this.rotate(this.fixedToFloat(angle), this.fixedToFloat(x), this.fixedToFloat(y), this.fixedToFloat(z));
   }

   public void scale(float x, float y, float z) {
      // scaleM and translateM change the top matrix in place, post-multiplying like their
      // fixed-function GL counterparts.
      Matrix.scaleM(this.data, this.offset, x, y, z);
   }

   public void scaleFixed(int x, int y, int z) {
      this.scale(this.fixedToFloat(x), this.fixedToFloat(y), this.fixedToFloat(z));
   }

   public void translate(float x, float y, float z) {
      Matrix.translateM(this.data, this.offset, x, y, z);
   }

   public void translateFixed(int x, int y, int z) {
      this.translate(this.fixedToFloat(x), this.fixedToFloat(y), this.fixedToFloat(z));
   }
}
