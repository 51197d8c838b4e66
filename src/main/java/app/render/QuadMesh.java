/*
 * Builds a textured quad from two triangles spanning -1 to 1 and uploads its indices, vertices and
 * texture coordinates into the TexturedMesh buffers.
 */
package app.render;

public class QuadMesh extends TexturedMesh {
   public float[] vertices2 = new float[]{-1.0F, 1.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 0.0F};
   public float[] texCoords2 = new float[]{0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F};
   /**
    * Both 0,1,2 and 0,2,3 run counter-clockwise, matching the front face that draw keeps when
    * culling.
    */
   public short[] indices2 = new short[]{0, 1, 2, 0, 2, 3};

   public QuadMesh() {
      this(1.0F, 1.0F);
   }

   public QuadMesh(float width, float height) {
      // Only y is scaled: a 200 by 100 quad gets aspect 0.5 and y from -0.5 to 0.5.
      float aspect = height / width;

      for(int index = 0; index < this.vertices2.length / 3; ++index) {
         this.vertices2[index * 3 + 1] *= aspect;
      }

      this.upload();
   }

   public QuadMesh(float[] vertices) {
      this.vertices2 = vertices;
      this.upload();
   }

   public final void upload() {
      this.setIndices(this.indices2);
      this.setVertices(this.vertices2);
      this.setTexCoords(this.texCoords2);
   }

   public float vertexX(int index) {
      return this.vertices2[index * 3];
   }

   public float vertexY(int index) {
      return this.vertices2[index * 3 + 1];
   }
}
