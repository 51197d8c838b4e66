/*
 * Builds and draws one textured rectangle from GPU buffers. upload needs a current GL context. It
 * fills a vertex buffer with four interleaved position/uv vertices and an index buffer with two
 * triangles, and stores both buffer ids in fields. draw binds those buffers, describes the
 * interleaved layout on attributes 0 and 1, and draws six indices. The rectangle spans x from -1
 * to 1, and its y range keeps the height-to-width ratio.
 */
package app.render.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.*;

public class QuadMesh implements GpuResource {

    /**
     * Only their ratio is used; a zero width makes the quad height infinite or NaN.
     */
    public final float width;
    public final float height;
    public int vertexBuffer;
    public int indexBuffer;

    public QuadMesh(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void upload() {
        int widthSegments = 1;
        int heightSegments = 1;

        // the quad spans [-1, 1] horizontally; its height keeps the width/height aspect ratio
        float planeWidth = 2f;
        // Example: width 1920 and height 1080 give planeHeight 1.125, so y runs from 0.5625 down
        // to -0.5625.
        float planeHeight = height / width * planeWidth;

        float widthHalf = planeWidth / 2f;
        float heightHalf = planeHeight / 2f;

        float segmentWidth = planeWidth / widthSegments;
        float segmentHeight = planeHeight / heightSegments;

        int[] buffers = new int[2];
        glGenBuffers(2, buffers, 0);

        // Vertices
        vertexBuffer = buffers[0];
        {
            int heightCount = heightSegments + 1;
            int widthCount = widthSegments + 1;

            // Four vertices of 3 position and 2 uv floats at 4 bytes each make 80 bytes, in the
            // native byte order that GL reads.
            FloatBuffer vertices = ByteBuffer.allocateDirect((heightCount * widthCount) * (3 + 2) * (Float.SIZE / Byte.SIZE)).order(ByteOrder.nativeOrder()).asFloatBuffer();
            {
                for (int i = 0; i < heightCount; i++) {
                    float v = i * segmentHeight - heightHalf;
                    for (int j = 0; j < widthCount; j++) {
                        float u = j * segmentWidth - widthHalf;

                        // position
                        vertices.put(u);
                        // Y is negated so that row i = 0 lies at the top (+heightHalf) while its
                        // uv v is 0, which puts v = 0 at the top edge.
                        vertices.put(-v);
                        vertices.put(0);

                        // uv
                        vertices.put((float) j / (float) widthSegments);
                        vertices.put((float) i / (float) heightSegments);
                    }
                }
            }
            vertices.position(0);
            glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
            glBufferData(GL_ARRAY_BUFFER, vertices.capacity() * (Float.SIZE / Byte.SIZE), vertices, GL_STATIC_DRAW);
        }

        // Indices
        indexBuffer = buffers[1];
        {
            int heightCount = heightSegments;
            int widthCount = widthSegments;

            ShortBuffer indices = ByteBuffer.allocateDirect((heightCount * widthCount) * (3 + 3) * (Short.SIZE / Byte.SIZE)).order(ByteOrder.nativeOrder()).asShortBuffer();

            for (int iy = 0; iy < heightCount; iy++) {
                for (int ix = 0; ix < widthCount; ix++) {
                    // With one segment the vertices are 0 top-left, 1 top-right, 2 bottom-left and
                    // 3 bottom-right, giving faces (0, 2, 1) and (2, 3, 1), both counter-clockwise
                    // when seen from +z.
                    short iCur = (short) (ix + (widthSegments + 1) * iy);
                    short iNext = (short) (ix + (widthSegments + 1) * (iy + 1));
                    short iNextX = (short) (ix + 1 + (widthSegments + 1) * iy);
                    short iNextXY = (short) (ix + 1 + (widthSegments + 1) * (iy + 1));

                    // face one
                    indices.put(iCur);
                    indices.put(iNext);
                    indices.put(iNextX);

                    // face two
                    indices.put(iNext);
                    indices.put(iNextXY);
                    indices.put(iNextX);
                }
            }
            indices.position(0);

            glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
            glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * (Short.SIZE / Byte.SIZE), indices, GL_STATIC_DRAW);
        }

        // Unbinding stops later GL calls by other code from reading or overwriting these buffers.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public void draw() {
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBuffer);

        glEnableVertexAttribArray(0);
        glVertexAttribPointer(0, 3, GL_FLOAT, false, (3 + 2) * (Float.SIZE / Byte.SIZE), 0);
        glEnableVertexAttribArray(1);
        glVertexAttribPointer(1, 2, GL_FLOAT, false, (3 + 2) * (Float.SIZE / Byte.SIZE), 3 * (Float.SIZE / Byte.SIZE));

        // The count 6 matches the two triangles of a single-segment grid; more segments would need
        // a larger count here.
        glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, 0);
        glDisableVertexAttribArray(0);
        glDisableVertexAttribArray(1);

        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
    }
}
