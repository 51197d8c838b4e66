/*
 * A layer that draws a width-by-height quad with the foil shader's colour, normal and specular
 * bitmaps.
 */
package app.render.gl;

import android.graphics.Bitmap;

public class FoilLayer extends LayerDrawable {

    public FoilLayer(Bitmap map, Bitmap normalMap, Bitmap specularMap, int width, int height) {
        super(new QuadMesh(width, height), new FoilShader(map, normalMap, specularMap));
    }
}
