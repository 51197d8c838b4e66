/*
 * Shader program that lights a flat quad as foil. It uploads a colour map, a normal map and a
 * specular map, compiles GLSL that applies a fixed spot light plus ambient light, and feeds four
 * matrices on each draw. setupShaders must run before applyUniforms because it fills the uniform
 * locations and matrices. It can run only once per instance, because it recycles the bitmaps it
 * uploads.
 */
package app.render.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

public class FoilShader extends ShaderProgram {

    public final Bitmap map;
    public final Bitmap normalMap;
    /**
     * setupShaders recycles all three bitmaps, so the caller must not reuse them afterwards.
     */
    public final Bitmap specularMap;

    /**
     * Uniform locations, valid only after setupShaders has compiled the program.
     */
    public int projectionMatrixLoc;
    public int modelMatrixLoc;
    public int modelViewMatrixLoc;
    public int viewMatrixLoc;

    /**
     * Fixed camera and model transforms set in setupShaders: the view is a translation of 9 along
     * z, and the model is the identity.
     */
    public float[] viewMatrix;
    public float[] modelMatrix;

    public FoilShader(Bitmap map, Bitmap normalMap, Bitmap specularMap) {
        super();
        this.viewMatrix = new float[16];
        this.modelMatrix = new float[16];
        this.map = map;
        this.normalMap = normalMap;
        this.specularMap = specularMap;
    }

    @Override
    public void applyUniforms(float[] model, int offset) {
        super.applyUniforms(model, offset);
        // The projection is the shader's stored matrix (getMatrix), set through
        // LayerDrawable.setTransform. The model-view matrix is read from the caller's array at
        // offset, so one array can hold several 4x4 matrices.
        GLES20.glUniformMatrix4fv(this.projectionMatrixLoc, 1, false, this.getMatrix(), 0);
        GLES20.glUniformMatrix4fv(this.modelMatrixLoc, 1, false, this.modelMatrix, 0);
        GLES20.glUniformMatrix4fv(this.viewMatrixLoc, 1, false, this.viewMatrix, 0);
        GLES20.glUniformMatrix4fv(this.modelViewMatrixLoc, 1, false, model, offset);
    }

    @Override
    public void bindAttributes() {
        // GL applies these bindings only at the program's next link.
        GLES20.glBindAttribLocation(this.getProgram(), 0, "position");
        GLES20.glBindAttribLocation(this.getProgram(), 1, "uv");
    }

    @Override
    public void setupShaders() {
        this.loadTexture(this.map, "map");
        // Recycling right after the upload frees the bitmap memory; a second setupShaders call
        // would then hand a recycled bitmap to loadTexture.
        this.map.recycle();

        this.loadTexture(this.normalMap, "normalMap");
        this.normalMap.recycle();

        this.loadTexture(this.specularMap, "specularMap");
        this.specularMap.recycle();

        // The surface normal is the constant +z, turned into view space by the upper 3x3 of
        // modelViewMatrix. vViewPosition points from the vertex to the eye in view space, and
        // vWorldPosition is the vertex after the model matrix.
        String vertexShader =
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
                        "    vNormal = normalize(mat3(modelViewMatrix) * normal);\n" +
                        "    vec4 mvPosition = modelViewMatrix * vec4(position, 1.0);\n" +
                        "    gl_Position = projectionMatrix * mvPosition;\n" +
                        "    vViewPosition = -mvPosition.xyz;\n" +
                        "    vec4 worldPosition = modelMatrix * vec4(position, 1.0);\n" +
                        "    vWorldPosition = worldPosition.xyz;\n" +
                        "}\n";

        // Colours are squared on read and square-rooted at the end. The spot light lights a
        // fragment only when the cosine between the origin-to-light and fragment-to-light
        // directions exceeds 0.5; inside the cone the effect is that cosine to the tenth power,
        // e.g. 0.9 gives about 0.35, and outside it only ambient 0.64 remains. Normal-map texels
        // in 0..1 are remapped to -1..1 on fixed x and y tangents. Specular is scaled by (50 + 2)
        // / 8 = 6.5 and by the specular map's mean channel.
        String fragmentShader =
                "precision mediump float;\n" +
                        "const vec3 diffuse = vec3(0.36, 0.36, 0.36);\n" +
                        "const float shininess = 50.0;\n" +
                        "const vec3 ambientLightColor = vec3(0.64, 0.64, 0.64);\n" +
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
                        "uniform sampler2D normalMap;\n" +
                        "uniform sampler2D specularMap;\n" +
                        "// Per-Pixel Tangent Space Normal Mapping\n" +
                        "// http://blog.example/2009/11/per-pixel-tangent-space-normal-mapping.html\n" +
                        "vec3 perturbNormal2Arb(vec3 surf_norm) {\n" +
                        "    vec3 S = vec3(1.0, 0.0, 0.0);\n" +
                        "    vec3 T = vec3(0.0, 1.0, 0.0);\n" +
                        "    vec3 N = normalize(surf_norm);\n" +
                        "    vec3 mapN = texture2D(normalMap, vUv).xyz * 2.0 - 1.0;\n" +
                        "    mat3 tsn = mat3(S, T, N);\n" +
                        "    return normalize(tsn * mapN);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec4 texelColor = texture2D(map, vUv);\n" +
                        "    texelColor.xyz *= texelColor.xyz;\n" +
                        "    gl_FragColor = texelColor;\n" +
                        "    vec4 texelSpecular = texture2D(specularMap, vUv);\n" +
                        "    float specularStrength = ((texelSpecular.r + texelSpecular.g + texelSpecular.b) / 3.0);\n" +
                        "    vec3 viewPosition = normalize(vViewPosition);\n" +
                        "    vec3 normal = perturbNormal2Arb(normalize(vNormal));\n" +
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
                        "        float spotSpecularWeight = specularStrength * max(pow(spotDotNormalHalf, shininess), 0.0);\n" +
                        "        float specularNormalization = (shininess + 2.0) / 8.0;\n" +
                        "        spotSpecular += texelSpecular.rgb * spotLightColor * spotSpecularWeight * spotDiffuseWeight * specularNormalization * spotEffect;\n" +
                        "    }\n" +
                        "    gl_FragColor.xyz = gl_FragColor.xyz * (spotDiffuse + ambientLightColor) + spotSpecular;\n" +
                        "    gl_FragColor.xyz = sqrt(gl_FragColor.xyz);\n" +
                        "}\n";


        // Compile shader program instance.
        this.compileShaders(vertexShader, fragmentShader);

        // Matrices
        this.projectionMatrixLoc = GLES20.glGetUniformLocation(this.getProgram(), "projectionMatrix");
        // Looked up only after compileShaders, so that getProgram refers to the compiled program.
        this.modelMatrixLoc = GLES20.glGetUniformLocation(this.getProgram(), "modelMatrix");
        this.viewMatrixLoc = GLES20.glGetUniformLocation(this.getProgram(), "viewMatrix");
        this.modelViewMatrixLoc = GLES20.glGetUniformLocation(this.getProgram(), "modelViewMatrix");

        // Camera defaults.
        Matrix.setIdentityM(this.viewMatrix, 0);
        // Only the lighting uses viewMatrix, to place the spot light in view space; vertex
        // positions use the caller's model-view matrix.
        Matrix.translateM(this.viewMatrix, 0, 0, 0, 9);

        // Initialize the model matrix
        Matrix.setIdentityM(this.modelMatrix, 0);
    }
}
