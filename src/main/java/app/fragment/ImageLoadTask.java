/*
 * Background task that turns a path into a Bitmap for a ResultCallback. URLs starting with http,
 * https included, go through ThumbnailLoader, and other paths are decoded from local files.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.render3.DensityHelper;
import app.render3.ThumbnailLoader;

import java.io.File;

/**
 * Loads a bitmap from a URL or a local file in the background.
 */
public class ImageLoadTask extends ContextAsyncTask<String, Bitmap> {

    public ImageLoadTask(Context context, Callback listener) {
        super(context, listener);
    }

    @Override
    public Bitmap doInBackground(String... paths) {
        // Only the first path is used; any further paths are ignored.
        return loadBitmap(getContext(), paths[0]);
    }

    /**
     * Loads a bitmap from an http URL or from an existing local file.
     * @return the bitmap, or null if the path is empty or no such file exists
     */
    public static Bitmap loadBitmap(Context context, String path) {
        // Null and empty paths return null, and so does a local path that does not exist;
        // decodeFile also returns null when the file cannot be decoded.
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http")) {
                DensityHelper.getAdjustedDensity(context);
                return new ThumbnailLoader(context).loadBitmap(path);
            }
            else {
                if(new File(path).exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 keeps full colour and alpha, at four bytes per pixel.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    return BitmapFactory.decodeFile(path, options);
                }
            }
        }

        return null;
    }

    public interface Callback extends ResultCallback<Bitmap> { }
}
