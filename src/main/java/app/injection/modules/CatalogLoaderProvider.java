package app.injection.modules;

import android.content.Context;

import app.catalog.presenter.ContentSource;

import javax.inject.Provider;

/**
 * Each get() builds a new ContentPresenter from the current context, which must implement
 * ClientConfig.
 */
public final class CatalogLoaderProvider implements Provider<ContentSource> {
  private final ViewModule module;

  private final Provider<Context> contextProvider;

  public CatalogLoaderProvider(ViewModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentSource get() {
    return proxyProvideCatalogLoader(module, contextProvider.get());
  }

  public static ContentSource proxyProvideCatalogLoader(ViewModule instance, Context context) {
    ContentSource catalogLoader = instance.provideCatalogLoader(context);
    k.b.c.c(catalogLoader, "Cannot return null from a non-@Nullable @Provides method");
    return catalogLoader;
  }
}
