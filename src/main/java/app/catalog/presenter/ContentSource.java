/*
 * Three asynchronous catalog fetches, each reporting through a ContentCallback.
 */
package app.catalog.presenter;

import app.catalog.Session;

public interface ContentSource
{
	public void fetchRoot(ContentCallback callback);

	public void fetchWebpage(String url, Session section, ContentCallback callback);

	public void fetchContent(String sku, ContentCallback callback);
}
