/*
 * Supplies a TemplateFactory built from a Context, a ContentSource and a PresenterFactory, each
 * fetched from its own provider and passed to ViewModule.provideFactory. The static method can be
 * called directly with ready values; both paths throw if the module returns null.
 */
package app.injection.modules;

import android.content.Context;

import app.catalog.presenter.ContentSource;
import app.categories.grid.GridContract.PresenterFactory;
import app.template.Template.TemplateFactory;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class FactoryProvider implements Provider<TemplateFactory> {
  private final ViewModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ContentSource> catalogLoaderProvider;

  private final Provider<PresenterFactory> rendererProvider;

  public FactoryProvider(ViewModule module, Provider<Context> contextProvider,
      Provider<ContentSource> catalogLoaderProvider, Provider<PresenterFactory> rendererProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.catalogLoaderProvider = catalogLoaderProvider;
    this.rendererProvider = rendererProvider;
  }

  @Override
  public TemplateFactory get() {
    // Dependencies are fetched on every call, and ViewModule.provideFactory constructs a new
    // TemplateFactory each time, so this class never hands out the same factory twice.
    return provideFactory(module, contextProvider.get(), catalogLoaderProvider.get(), rendererProvider.get());
  }

  public static TemplateFactory provideFactory(ViewModule instance, Context context,
      ContentSource catalogLoader, PresenterFactory renderer) {
    TemplateFactory factory = instance.provideFactory(context, catalogLoader, renderer);
    Preconditions.checkNotNull(factory, "Cannot return null from a non-@Nullable @Provides method");
    return factory;
  }
}
