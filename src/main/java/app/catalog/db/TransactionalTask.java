/*
 * Base for tasks that write one value in a single SQLite transaction: doInBackground opens the
 * writable database, lets the subclass's validate save through a CatalogStore, commits only when
 * validate returns true, then closes the database. The input comes back unchanged for
 * onPostExecute to pass to deliverResult.
 */
package app.catalog.db;

import android.database.sqlite.SQLiteDatabase;

import app.catalog.presenter.ContentCallback;

public abstract class TransactionalTask<Result>
	extends DatabaseTask<Result, Result> {

	public TransactionalTask(CatalogDatabase database, ContentCallback callback) {
		super(database, callback);
	}

	public abstract boolean validate(CatalogStore store, Result result);

	@Override
	@SafeVarargs
	public final Result doInBackground(Result... input) {
		Result output = input[0];
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		db.beginTransaction();
		try {
			CatalogStore store = new CatalogStore(db);
			if (validate(store, output)) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// An exception from validate is printed and swallowed, so the transaction ends
			// uncommitted and the input is still returned and delivered.
			e.printStackTrace();
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		if (db.isOpen()) {
			db.close();
		}
		return output;
	}

	@Override
	public final void onPostExecute(Result result) {
		deliverResult(result);
	}

}
