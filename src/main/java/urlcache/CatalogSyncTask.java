/*
 * Rebuilds content_modified from the catalog database on a background thread. The steps run in a
 * fixed order: attach the catalog file as schema catalog, delete every content_modified row, copy
 * dates from the two product tables, then detach. The view's stale flag depends on these rows.
 * Only the insert step catches SQL errors; errors from the other steps propagate out of
 * doInBackground.
 */
package urlcache;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.client.ClientConfig;
import app.catalog.db.CatalogDbConfig;

/**
 * Copies the content modification dates from the catalog database into the
 * cache metadata schema.
 */
public final class CatalogSyncTask extends AsyncTask<Void, Void, Void> {

    public final CacheDatabase helper;
    public final ClientConfig app;

    public CatalogSyncTask(CacheDatabase helper, ClientConfig app) {
        this.helper = helper;
        this.app = app;
    }

    @Override
    public Void doInBackground(Void... voids) {
        SQLiteDatabase database = helper.getWritableDatabase();
        attachCatalog(database);
        clearModified(database);
        importProducts(database);
        detachCatalog(database);
        return null;
    }

    public final void attachCatalog(SQLiteDatabase database) {
        CatalogDbConfig dbConfig = new CatalogDbConfig(app);
        String databaseFilename = dbConfig.getDatabaseName();
        String path = app.getApplicationContext().getDatabasePath(databaseFilename).getAbsolutePath();
        // The catalog file comes from the app's standard database directory. Attaching it makes
        // the catalog.product names in importProducts resolvable on this connection.
        database.execSQL(String.format("ATTACH DATABASE '%s' AS catalog", path));
    }

    public final void clearModified(SQLiteDatabase database) {
        database.delete("content_modified", null, null);
    }

    public final void importProducts(SQLiteDatabase database) {
        // UNION removes only duplicate (content_id, last_modified) pairs. An ID listed with two
        // different dates keeps both rows.
        String sql =
            "INSERT INTO content_modified (content_id, last_modified)\n" +
            "SELECT content_id, last_modified FROM catalog.product\n" +
            "UNION\n" +
            "SELECT content_id, last_modified FROM catalog.marketing_product";
        try {
            // The failure is caught, so detachCatalog still runs afterwards.
            database.execSQL(sql);
        } catch (SQLException e) {
            // Failures are ignored; content_modified then stays empty.
        }
    }

    public final void detachCatalog(SQLiteDatabase database) {
        database.execSQL("DETACH catalog");
    }
}
