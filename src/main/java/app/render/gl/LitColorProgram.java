/*
 * Lights geometry that carries per-vertex colors with one spot light fixed in the shader. The
 * vertex shader outputs the color, a view-space normal, the negated view-space position and the
 * position after the model matrix. The fragment shader tests each fragment against the light cone,
 * adds a diffuse term and a normalized half-vector specular term, multiplies by the vertex color
 * and takes a square root. setupShaders caches four uniform locations and sets up the view and
 * model matrices. applyUniforms sends those two on every draw, together with the projection and
 * the caller's model-view.
 */
package app.render.gl;

import android.opengl.Matrix;

import static android.opengl.GLES20.*;

public class LitColorProgram extends ShaderProgram {

    public int projectionLocation;
    public int modelLocation;
    public int viewLocation;
    /**
     * Starts as identity translated by +9 on z; the fragment shader uses it only to move the light
     * position into view space.
     */
    public float[] viewMatrix = new float[16];
    /**
     * Identity after setupShaders, so the cone test sees raw vertex positions unless a caller
     * writes into this public array.
     */
    public float[] modelMatrix = new float[16];
    public int modelViewLocation;

    @Override
    public void applyUniforms(float[] modelViewMatrix, int modelViewMatrixOffset) {
        // This must run before the uniform uploads below because it makes this program current.
        super.applyUniforms(modelViewMatrix, modelViewMatrixOffset);
        glUniformMatrix4fv(projectionLocation, 1, false, getMatrix(), 0);
        glUniformMatrix4fv(modelLocation, 1, false, modelMatrix, 0);
        glUniformMatrix4fv(viewLocation, 1, false, viewMatrix, 0);
        glUniformMatrix4fv(modelViewLocation, 1, false, modelViewMatrix, modelViewMatrixOffset);
    }

    @Override
    public void setupShaders() {
        // In the fragment shader, spotEffect is the cosine between the light position seen from
        // the origin and the direction from the fragment to the light. Above 0.5, within 60
        // degrees, it is raised to the 10th power, so 0.9 becomes about 0.35. Diffuse is 0.36 ×
        // 1.21 = 0.4356 times the clamped dot of normal and light. Specular is scaled by (250 + 2)
        // / 8 = 31.5 and by the diffuse weight, so faces turned away get none. Outside the cone
        // the fragment is black, and the final sqrt maps a lit 0.4356 to 0.66.
        compileShaders(
                "" +
                        "precision mediump float;\n" +
                        "uniform mat4 projectionMatrix;\n" +
                        "uniform mat4 modelMatrix;\n" +
                        "uniform mat4 modelViewMatrix;\n" +
                        "attribute vec3 position;\n" +
                        "attribute vec3 normal;\n" +
                        "attribute vec3 color;\n" +
                        "varying vec3 vColor;\n" +
                        "varying vec3 vNormal;\n" +
                        "varying vec3 vViewPosition;\n" +
                        "varying vec3 vWorldPosition;\n" +
                        "void main() {\n" +
                        "    vColor = color;\n" +
                        "    vNormal = normalize(mat3(modelViewMatrix) * normal);\n" +

                        "    vec4 mvPosition = modelViewMatrix * vec4(position, 1.0);\n" +
                        "    gl_Position = projectionMatrix * mvPosition;\n" +
                        "    vViewPosition = -mvPosition.xyz;\n" +

                        "    vec4 worldPosition = modelMatrix * vec4(position, 1.0);\n" +
                        "    vWorldPosition = worldPosition.xyz;\n" +
                        "}\n" +
                        "",
                "" +
                        "precision mediump float;\n" +

                        "const vec3 diffuse = vec3(0.36, 0.36, 0.36);\n" +
                        "const float shininess = 250.0;\n" +

                        "const vec3 spotLightColor = vec3(1.21, 1.21, 1.21);\n" +
                        "const float spotLightAngleCos = 0.5;\n" +
                        "const float spotLightExponent = 10.0;\n" +

                        "uniform mat4 viewMatrix;\n" +
                        "const vec3 spotLightPosition = vec3(-15, 0, -0.6);\n" +

                        "varying vec3 vColor;\n" +
                        "varying vec3 vWorldPosition;\n" +
                        "varying vec3 vViewPosition;\n" +
                        "varying vec3 vNormal;\n" +

                        "uniform sampler2D map;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = vec4(1.0);\n" +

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

                        "        spotDiffuse = diffuse * spotLightColor * spotDiffuseWeight * spotEffect;\n" +

                        "        // specular\n" +

                        "        vec3 spotHalfVector = normalize(lVector + viewPosition);\n" +
                        "        float spotDotNormalHalf = max(dot(normal, spotHalfVector), 0.0);\n" +
                        "        float spotSpecularWeight = max(pow(spotDotNormalHalf, shininess), 0.0);\n" +

                        "        float specularNormalization = (shininess + 2.0) / 8.0;\n" +

                        "        spotSpecular = spotLightColor * spotSpecularWeight * spotDiffuseWeight * specularNormalization * spotEffect;\n" +
                        "    }\n" +

                        "    gl_FragColor.xyz = spotDiffuse + spotSpecular;\n" +

                        "    gl_FragColor = gl_FragColor * vec4(vColor, 1.0);\n" +
                        "    gl_FragColor.xyz = sqrt(gl_FragColor.xyz);\n" +
                        "}\n" +
                        ""
        );

        projectionLocation = glGetUniformLocation(getProgram(), "projectionMatrix");
        modelLocation = glGetUniformLocation(getProgram(), "modelMatrix");
        viewLocation = glGetUniformLocation(getProgram(), "viewMatrix");
        modelViewLocation = glGetUniformLocation(getProgram(), "modelViewMatrix");

        // translateM on an identity matrix puts (0, 0, 9) in the translation column, so the light
        // at (-15, 0, -0.6) lands at (-15, 0, 8.4) in view space.
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0, 0, 9);
        Matrix.setIdentityM(modelMatrix, 0);
    }

    @Override
    public void bindAttributes() {
        // Normal is bound to index 3 and color to index 2, so vertex data for this program must
        // set its attribute pointers at these indices.
        glBindAttribLocation(getProgram(), 0, "position");
        glBindAttribLocation(getProgram(), 3, "normal");
        glBindAttribLocation(getProgram(), 2, "color");
    }
}
