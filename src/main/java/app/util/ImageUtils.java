/*
 * Frees the bitmap that an ImageView shows.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageUtils {

    /**
     * Takes the bitmap out of the view and frees it.
     */
    public static void recycle(ImageView view) {
        Drawable drawable = view.getDrawable();
        // The view is emptied first so it never draws a recycled bitmap; a drawable that is not a
        // BitmapDrawable is only detached.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Any other view sharing this bitmap loses it too; a bitmap that is already recycled
            // is left alone.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
