/*
 * Saves a list of pages as cartridges inside the transaction that TransactionalTask opens, then
 * passes the same list to onListLoaded.
 */
package app.catalog.db;

import app.catalog.Page;
import app.catalog.presenter.ContentCallback;

import java.util.List;

public class CartridgeListTask extends TransactionalTask<List<Page>> {

	public CartridgeListTask(CatalogDatabase database, ContentCallback callback) {
		super(database, callback);
	}

	@Override
	public boolean validate(CatalogStore store, List<Page> result) {
		// save in database
		for (Page item: result) {
			// The first failed save returns false, so the transaction is never marked successful
			// and the earlier saves in the loop are rolled back with it.
			if (!store.saveCartridge(item)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void deliverResult(List<Page> result) {
		getCallback().onListLoaded(result);
	}
}
