/*
 * Supplies a ViewToggleSettings by fetching a Context and an AnalyticsTracker from their providers
 * and passing them to ViewModule.provideReporter, refusing a null result.
 */
package app.injection.modules;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.categories.view.ViewToggleSettings;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ReporterProvider implements Provider<ViewToggleSettings> {
  private final ViewModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsTracker> reporterProvider;

  public ReporterProvider(ViewModule module, Provider<Context> contextProvider,
      Provider<AnalyticsTracker> reporterProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.reporterProvider = reporterProvider;
  }

  @Override
  public ViewToggleSettings get() {
    // A new ViewToggleSettings is built on every call, wrapping whatever tracker reporterProvider
    // returns at that moment.
    return provideReporter(module, contextProvider.get(), reporterProvider.get());
  }

  public static ViewToggleSettings provideReporter(ViewModule instance, Context context,
      AnalyticsTracker reporter) {
    // Throws a NullPointerException with this message if the module returns null.
    ViewToggleSettings settings = instance.provideReporter(context, reporter);
    Preconditions.checkNotNull(settings, "Cannot return null from a non-@Nullable @Provides method");
    return settings;
  }
}
