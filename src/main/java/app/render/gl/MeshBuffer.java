/*
 * A layer that draws interleaved vertex data with a LitColorProgram.
 */
package app.render.gl;

import java.nio.FloatBuffer;

public class MeshBuffer extends LayerDrawable {
    public MeshBuffer(FloatBuffer data, int count) {
        super(new VertexBuffer(data, count), new LitColorProgram());
    }
}
