/*
 * Base for the app's content providers. onCreate opens the shared writable database at startup,
 * and getType always throws.
 */
package app.client.storage;

import android.content.ContentProvider;
import android.net.Uri;

/**
 * Base content provider
 */
public abstract class ClientProvider extends ContentProvider {
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("getType() is not implemented for " + uri);
    }

    @Override
    public boolean onCreate() {
        return ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase() != null;
    }
}
