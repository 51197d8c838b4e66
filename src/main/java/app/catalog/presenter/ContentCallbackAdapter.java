/*
 * Implements every ContentCallback method as a no-op, so listeners override only the results they
 * handle and subclasses can call super.
 */
package app.catalog.presenter;

import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;

import java.util.List;

public abstract class ContentCallbackAdapter implements ContentCallback
{
	@Override
	public void onStart()
	{

	}

	@Override
	public void onError(Result result)
	{

	}

	@Override
	public void onSectionLoaded(Session section)
	{

	}

	@Override
	public void onContentLoaded(ContentItem content)
	{

	}

	@Override
	public void onListLoaded(List<Page> contentList)
	{

	}
}
