/*
 * Keeps a picked image's local file Uri and a 3x3 transform, serializes them by hand, and loads
 * the image downsampled toward a requested size. Bitmap, dimension and drawable getters all route
 * through loadBitmap or loadImageDimensions, which read the Uri's string as a file path. Both use
 * a bounds-only decode first and calculateInSampleSize to pick the reduction.
 */
package agi.product.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.design.ImageSource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImagePicker implements ImageSource, Serializable {
    public int mUniqueIdentifier;
    public Uri mLocalUri = null;
    public Matrix mImageTransform;
    /**
     * Passing this to loadImageDimensions returns the file's full dimensions instead of the
     * sampled ones.
     */
    public static final int NATURAL_DIMENSIONS = -1;

    public ImagePicker(int uniqueIdentifier) {
        mImageTransform = new Matrix();
        mUniqueIdentifier = uniqueIdentifier;
    }

    /**
     * Reads the id, the Uri text ("none" meaning no image), then the nine matrix values, in the
     * same order writeObject writes them.
     */
    private void readObject(ObjectInputStream ois) throws IOException {
        mUniqueIdentifier = ois.readInt();
        final String localUriString = ois.readUTF();
        mLocalUri = null;
        if (!"none".equals(localUriString))
            mLocalUri = Uri.parse(localUriString);
        float[] matrix = new float[9];
        for (int i = 0 ; i < 9 ; i++)
            matrix[i] = ois.readFloat();
        mImageTransform = new Matrix();
        mImageTransform.setValues(matrix);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeInt(mUniqueIdentifier);
        if (mLocalUri == null)
            oos.writeUTF("none");
        else
            oos.writeUTF(mLocalUri.toString());
        float[] matrix = new float[9];
        mImageTransform.getValues(matrix);
        for (int i = 0 ; i < 9 ; i++)
            oos.writeFloat(matrix[i]);
    }

    @Override
    public void setImage(Uri uri) {
        mLocalUri = uri;
    }

    @Override
    public void removeImage() {
        mLocalUri = null;
    }

    @Override
    public Uri getImageUri() {
        return mLocalUri;
    }

    @Override
    public void setImageTransform(Matrix transform) {
        mImageTransform = transform;
    }

    @Override
    public Matrix getImageTransform() {
        return mImageTransform;
    }

    @Override
    public int getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public void setProperties(ImageSource.ImageLocation snapshot) {
        mImageTransform = snapshot.getTransform();
        mLocalUri = snapshot.getUri();
    }

    @Override
    public Bitmap getImageBitmap() {
        // 500 is also the cap in clampSampleSize, so the default is the largest requestable size.
        return getImageBitmap(500);
    }

    @Override
    public Bitmap getImageBitmap(int requestedSize) {
        return loadBitmap(mLocalUri,  requestedSize);
    }

    public int[] getImageDimensions() {
        return getImageDimensions(500);
    }
    
    @Override
    public int[] getImageDimensions(int requestedSize) {
        return loadImageDimensions(mLocalUri, requestedSize);
    }

    @Override
    public Drawable getImageDrawable() {
        return getImageDrawable(500);
    }
    
    public Drawable getImageDrawable(int requestedSize) {
        return toDrawable(loadBitmap(mLocalUri, requestedSize));
    }

    /**
     * Clamps the requested pixel size, not the sample factor. For example, 800 becomes 500, -3
     * becomes 0, and 300 stays 300.
     */
    public final int clampSampleSize(int requestedSize) {
        int sampleSize;
        if (requestedSize > 500)
            sampleSize = 500;
        else if (requestedSize < 0)
            sampleSize = 0;
        else
            sampleSize = requestedSize;
        return sampleSize;
    }
    public final Bitmap loadBitmap(Uri uri, int requestedSize) {
        Bitmap bitmap = null;
        if (uri != null && !"".equals(uri.toString())) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only outHeight and outWidth, with no pixels, so the sample
            // size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            options.inInputShareable = true;
            options.inPurgeable = true;
            BitmapFactory.decodeFile(uri.toString(), options);
            // A size of 0 or less skips sampling and decodes at full resolution.
            if (requestedSize > 0) {
                options.inSampleSize = calculateInSampleSize(clampSampleSize(requestedSize), options.outHeight, options.outWidth);
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(uri.toString(), options);
            // decodeFile returns null for a missing or undecodable file, and that null is passed
            // on to callers and toDrawable. Density 160 is matched by setTargetDensity(160) in
            // toDrawable, so the drawable is not rescaled.
            if (bitmap != null)
                bitmap.setDensity(160);
        }
        return bitmap;
    }

    public final int[] loadImageDimensions(Uri uri, int requestedSize) {
        // Returns {height, width}, in that order, with -1 for both when there is no Uri.
        int[] dimensions = new int[2];
        dimensions[0] = -1;
        dimensions[1] = -1;
        if (uri != null && !"".equals(uri.toString())) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inInputShareable = true;
            options.inPurgeable = true;
            BitmapFactory.decodeFile(uri.toString(), options);
            dimensions[0] = options.outHeight;
            dimensions[1] = options.outWidth;
            if (requestedSize != NATURAL_DIMENSIONS) {
                int sampleSize = clampSampleSize(requestedSize);
                options.inSampleSize = calculateInSampleSize(sampleSize, dimensions[0], dimensions[1]);
                // inJustDecodeBounds is still true, so this second pass only reports the size
                // after sampling.
                BitmapFactory.decodeFile(uri.toString(), options);
                dimensions[0] = options.outHeight;
                dimensions[1] = options.outWidth;
            }
        }
        return dimensions;
    }

    public final Drawable toDrawable(Bitmap bitmap) {
        Drawable drawnImage = null;

        if (bitmap != null) {
            drawnImage = new BitmapDrawable(bitmap);
            ((BitmapDrawable) drawnImage).setTargetDensity(160);
        }

        return drawnImage;
    }

    /**
     * Divides each side by reqSize, rounds, and takes the smaller factor. For example, with 500
     * and a 3000x2000 image, 6 and 4 give 4. With a 1200x300 image, 2 and 1 give 1, so the short
     * side is not shrunk below reqSize.
     */
    public int calculateInSampleSize(int reqSize, int height, int width) {
        int sampleSize = 1;
        if (height > reqSize || width > reqSize) {

            final int halfHeight = Math.round(height / (float) reqSize);
            final int halfWidth = Math.round(width / (float) reqSize);

            sampleSize = Math.min(halfHeight, halfWidth);
        }
        return sampleSize;
    }
}
