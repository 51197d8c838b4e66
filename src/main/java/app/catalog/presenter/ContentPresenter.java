/*
 * Serves catalog content from the local repository first and falls back to the remote source when
 * the repository reports an error. Each fetch wraps the caller's callback in a CallbackWrapper. A
 * repository error triggers onStart and then a network fetch, whose result is saved back to the
 * repository before the shared UrlCache is cleared. If the network also fails and the repository's
 * error carried a code 3 Result, that Result's payload is delivered instead of the network error.
 * Sections and page lists wait for a purchase check before they reach the caller.
 */
package app.catalog.presenter;

import agi.billing.PurchaseManager;

import android.content.Context;

import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;
import app.catalog.db.CatalogRepository;
import app.client.ClientConfig;
import urlcache.UrlCache;

import java.util.List;

public class ContentPresenter implements ContentSource
{
	public final CatalogRepository store;

	public final RemoteContentSource source;

	public final PurchaseManager purchases;

	public ContentPresenter(Context context)
	{
		// The application context must be a ClientConfig; any other Application type fails this
		// cast with ClassCastException.
		this((ClientConfig)context.getApplicationContext(), context);
	}

	public ContentPresenter(ClientConfig appContext, Context context)
	{
		this.source = new RemoteContentSource(appContext);
		this.store = new CatalogRepository(appContext);
		this.purchases = PurchaseManager.getInstance(context);
		// Initialised here with null, before any fetch can reach a purchase check.
		this.purchases.initialize(null);
	}

	@Override
	public void fetchContent(final String sku, final ContentCallback delegate)
	{
		final ContentCallback wrapper = new CallbackWrapper(delegate)
		{
			@Override
			public void onError(final Result result)
			{
				// Tells the caller a network fetch is starting, before the request is made.
				getDelegate().onStart();

				RemoteContentSource remoteContentSource = getRemoteSource(ContentPresenter.this);
				remoteContentSource.fetchContent(sku, new ContentCallbackAdapter()
				{
					@Override
					public void onError(Result err)
					{
						// fall back to the locally stored content if there was any
						if (result != null && result.getCode() == 3)
						{
							getDelegate().onContentLoaded(((Result.ContentResult)result).getPayload());
							clearDelegate();
						}
						else
						{
							getDelegate().onError(err);
							clearDelegate();
						}
					}

					@Override
					public void onContentLoaded(ContentItem content)
					{
						CatalogRepository catalogRepository = getContentStore(ContentPresenter.this);
						// The caller's callback is handed to the save instead of being called
						// here, so onContentLoaded reaches the caller only through the repository;
						// the delegate is cleared as soon as the call returns.
						catalogRepository.saveCatalog(content, getDelegate());
						UrlCache.getInstance().clearCache();
						clearDelegate();
					}
				});
			}

			@Override
			public void onContentLoaded(ContentItem content)
			{
				// On a repository hit the content is delivered as it is, with no network request
				// and no cache clearing.
				getDelegate().onContentLoaded(content);
				clearDelegate();
			}
		};

		this.store.fetchContent(sku, wrapper);
	}

	@Override
	public void fetchRoot(final ContentCallback delegate)
	{
		final ContentCallback wrapper = new CallbackWrapper(delegate)
		{
			@Override
			public void onSectionLoaded(final Session section)
			{
				// The section is rendered before the purchase check, and the caller hears of it
				// only once purchases are ready.
				section.render(ContentPresenter.this);

				section.checkPurchases(new Session.PurchaseCheck(getPurchaseManager(ContentPresenter.this))
				{
					@Override
					public void onPurchasesReady()
					{
						getDelegate().onSectionLoaded(section);
						clearDelegate();
					}
				}
				);
			}
		};

		// The repository reports to this adapter rather than to the wrapper, so its errors start
		// the remote fallback instead of reaching the caller.
		this.store.fetchRoot(new ContentCallbackAdapter()
		{
			@Override
			public void onError(final Result result)
			{
				wrapper.onStart();

				RemoteContentSource remoteContentSource = getRemoteSource(ContentPresenter.this);
				remoteContentSource.fetchRoot(new ContentCallbackAdapter()
				{
					@Override
					public void onError(Result err)
					{
						// Code 3 marks a repository error that still carried a section, and that
						// section is used when the network also fails.
						if (result != null && result.getCode() == 3)
						{
							wrapper.onSectionLoaded(((Result.SectionResult)result).getPayload());
						}
						else
						{
							wrapper.onError(err);
						}
					}

					@Override
					public void onSectionLoaded(Session section)
					{
						CatalogRepository catalogRepository = getContentStore(ContentPresenter.this);
						// The wrapper, not the raw delegate, is passed to the save, so any section
						// reported from there still goes through render and the purchase check.
						catalogRepository.saveContent(section, wrapper);
						UrlCache.getInstance().clearCache();
					}
				});
			}

			@Override
			public void onSectionLoaded(Session section)
			{
				// A repository hit also goes through the wrapper, so it gets the same render and
				// purchase check.
				wrapper.onSectionLoaded(section);
			}
		}
		);
	}

	@Override
	public void fetchWebpage(final String url, final Session section, final ContentCallback delegate)
	{
		final ContentCallback wrapper = new CallbackWrapper(delegate)
		{
			@Override
			public void onListLoaded(final List<Page> contentList)
			{
				for (Page page : contentList)
				{
					// Each page is attached to the section before the purchase check runs over
					// that section.
					page.setSession(section);
				}

				section.checkPurchases(new Session.PurchaseCheck(getPurchaseManager(ContentPresenter.this))
				{
					@Override
					public void onPurchasesReady()
					{
						getDelegate().onListLoaded(contentList);
						clearDelegate();
					}
				}
				);
			}
		};

		this.store.fetchWebpage(url, section, new ContentCallbackAdapter()
		{
			@Override
			public void onError(final Result result)
			{
				wrapper.onStart();

				RemoteContentSource remoteContentSource = getRemoteSource(ContentPresenter.this);
				remoteContentSource.fetchWebpage(url, section, new ContentCallbackAdapter()
				{
					@Override
					public void onError(Result error)
					{
						if (result != null && result.getCode() == 3)
						{
							wrapper.onListLoaded(((Result.ContentListResult)result).getPayload());
						}
						else
						{
							wrapper.onError(error);
						}
					}

					@Override
					public void onListLoaded(List<Page> parsedList)
					{
						CatalogRepository catalogRepository = getContentStore(ContentPresenter.this);
						// As with sections, the wrapper receives the saved list, so the pages
						// still get attached and checked.
						catalogRepository.saveItems(parsedList, wrapper);
						UrlCache.getInstance().clearCache();
					}
				});
			}

			@Override
			public void onListLoaded(List<Page> contentList)
			{
				wrapper.onListLoaded(contentList);
			}
		}
		);
	}

	/**
	 * Static accessors through which the anonymous callbacks reach the presenter's fields.
	 */
	public static PurchaseManager getPurchaseManager(ContentPresenter presenter)
	{
		return presenter.purchases;
	}

	public static CatalogRepository getContentStore(ContentPresenter presenter)
	{
		return presenter.store;
	}

	public static RemoteContentSource getRemoteSource(ContentPresenter presenter)
	{
		return presenter.source;
	}

	/**
	 * Holds the caller's callback until a final result is delivered; subclasses deliver through
	 * getDelegate and then call clearDelegate to drop the reference.
	 */
	public static class CallbackWrapper extends ContentCallbackAdapter
	{
		public ContentCallback delegate;

		public CallbackWrapper(ContentCallback delegate)
		{
			// A null caller gets a no-op adapter, so forwarding never has to test for null.
			if (delegate == null)
			{
				delegate = new ContentCallbackAdapter()
				{

				};
			}

			this.delegate = delegate;
		}

		@Override
		public void onError(Result error)
		{
			super.onError(error);
			delegate.onError(error);
			// An error is final, so the delegate is dropped once it has been told.
			clearDelegate();
		}

		public void clearDelegate()
		{
			this.delegate = null;
		}

		public ContentCallback getDelegate()
		{
			return delegate;
		}

		@Override
		public void onStart()
		{
			super.onStart();
			delegate.onStart();
		}
	}
}
