package app.gallery;

import app.util.Permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

/**
 * Chooses where new image files go: always a .cardapp subfolder of either the external cache or
 * the given cache directory.
 */
public class ImageFiles {

    /**
     * Creates a file for a new image.
     *
     * @param context a context to query storage for external cache directory
     * @param cacheDir a cache directory if external storage is not available
     * @return a file for a new image
     */
    public static File getImageFile(Context context, File cacheDir) {

        final String imageFileName = newImageFileName();

        return resolveImageFile(context, cacheDir, imageFileName);
    }

    /**
     * Initialize the app subdirectory under an arbitrary prefix.
     */
    public static File getAppDirFile(File prefix, String imageFileName) {

        // Every image goes into the .cardapp folder under the prefix, which is created when
        // missing.
        File appCacheDir = new File(prefix.toString(), ".cardapp");

        // Create the directory if it is missing.
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        File file = new File(appCacheDir, imageFileName);

        return file;
    }

    /**
     * Check storage permission and resolve the image file in the app directory.
     */
    public static File resolveImageFile(Context context, File cacheDir, String imageFileName) {

        String extStoreState = Environment.getExternalStorageState();

        Permissions.prepare(context, null);
        int perm = Permissions.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean allowExtStore = perm == PackageManager.PERMISSION_GRANTED;

        File imageFile;
        // External cache is used only when write permission is granted and storage reports
        // mounted; any other state falls back to cacheDir.
        if (!allowExtStore || !Environment.MEDIA_MOUNTED.equals(extStoreState)) {
            // If we don't have external storage options, use our own directory.
            imageFile = getAppDirFile(cacheDir, imageFileName);
        } else {
            // Try for external storage cache directory.
            imageFile = getAppDirFile(context.getExternalCacheDir(), imageFileName);
        }

        return imageFile;
    }


    /**
     * Generate a new image file name.
     * @return a new image file name
     */
    public static String newImageFileName() {
        // Example: "agimage-" plus a 36-character random UUID plus ".jpg" gives a 48-character
        // name, unique per call in practice.
        final String imageFileName = String.format("agimage-%s.jpg", UUID.randomUUID().toString());
        return imageFileName;
    }
}
