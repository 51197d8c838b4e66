/*
 * Fetches catalog content over the network with Volley. URLs come from the signed request builder,
 * gain page_size and preview_date parameters, and go out as GET JSON requests on the shared queue.
 * Responses are parsed from their item object with CatalogParser and reported through the
 * callback. A missing item or a null parse yields an EmptyResult, and a Volley failure yields an
 * ErrorResult wrapping the error. The root section is not fetched: fetchRoot returns an empty
 * session from the catalog factory at once.
 */
package app.catalog.presenter;

import android.text.TextUtils;

import app.api.SignedRequestBuilder;
import app.catalog.CatalogFactory;
import app.catalog.CatalogParser;
import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;
import app.client.ClientConfig;
import app.core.RequestQueues;
import app.util2.UrlBuilder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RemoteContentSource implements ContentSource
{
	/**
	 * Formats preview_date with a two-digit month and day and a four-digit year.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	public final ClientConfig appContext;

	public final RequestQueue queue;

	public final SignedRequestBuilder requester;

	public RemoteContentSource(ClientConfig appContext)
	{
		this.appContext = appContext;
		this.requester = new SignedRequestBuilder(appContext, null);
		this.queue = RequestQueues.obtain(appContext.getApplicationContext());
	}

	@Override
	public void fetchContent(String sku, ContentCallback callback)
	{
		String uri = String.format("/simple/catalog/content/%s", sku);

		UrlBuilder request = requester.buildRequest(uri, null);
		addQueryParams(request, null);

		String url = request.getUrl();

		// Method 0 is Volley's GET, and the null body means no JSON is sent.
		JsonObjectRequest r1 = new JsonObjectRequest(0, url, null, new ContentResponseListener(callback), new VolleyErrorListener(callback));
		queue.add(r1);
	}

	@Override
	public void fetchRoot(ContentCallback callback)
	{
		// Completes synchronously, before this method returns, with a session built from null
		// lists.
		callback.onSectionLoaded(CatalogFactory.getInstance().createSession(null, null, null));
	}

	@Override
	public void fetchWebpage(String url, Session section, ContentCallback callback)
	{
		// The page url is appended directly to the path, with no separator added.
		String uri = String.format("%s%s", "/simple/ui/webpage", url);

		UrlBuilder request = requester.buildRequest(uri, null);
		// Page lists ask for 200 entries per page unless the builder already set page_size.
		addQueryParams(request, "200");

		String url1 = request.getUrl();

		JsonObjectRequest r1 = new JsonObjectRequest(0, url1, null, new SectionResponseListener(url, section, callback), new VolleyErrorListener(callback));
		queue.add(r1);
	}

	/**
	 * Adds each parameter only where the request lacks it; a null or empty pageSize skips
	 * page_size entirely.
	 */
	public final void addQueryParams(UrlBuilder request, String pageSize)
	{
		if (!TextUtils.isEmpty(pageSize))
		{
			if (TextUtils.isEmpty(request.getParam("page_size")))
			{
				request.setParam("page_size", pageSize);
			}
		}

		// A null calendar adds nothing. A calendar set one day ahead sends that day's date, while
		// one equal to the current time is not strictly after it and is left out.
		Calendar now = appContext.getCalendar();

		if (now != null)
		{
			if (TextUtils.isEmpty(request.getParam("preview_date")))
			{
				Date today = now.getTime();

				// only preview dates in the future are sent
				if (new Date().before(today))
				{
					request.setParam("preview_date", dateFormat.format(today));
				}
			}
		}
	}

	public static class SectionResponseListener implements Response.Listener<JSONObject>
	{
		public final String url;

		public final Session section;

		public final ContentCallback callback;

		public SectionResponseListener(String url, Session section, ContentCallback callback)
		{
			this.url = url;
			this.section = section;
			this.callback = callback;
		}

		@Override
		public void onResponse(JSONObject postData)
		{
			JSONObject items = postData.optJSONObject("item");

			List<Page> result = null;

			if (items != null)
			{
				CatalogParser parser = new CatalogParser();
				// The parsed children are tied to the given section and page url.
				result = parser.parsePageChildren(items, section, url);
			}

			if (result != null)
			{
				callback.onListLoaded(result);
			}
			else
			{
				// A response without an item object, or one the parser cannot turn into a list, is
				// reported as an EmptyResult with code 2.
				callback.onError(new Result.EmptyResult());
			}
		}
	}

	public static class VolleyErrorListener implements Response.ErrorListener
	{
		public final ContentCallback callback;

		public VolleyErrorListener(ContentCallback callback)
		{
			this.callback = callback;
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			callback.onError(new Result.ErrorResult(error));
		}
	}

	public static class ContentResponseListener implements Response.Listener<JSONObject>
	{
		public final ContentCallback callback;

		public ContentResponseListener(ContentCallback callback)
		{
			this.callback = callback;
		}

		@Override
		public void onResponse(JSONObject postData)
		{
			JSONObject item = postData.optJSONObject("item");

			ContentItem result = null;

			if (item != null)
			{
				CatalogParser parser = new CatalogParser();
				result = parser.parseProduct(item);
			}

			if (result != null)
			{
				callback.onContentLoaded(result);
			}
			else
			{
				// Same rule as for page lists: no item object or no parsed product gives an
				// EmptyResult.
				callback.onError(new Result.EmptyResult());
			}
		}
	}
}
