/*
 * Loads the ordered pages for one category id in the background and hands them to onListLoaded
 * only when the list is non-empty and no page has expired.
 */
package app.catalog.db;

import app.catalog.Page;
import app.catalog.presenter.ContentCallback;
import app.catalog.presenter.Result;

import java.util.List;

public class CategoryListTask extends QueryTask<List<Page>> {

    public final String categoryId;

    public CategoryListTask(CatalogDatabase database, ContentCallback callback,
        String categoryId) {
        super(database, callback);
        this.categoryId = categoryId;
    }

    @Override
    public void deliverResult(List<Page> cartridges) {
        getCallback().onListLoaded(cartridges);
    }

    @Override
    public List<Page> runQuery(CatalogStore store) {
        List<Page> list = store.loadCartridges(categoryId);

        // A null or empty list becomes an EmptyResult, which makes onPostExecute call onError
        // instead of delivering.
        if (list == null || list.size() == 0) {
            setError(new Result.EmptyResult());
            return list;
        }

        for (Page curr : list) {
            if (curr.isExpired()) {
                // The first expired page stops the scan and wraps the whole list in the error. For
                // example, with three pages where the second has expired, the third is never
                // checked.
                setError(new Result.ContentListResult(list));
                break;
            }
        }

        return list;
    }
}
