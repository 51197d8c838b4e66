/*
 * Extends ContextAsyncTask with saveBitmap, which subclasses call during background work to write
 * a Bitmap as a JPEG file and get that File back.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Bitmap;

import app.gallery.ImageFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A background task whose images are written as JPEG files where the app keeps its new images.
 */
public abstract class ImageTask<P, R> extends ContextAsyncTask<P, R> {

    public interface Listener<R> extends ResultCallback<R> { }

    public ImageTask(Context context, Listener<R> listener) {
        super(context, listener);
    }

    public File saveBitmap(Bitmap bitmap) throws IOException {
        // ImageFiles chooses the file inside the app's cache directory.
        File file = ImageFiles.getImageFile(getContext(), getContext().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        // The finally closes the stream even when compress throws; failures opening or closing the
        // file reach the caller as IOException.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
