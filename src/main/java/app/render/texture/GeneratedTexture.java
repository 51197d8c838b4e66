/*
 * Holds one bitmap that TextureFactory makes for a named texture; the field and getBitmap give
 * that same bitmap.
 */
package app.render.texture;

import android.graphics.Bitmap;

/**
 * A bitmap made for the 3-D preview, handed to the renderer under its texture name.
 */
public class GeneratedTexture {
    public final Bitmap bitmap;

    public GeneratedTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
