/*
 * Loads the catalog session for a client id, environment and preview date in the background; it
 * reaches onSectionLoaded only when it exists and has not expired.
 */
package app.catalog.db;

import agi.util.Environment;

import app.catalog.Session;
import app.catalog.presenter.ContentCallback;
import app.catalog.presenter.Result;

public class ContentTask extends QueryTask<Session> {

    public final String clientId;
    public final Environment environment;
    public final String previewDate;

    public ContentTask(CatalogDatabase database, ContentCallback callback, String clientId,
        Environment environment, String previewDate) {
        super(database, callback);
        this.clientId = clientId;
        this.environment = environment;
        this.previewDate = previewDate;
    }

    @Override
    public void deliverResult(Session session) {
        getCallback().onSectionLoaded(session);
    }

    @Override
    public Session runQuery(CatalogStore store) {
        Session session = store.loadCatalog(clientId, environment, previewDate);

        // An expired session is still returned, but it travels inside SectionResult, so the
        // callback receives it through onError rather than onSectionLoaded.
        if (session == null) {
            setError(new Result.EmptyResult());
        } else if (session.isExpired()) {
            setError(new Result.SectionResult(session));
        }

        return session;
    }
}
