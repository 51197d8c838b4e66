/*
 * Receives the stages of a catalog fetch: a start notice, an error Result, or one of three loaded
 * payloads.
 */
package app.catalog.presenter;

import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;

import java.util.List;

public interface ContentCallback
{
	void onStart();

	void onError(Result result);

	void onSectionLoaded(Session section);

	void onContentLoaded(ContentItem content);

	void onListLoaded(List<Page> contentList);
}
