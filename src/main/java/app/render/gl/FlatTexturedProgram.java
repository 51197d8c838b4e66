/*
 * Draws a mesh with an unlit texture. setupShaders uploads the given bitmap as the "map" texture,
 * recycles the bitmap, compiles a shader pair and caches the locations of both matrix uniforms;
 * the vertex shader multiplies each position by projection times model-view and passes its uv on,
 * and the fragment shader samples the texture at that uv. On each draw, applyUniforms activates
 * the program and textures through the base class and then loads the two matrices.
 */
package app.render.gl;

import android.graphics.Bitmap;

import static android.opengl.GLES20.*;

public class FlatTexturedProgram extends ShaderProgram {

    /**
     * The pixels are needed only until setupShaders has uploaded them; that method recycles this
     * bitmap right after.
     */
    public final Bitmap bitmap;

    public int projectionLocation;
    public int modelViewLocation;

    public FlatTexturedProgram(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void applyUniforms(float[] modelViewMatrix, int modelViewMatrixOffset) {
        // The super call must come first because it makes this program current, and
        // glUniformMatrix4fv writes only to the current program.
        super.applyUniforms(modelViewMatrix, modelViewMatrixOffset);
        glUniformMatrix4fv(projectionLocation, 1, false, getMatrix(), 0);
        glUniformMatrix4fv(modelViewLocation, 1, false, modelViewMatrix, modelViewMatrixOffset);
    }

    @Override
    public void setupShaders() {
        loadTexture(bitmap, "map");
        bitmap.recycle();

        compileShaders(
                "" +
                        "precision mediump float;\n" +
                        "uniform mat4 projectionMatrix;\n" +
                        "uniform mat4 modelViewMatrix;\n" +
                        "attribute vec3 position;\n" +
                        "attribute vec2 uv;\n" +
                        "varying vec2 vUv;\n" +
                        "void main() {\n" +
                        "    vUv = uv;\n" +
                        "    gl_Position = projectionMatrix * modelViewMatrix *  vec4(position, 1.0);\n" +
                        "}\n" +
                        "",
                "" +
                        "precision mediump float;\n" +
                        "varying vec2 vUv;\n" +
                        "uniform sampler2D map;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(map, vUv);\n" +
                        "}");

        projectionLocation = glGetUniformLocation(getProgram(), "projectionMatrix");
        modelViewLocation = glGetUniformLocation(getProgram(), "modelViewMatrix");
    }

    @Override
    public void bindAttributes() {
        // Indices 0 and 1 match the attribute pointers that QuadMesh.draw sets for position and
        // uv.
        glBindAttribLocation(getProgram(), 0, "position");
        glBindAttribLocation(getProgram(), 1, "uv");
    }
}
