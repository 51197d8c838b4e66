package app.injection.modules;

import android.content.Context;

import app.analytics.AnalyticsTracker;

import javax.inject.Provider;

/**
 * Repeated get() calls on the same module return the one composite tracker that the module caches.
 */
public final class ReporterSetProvider implements Provider<AnalyticsTracker> {
  private final ReporterModule module;

  private final Provider<Context> contextProvider;

  public ReporterSetProvider(ReporterModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    return proxyProvideReporter(module, contextProvider.get());
  }

  public static AnalyticsTracker proxyProvideReporter(ReporterModule instance, Context context) {
    AnalyticsTracker reporter = instance.provideReporter(context);
    k.b.c.c(reporter, "Cannot return null from a non-@Nullable @Provides method");
    return reporter;
  }
}
