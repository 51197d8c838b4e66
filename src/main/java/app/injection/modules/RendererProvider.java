/*
 * Supplies a PresenterFactory by fetching a Context and a ViewToggleSettings from their providers
 * and passing them to ViewModule.provideRenderer, which builds a CategoryPresenterFactory. A null
 * result is refused with a NullPointerException.
 */
package app.injection.modules;

import android.content.Context;

import app.categories.grid.GridContract.PresenterFactory;
import app.categories.view.ViewToggleSettings;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class RendererProvider implements Provider<PresenterFactory> {
  private final ViewModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ViewToggleSettings> preferenceProvider;

  public RendererProvider(ViewModule module, Provider<Context> contextProvider,
      Provider<ViewToggleSettings> preferenceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferenceProvider = preferenceProvider;
  }

  @Override
  public PresenterFactory get() {
    // The ViewToggleSettings is fetched on each call, and the module creates a new
    // CategoryPresenterFactory every time, so nothing is cached here.
    return provideRenderer(module, contextProvider.get(), preferenceProvider.get());
  }

  public static PresenterFactory provideRenderer(ViewModule instance, Context context,
      ViewToggleSettings preference) {
    PresenterFactory renderer = instance.provideRenderer(context, preference);
    Preconditions.checkNotNull(renderer, "Cannot return null from a non-@Nullable @Provides method");
    return renderer;
  }
}
