/*
 * Background task that decodes the image behind a content uri into a bitmap and passes it to the
 * base class's saveBitmap, which gives the resulting file. It also has a check for whether a uri
 * string starts with one provider's content prefix.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.fragment.ImageTask;

import java.io.File;
import java.io.IOException;

public class GalleryImageTask extends ImageTask<Uri, File> {

    public GalleryImageTask(Context context, Listener<File> listener) {
        super(context, listener);
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return uri != null && uri.toString().startsWith("content://com.google.android.apps.photos.content");
    }

    @Override
    public File doInBackground(Uri... params) {
        File outputFile = null;
        try {
            // Only the first uri is read, and an IOException while opening it leaves the result
            // null.
            Bitmap bitmap2 = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(params[0]));

            outputFile = saveBitmap(bitmap2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputFile;
    }
}
