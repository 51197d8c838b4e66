/*
 * Supplies an OwnedProductsLoader by fetching a Context and a ContentSource from their providers
 * and passing them to ServiceModule.provideService, which returns a new AccountDataProvider. The
 * static method can also be used directly with ready values.
 */
package app.injection.modules;

import android.content.Context;

import app.catalog.presenter.ContentSource;
import app.entitlement.OwnedProductsLoader;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ServiceProvider implements Provider<OwnedProductsLoader> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ContentSource> catalogLoaderProvider;

  public ServiceProvider(ServiceModule module, Provider<Context> contextProvider,
      Provider<ContentSource> catalogLoaderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.catalogLoaderProvider = catalogLoaderProvider;
  }

  @Override
  public OwnedProductsLoader get() {
    // Both providers are asked on every call, so each result is a distinct AccountDataProvider
    // around whatever ContentSource is supplied then.
    return provideService(module, contextProvider.get(), catalogLoaderProvider.get());
  }

  public static OwnedProductsLoader provideService(ServiceModule instance, Context context,
      ContentSource catalogLoader) {
    OwnedProductsLoader service = instance.provideService(context, catalogLoader);
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
