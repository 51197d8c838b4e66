/*
 * Implements ContentSource over the local SQLite catalog. Each fetch or save call starts a new
 * AsyncTask on the shared CatalogDatabase and returns at once; results arrive later through the
 * given ContentCallback. The client id, environment and preview date are fixed at construction and
 * passed to the tasks that load or save a whole catalog, so one repository serves one client
 * configuration.
 */
package app.catalog.db;

import agi.util.Environment;

import android.content.Context;

import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;
import app.catalog.presenter.ContentCallback;
import app.catalog.presenter.ContentSource;
import app.client.ClientConfig;

import java.util.List;

public class CatalogRepository implements ContentSource {

    public final CatalogDatabase database;
    public final String clientId;
    public final Environment environment;
    public final String previewDate;

    /**
     * The ClientConfig is cast to Context, so the object passed in must also be an Android Context
     * or construction fails with ClassCastException. The database name comes from CatalogDbConfig,
     * and the schema version is 6.
     */
    public CatalogRepository(ClientConfig clientConfig) {
        clientId =  clientConfig.getClientId();

        CatalogDbConfig config = new CatalogDbConfig(clientConfig);
        environment = config.getEnvironment();
        previewDate = config.getDate();

        String databaseName = config.getDatabaseName();
        database = new CatalogDatabase((Context) clientConfig, databaseName, 6);
    }

    @Override
    public void fetchContent(String id, ContentCallback callback) {
        new ProductTask(database, callback, id).execute();
    }

    @Override
    public void fetchRoot(ContentCallback callback) {
        new ContentTask(database, callback, clientId, this.environment,
            this.previewDate).execute();
    }

    @Override
    public void fetchWebpage(String id, Session session, ContentCallback callback) {
        new CategoryListTask(database, callback, id).execute();
    }

    public void saveContent(Session document, ContentCallback callback) {
        new DocumentSaveTask(database, callback, clientId, this.environment,
            this.previewDate).execute(document);
    }

    public void saveCatalog(ContentItem item, ContentCallback callback) {
        new ProductSaveTask(database, callback).execute(item);
    }

    public void saveItems(List<Page> items, ContentCallback callback) {
        new CartridgeListTask(database, callback).execute(items);
    }
}
