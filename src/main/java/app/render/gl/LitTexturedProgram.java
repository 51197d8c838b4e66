/*
 * Lights a textured flat surface with a spot light fixed at (-15, 0, -0.6). setupShaders uploads
 * the bitmap as "map" and recycles it, compiles the shaders, caches the four matrix uniform
 * locations and resets the view and model matrices. Every vertex uses the constant normal (0, 0,
 * 1) turned by the model-view matrix. The fragment shader squares the texel color, scales it by
 * the spot diffuse term, adds a Fresnel-weighted specular term and takes a square root.
 * applyUniforms sends the projection, model, view and model-view matrices on each draw.
 */
package app.render.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import static android.opengl.GLES20.*;

public class LitTexturedProgram extends ShaderProgram {

    /**
     * Needed only until setupShaders uploads it; that method then recycles it.
     */
    public final Bitmap bitmap;
    public int projectionLocation;
    public int modelLocation;
    public int viewLocation;
    /**
     * Identity translated by +9 on z; in the fragment shader it only moves the light into view
     * space.
     */
    public float[] viewMatrix = new float[16];
    /**
     * Identity after setupShaders, so cone-test positions equal the raw vertex positions unless a
     * caller changes this public array.
     */
    public float[] modelMatrix = new float[16];
    public int modelViewLocation;

    public LitTexturedProgram(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void applyUniforms(float[] modelViewMatrix, int modelViewMatrixOffset) {
        // Runs first so that the program is current when the uniforms below are written.
        super.applyUniforms(modelViewMatrix, modelViewMatrixOffset);
        glUniformMatrix4fv(projectionLocation, 1, false, getMatrix(), 0);
        glUniformMatrix4fv(modelLocation, 1, false, modelMatrix, 0);
        glUniformMatrix4fv(viewLocation, 1, false, viewMatrix, 0);
        glUniformMatrix4fv(modelViewLocation, 1, false, modelViewMatrix, modelViewMatrixOffset);
    }

    @Override
    public void setupShaders() {
        // This call needs a current GL context, as does every other call in this method.
        loadTexture(bitmap, "map");
        bitmap.recycle();

        // Squaring the texel and taking sqrt at the end means lighting works on squared color
        // values. A mid-grey 0.5 becomes 0.25, and with full diffuse weight and spotEffect 1 the
        // diffuse part gives 0.25 × 1.21 = 0.3025, whose sqrt is 0.55. Schlick's term starts at
        // 1/255 and rises toward 1 as the light and half vectors diverge, and shininess 30 gives a
        // normalization of (30 + 2) / 8 = 4. Outside the cone, where the cosine is at most 0.5,
        // the color turns black but alpha keeps the texel's alpha.
        compileShaders(
                "" +
                        "precision mediump float;\n" +
                        "const vec3 normal = vec3(0.0, 0.0, 1.0);\n" +
                        "uniform mat4 projectionMatrix;\n" +
                        "uniform mat4 modelMatrix;\n" +
                        "uniform mat4 modelViewMatrix;\n" +
                        "attribute vec3 position;\n" +
                        "attribute vec2 uv;\n" +
                        "varying vec3 vNormal;\n" +
                        "varying vec2 vUv;\n" +
                        "varying vec3 vViewPosition;\n" +
                        "varying vec3 vWorldPosition;\n" +
                        "void main() {\n" +
                        "    vUv = uv;\n" +
                        "    vNormal = normalize(mat3(modelViewMatrix) * normal);" +

                        "    vec4 mvPosition = modelViewMatrix * vec4(position, 1.0);\n" +
                        "    gl_Position = projectionMatrix * mvPosition;\n" +
                        "    vViewPosition = -mvPosition.xyz;\n" +

                        "    vec4 worldPosition = modelMatrix * vec4(position, 1.0);\n" +
                        "    vWorldPosition = worldPosition.xyz;\n" +
                        "}\n" +
                        "",
                "" +
                        "precision mediump float;\n" +

                        "const vec3 specular = vec3(1.0 / 255.0);\n" +
                        "const float shininess = 30.0;\n" +

                        "const vec3 spotLightColor = vec3(1.21, 1.21, 1.21);\n" +
                        "const float spotLightAngleCos = 0.5;\n" +
                        "const float spotLightExponent = 10.0;\n" +

                        "uniform mat4 viewMatrix;\n" +
                        "const vec3 spotLightPosition = vec3(-15, 0, -0.6);\n" +

                        "varying vec2 vUv;\n" +
                        "varying vec3 vWorldPosition;\n" +
                        "varying vec3 vViewPosition;\n" +
                        "varying vec3 vNormal;\n" +

                        "uniform sampler2D map;\n" +
                        "void main() {\n" +
                        "    vec4 texelColor = texture2D(map, vUv);\n" +
                        "    texelColor.xyz *= texelColor.xyz;\n" +
                        "    gl_FragColor = texelColor;\n" +

                        "    vec3 normal = normalize(vNormal);\n" +
                        "    vec3 viewPosition = normalize(vViewPosition);\n" +

                        "    vec3 spotDiffuse = vec3(0.0);\n" +
                        "    vec3 spotSpecular = vec3(0.0);\n" +

                        "    vec4 lPosition = viewMatrix * vec4(spotLightPosition, 1.0);\n" +
                        "    vec3 lVector = lPosition.xyz + vViewPosition;\n" +
                        "    lVector = normalize(lVector);\n" +
                        "    float spotEffect = dot(normalize(spotLightPosition), normalize(spotLightPosition - vWorldPosition));\n" +

                        "    if (spotEffect > spotLightAngleCos) {\n" +
                        "        spotEffect = max(pow(max(spotEffect, 0.0), spotLightExponent), 0.0);\n" +

                        "        // diffuse\n" +

                        "        float dotProduct = dot(normal, lVector);\n" +
                        "        float spotDiffuseWeight = max(dotProduct, 0.0);\n" +

                        "        spotDiffuse = spotLightColor * spotDiffuseWeight * spotEffect;\n" +

                        "        // specular\n" +

                        "        vec3 spotHalfVector = normalize(lVector + viewPosition);\n" +
                        "        float spotDotNormalHalf = max(dot(normal, spotHalfVector), 0.0);\n" +
                        "        float spotSpecularWeight = max(pow(spotDotNormalHalf, shininess), 0.0);\n" +

                        "        float specularNormalization = (shininess + 2.0) / 8.0;\n" +

                        "        vec3 schlick = specular + vec3(1.0 - specular) * pow(max(1.0 - dot(lVector, spotHalfVector), 0.0), 5.0);\n" +
                        "        spotSpecular += schlick * spotLightColor * spotSpecularWeight * spotDiffuseWeight * specularNormalization * spotEffect;\n" +
                        "    }\n" +

                        "    gl_FragColor.xyz = gl_FragColor.xyz * spotDiffuse + spotSpecular;\n" +
                        "    gl_FragColor.xyz = sqrt(gl_FragColor.xyz);\n" +
                        "}\n" +
                        ""
        );

        projectionLocation = glGetUniformLocation(getProgram(), "projectionMatrix");
        modelLocation = glGetUniformLocation(getProgram(), "modelMatrix");
        viewLocation = glGetUniformLocation(getProgram(), "viewMatrix");
        modelViewLocation = glGetUniformLocation(getProgram(), "modelViewMatrix");

        // With the translation (0, 0, 9), the light at (-15, 0, -0.6) sits at (-15, 0, 8.4) in
        // view space.
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0, 0, 9);
        Matrix.setIdentityM(modelMatrix, 0);
    }

    @Override
    public void bindAttributes() {
        // These indices match QuadMesh.draw, which reads 3 position floats at attribute 0 and 2 uv
        // floats at attribute 1 from each 20-byte vertex.
        glBindAttribLocation(getProgram(), 0, "position");
        glBindAttribLocation(getProgram(), 1, "uv");
    }
}
