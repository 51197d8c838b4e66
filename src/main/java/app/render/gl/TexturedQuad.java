/*
 * Pairs an aspect-correct quad mesh of the given size with the unlit texture program.
 */
package app.render.gl;

import android.graphics.Bitmap;

public class TexturedQuad extends LayerDrawable {

    public TexturedQuad(Bitmap bitmap, int width, int height) {
        super(new QuadMesh(width, height), new FlatTexturedProgram(bitmap));
    }

}
