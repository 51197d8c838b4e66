/*
 * Provider that fetches a Context from its context provider on every get call and passes it to
 * AndroidModule.provideResources.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResourcesFactory implements Provider<Resources> {
  @Override
  public Resources get() {
    return proxyProvideResources(module, context.get());
  }

  public static Resources proxyProvideResources(AndroidModule instance, Context context) {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideResources(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private final AndroidModule module;

  private final Provider<Context> context;

  public ResourcesFactory(AndroidModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }
}
