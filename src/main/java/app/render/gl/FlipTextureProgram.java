/*
 * Copies an existing texture with its vertical axis flipped. Positions go straight through as clip
 * coordinates with no matrix, and each uv becomes (u, 1 - v), so uv (0, 0) samples at (0, 1).
 */
package app.render.gl;

import static android.opengl.GLES20.*;

public class FlipTextureProgram extends ShaderProgram {

    public FlipTextureProgram(int texture) {
        // The id is stored under the sampler name "map", which bindTextures later binds to a
        // texture unit.
        addTexture(texture, "map");
    }

    @Override
    public void setupShaders() {
        compileShaders(
                "" +
                        "precision mediump float;\n" +
                        "attribute vec3 position;\n" +
                        "attribute vec2 uv;\n" +
                        "varying vec2 vUv;\n" +
                        "void main() {\n" +
                        "    vUv = vec2(uv.x, 1.0 - uv.y);\n" +
                        "    gl_Position = vec4(position, 1.0);\n" +
                        "}\n" +
                        "",
                "" +
                        "precision mediump float;\n" +
                        "varying vec2 vUv;\n" +
                        "uniform sampler2D map;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(map, vUv);\n" +
                        "}");
    }

    @Override
    public void bindAttributes() {
        glBindAttribLocation(getProgram(), 0, "position");
        glBindAttribLocation(getProgram(), 1, "uv");
    }
}
