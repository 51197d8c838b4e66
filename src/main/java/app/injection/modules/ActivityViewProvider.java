/*
 * Supplies a CatalogLoader on demand by pulling an Activity, a ContentSource and a TemplateFactory
 * from their providers and passing them to ViewModule.provideActivityView. The static method does
 * the real work, so it can also be called with values already in hand, and both paths reject a
 * null result.
 */
package app.injection.modules;

import android.app.Activity;

import app.catalog.presenter.ContentSource;
import app.categories.view.loader.CatalogLoader;
import app.template.Template.TemplateFactory;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ActivityViewProvider implements Provider<CatalogLoader> {
  private final ViewModule module;

  private final Provider<Activity> activityProvider;

  private final Provider<ContentSource> catalogLoaderProvider;

  private final Provider<TemplateFactory> factoryProvider;

  public ActivityViewProvider(ViewModule module, Provider<Activity> activityProvider,
      Provider<ContentSource> catalogLoaderProvider, Provider<TemplateFactory> factoryProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.catalogLoaderProvider = catalogLoaderProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public CatalogLoader get() {
    // Each call asks all three providers for a value afresh, so any sharing depends on how those
    // providers behave, not on this class.
    return provideActivityView(module, activityProvider.get(), catalogLoaderProvider.get(), factoryProvider.get());
  }

  public static CatalogLoader provideActivityView(ViewModule instance, Activity activity,
      ContentSource catalogLoader, TemplateFactory factory) {
    CatalogLoader loader = instance.provideActivityView(activity, catalogLoader, factory);
    // A null loader stops here with a NullPointerException carrying this message.
    Preconditions.checkNotNull(loader, "Cannot return null from a non-@Nullable @Provides method");
    return loader;
  }
}
