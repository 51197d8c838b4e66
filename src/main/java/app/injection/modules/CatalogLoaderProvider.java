/*
 * Supplies a ContentSource by passing the Context from its provider to
 * ViewModule.provideCatalogLoader and refusing a null result.
 */
package app.injection.modules;

import android.content.Context;

import app.catalog.presenter.ContentSource;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class CatalogLoaderProvider implements Provider<ContentSource> {
  private final ViewModule module;

  private final Provider<Context> contextProvider;

  public CatalogLoaderProvider(ViewModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentSource get() {
    return provideCatalogLoader(module, contextProvider.get());
  }

  public static ContentSource provideCatalogLoader(ViewModule instance, Context context) {
    // The module casts this context to ClientConfig, so a context that does not implement it fails
    // here with a ClassCastException.
    ContentSource catalogLoader = instance.provideCatalogLoader(context);
    Preconditions.checkNotNull(catalogLoader, "Cannot return null from a non-@Nullable @Provides method");
    return catalogLoader;
  }
}
