/*
 * Runs a read query off the main thread and routes the outcome on the main thread. doInBackground
 * opens a readable database, lets the subclass's runQuery produce a result and possibly an error,
 * then closes the database. onPostExecute sends error cases to onError and everything else to
 * deliverResult.
 */
package app.catalog.db;

import android.database.sqlite.SQLiteDatabase;

import app.catalog.presenter.ContentCallback;

public abstract class QueryTask<Result> extends DatabaseTask<Void, Result> {

    /**
     * Fully qualified because the type parameter named Result hides the presenter class of the
     * same name.
     */
    public app.catalog.presenter.Result error;

    public QueryTask(CatalogDatabase database, ContentCallback callback) {
        super(database, callback);
    }

    public abstract Result runQuery(CatalogStore store);

    @Override
    public final Result doInBackground(Void... paras) {
        SQLiteDatabase database = getDatabase().getReadableDatabase();
        Result dataObject = runQuery(new CatalogStore(database));

        if (database.isOpen()) {
            database.close();
        }

        return dataObject;
    }

    public void setError(app.catalog.presenter.Result error) {
        this.error = error;
    }

    @Override
    public final void onPostExecute(Result dataObject) {
        if (getCallback() == null) {
            return;
        }

        // A null result with no error set still goes to onError, which then receives null.
        if (error != null || dataObject == null) {
            getCallback().onError(error);
        } else {
            deliverResult(dataObject);
        }
    }
}
