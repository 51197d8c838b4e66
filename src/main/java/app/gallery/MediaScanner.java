/*
 * Asks the platform media scanner to index one uri. scan stores the uri and opens a connection.
 * Once connected, the scan of that uri as an image starts. On completion the connection is closed,
 * and the path and uri go to the listener if there is one. scan must come first, because both
 * callbacks read the connection and uri it stores.
 */
package app.gallery;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public MediaScannerConnection connection;

    public Context context;

    public ScanCompletedListener listener;

    public Uri uri;

    public interface ScanCompletedListener {
        void onScanCompleted(String path, Uri uri);
    }

    public MediaScanner(Context context, ScanCompletedListener listener) {

        this.context = context;
        this.listener = listener;
    }

    public void scan(Uri uri) {

        this.uri = uri;
        this.connection = new MediaScannerConnection(context, this);
        this.connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(uri.toString(), "image/*");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        connection.disconnect();

        if (listener != null) {
            listener.onScanCompleted(path, uri);
        }
    }
}
