/*
 * Base AsyncTask that carries the database helper and the callback into background work, with no
 * progress updates; subclasses implement deliverResult to pass a successful result to the matching
 * callback method.
 */
package app.catalog.db;

import android.os.AsyncTask;

import app.catalog.presenter.ContentCallback;

public abstract class DatabaseTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    public final CatalogDatabase database;
    public final ContentCallback callback;

    public DatabaseTask(CatalogDatabase database, ContentCallback callback) {
        this.database = database;
        this.callback = callback;
    }

    public CatalogDatabase getDatabase() {
        return database;
    }

    public ContentCallback getCallback() {
        return callback;
    }

    public abstract void deliverResult(Result dataObject);
}
