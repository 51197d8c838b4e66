/*
 * Saves a Session as a catalog inside TransactionalTask's transaction, passing along the template,
 * environment and location fixed at construction, then hands the session to onSectionLoaded.
 */
package app.catalog.db;

import agi.util.Environment;
import app.catalog.Session;
import app.catalog.presenter.ContentCallback;

public class DocumentSaveTask extends TransactionalTask<Session> {

	public final String template;

	public final Environment environment;

	public final String location;

	public DocumentSaveTask(CatalogDatabase database,
		ContentCallback callback, String template, Environment environment, String location) {
		super(database, callback);
		this.template = template;
		this.environment = environment;
		this.location = location;
	}

	@Override
	public boolean validate(CatalogStore store, Session result) {
		// A false return from saveCatalog leaves the transaction uncommitted; the session is still
		// delivered.
		return store.saveCatalog(result, template, environment, location);
	}

	@Override
	public void deliverResult(Session result) {
		getCallback().onSectionLoaded(result);
	}
}
