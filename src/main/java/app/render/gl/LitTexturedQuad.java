/*
 * Pairs an aspect-correct quad mesh of the given size with the spot-lit texture program.
 */
package app.render.gl;

import android.graphics.Bitmap;

public class LitTexturedQuad extends LayerDrawable {

    public LitTexturedQuad(Bitmap bitmap, int width, int height) {
        super(new QuadMesh(width, height), new LitTexturedProgram(bitmap));
    }

}
