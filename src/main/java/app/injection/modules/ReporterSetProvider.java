/*
 * Supplies the AnalyticsTracker from ReporterModule.provideReporter, passing its provider's
 * Context.
 */
package app.injection.modules;

import android.content.Context;

import app.analytics.AnalyticsTracker;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ReporterSetProvider implements Provider<AnalyticsTracker> {
  private final ReporterModule module;

  private final Provider<Context> contextProvider;

  public ReporterSetProvider(ReporterModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // ReporterModule builds its composite tracker only while its reporter field is null and
    // returns the stored one afterwards, so later calls on the same module reuse the first tracker
    // and their Context has no effect.
    return provideReporter(module, contextProvider.get());
  }

  public static AnalyticsTracker provideReporter(ReporterModule instance, Context context) {
    AnalyticsTracker reporter = instance.provideReporter(context);
    Preconditions.checkNotNull(reporter, "Cannot return null from a non-@Nullable @Provides method");
    return reporter;
  }
}
