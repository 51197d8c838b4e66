/*
 * Contract for geometry that is uploaded to the GPU once and then drawn.
 */
package app.render.gl;

public interface GpuResource {
    void upload();
    void draw();
}
