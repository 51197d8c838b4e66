/*
 * Saves one ContentItem through saveProduct in a transaction and reports it to onContentLoaded.
 */
package app.catalog.db;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallback;

public class ProductSaveTask extends TransactionalTask<ContentItem> {

	public ProductSaveTask(CatalogDatabase database, ContentCallback callback) {
		super(database, callback);
	}

	@Override
	public boolean validate(CatalogStore store, ContentItem result) {
		return store.saveProduct(result);
	}

	@Override
	public void deliverResult(ContentItem result) {
		// A null callback is allowed here; the item then goes unreported.
		if (getCallback() != null) {
			getCallback().onContentLoaded(result);
		}
	}
}
