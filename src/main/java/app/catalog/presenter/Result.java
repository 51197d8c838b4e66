/*
 * Pairs a status code with an optional payload. Code 1 carries a Volley error and code 2 carries
 * nothing. Code 3, set by every BaseResult subclass, carries loaded content, a page list or a
 * session. ContentPresenter checks for code 3 before casting an error's Result to the matching
 * subclass to use its payload.
 */
package app.catalog.presenter;

import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;

import com.android.volley.VolleyError;

import java.util.List;

public class Result<T>
{
	public final int code;

	public final T payload;

	public Result(int code, T payload)
	{
		this.code = code;
		this.payload = payload;
	}

	public int getCode()
	{
		return code;
	}

	public T getPayload()
	{
		return payload;
	}

	public static class EmptyResult extends Result<Void>
	{
		public EmptyResult()
		{
			super(2, null);
		}
	}

	public static class ErrorResult extends Result<VolleyError>
	{
		public ErrorResult(VolleyError error)
		{
			super(1, error);
		}
	}

	public static abstract class BaseResult<T> extends Result<T>
	{
		public BaseResult(T payload)
		{
			super(3, payload);
		}
	}

	public static class ContentResult extends BaseResult<ContentItem>
	{
		public ContentResult(ContentItem payload)
		{
			super(payload);
		}
	}

	public static class ContentListResult extends BaseResult<List<Page>>
	{
		public ContentListResult(List<Page> payload)
		{
			super(payload);
		}
	}

	public static class SectionResult extends BaseResult<Session>
	{
		public SectionResult(Session payload)
		{
			super(payload);
		}
	}
}
