/*
 * Collects a chain of content items by using each item's imageUrl2 value as the SKU of the next
 * fetch. The chain stops when that value is empty, was already fetched, or the fetch fails. The
 * items list lives on the loader and is never cleared, so it grows across calls and each callback
 * receives that same list.
 */
package app.catalog.presenter;

import app.catalog.ContentItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentTreeLoader
{
	public final ContentSource source;

	public final ArrayList<ContentItem> items = new ArrayList<ContentItem>();

	public ContentTreeLoader(ContentSource source)
	{
		this.source = source;
	}

	public static ArrayList getItems(ContentTreeLoader loader)
	{
		return loader.items;
	}

	public void loadContent(final ContentItem parent, final ContentListCallback callback)
	{
		loadContent(parent, callback, new HashSet<String>());
	}

	private void loadContent(final ContentItem parent, final ContentListCallback callback, final Set<String> fetched)
	{
		if (!items.contains(parent))
		{
			items.add(parent);
		}

		String baseUrl = parent.getImageUrl2();

		// fetched.add returns false for a repeated SKU, which ends a cycle such as A pointing to B
		// and B back to A.
		if (baseUrl == null || "".equals(baseUrl) || !fetched.add(baseUrl))
		{
			callback.onLoaded(items);
		}
		else
		{
			source.fetchContent(parent.getImageUrl2(), new ContentCallbackAdapter()
			{
				@Override
				public void onError(Result result)
				{
					super.onError(result);
					callback.onLoaded(getItems(ContentTreeLoader.this));
				}

				@Override
				public void onContentLoaded(ContentItem content)
				{
					super.onContentLoaded(content);
					ContentTreeLoader.this.loadContent(content, callback, fetched);
				}
			}
			);
		}
	}

	public interface ContentListCallback
	{
		void onLoaded(List<ContentItem> items);
	}
}
