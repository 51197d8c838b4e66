/*
 * Loads one product by id in the background and passes it to onContentLoaded unless it is missing
 * or locked.
 */
package app.catalog.db;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallback;
import app.catalog.presenter.Result;

public class ProductTask extends QueryTask<ContentItem> {

    public final String productId;

    public ProductTask(CatalogDatabase database, ContentCallback callback, String productId) {
        super(database, callback);
        this.productId = productId;
    }

    @Override
    public void deliverResult(ContentItem item) {
        if (getCallback() != null) {
            getCallback().onContentLoaded(item);
        }
    }

    @Override
    public ContentItem runQuery(CatalogStore store) {
        ContentItem item = store.loadProduct(productId);

        if (item == null) {
            setError(new Result.EmptyResult());
        } else if (item.isLocked()) {
            setError(new Result.ContentResult(item));
        }

        return item;
    }
}
