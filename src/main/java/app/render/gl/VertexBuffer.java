/*
 * Holds interleaved vertex data of nine floats per vertex, copies it into a GL array buffer on
 * upload, and draws it as triangles from that buffer.
 */
package app.render.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class VertexBuffer implements GpuResource {
    /**
     * Zero until upload runs, so draw must come after upload.
     */
    public int vboId;
    public final int vertexCount;
    public final FloatBuffer vertexData;

    public VertexBuffer(FloatBuffer data, int vertexCount) {
        this.vertexData = data;
        this.vertexCount = vertexCount;
    }

    @Override
    public void upload() {
        final int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        this.vboId = buffers[0];

        // Upload vertexData to device memory.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vboId);
        // The size is vertexCount times 36 bytes, e.g. 1000 vertices give 36000 bytes, so the
        // FloatBuffer must hold at least vertexCount * 9 floats.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                this.vertexCount * Float.BYTES * 9,
                this.vertexData,
                GLES20.GL_STATIC_DRAW);

        // Unbind the buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void draw() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vboId);

        // Three interleaved attributes of three floats each.
        GLES20.glEnableVertexAttribArray(0);
        // The stride is 36 bytes: floats 0-2 feed attribute 0, floats 3-5 attribute 3, and floats
        // 6-8 attribute 2.
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, Float.BYTES * 9, 0);

        GLES20.glEnableVertexAttribArray(3);
        GLES20.glVertexAttribPointer(3, 3, GLES20.GL_FLOAT, false, Float.BYTES * 9, Float.BYTES * 3);

        GLES20.glEnableVertexAttribArray(2);
        GLES20.glVertexAttribPointer(2, 3, GLES20.GL_FLOAT, false, Float.BYTES * 9, Float.BYTES * 6);

        // Draw in batches of at most 65535 vertices per call
        for(int i = 0; i < this.vertexCount; i += 65535) {
            int count = Math.min(65535, this.vertexCount - i);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, i, count);
        }

        // Teardown state
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(3);
        GLES20.glDisableVertexAttribArray(2);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
