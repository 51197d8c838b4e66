/*
 * Pairs geometry with the shader that draws it. load uploads the geometry and then sets up the
 * shader; render applies the shader's uniforms and then draws.
 */
package app.render.gl;

public class LayerDrawable {
    public final GpuResource resource;
    public final ShaderProgram shader;

    public LayerDrawable(GpuResource resource, ShaderProgram shader) {
        this.resource = resource;
        this.shader = shader;
    }

    public void render(float[] model, int offset) {
        this.shader.applyUniforms(model, offset);
        this.resource.draw();
    }

    public void setTransform(float[] matrix) {
        this.shader.setMatrix(matrix);
    }

    public void load() {
        this.resource.upload();
        this.shader.setupShaders();
    }
}
