/*
 * Provider that fetches a Context from its context provider on every get call and passes it to
 * AndroidModule.provideContentResolver.
 */
package app.common;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentResolverFactory implements Provider<ContentResolver> {
  @Override
  public ContentResolver get() {
    return proxyProvideContentResolver(module, context.get());
  }

  public static ContentResolver proxyProvideContentResolver(AndroidModule instance,
      Context context) {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideContentResolver(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private final AndroidModule module;

  private final Provider<Context> context;

  public ContentResolverFactory(AndroidModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }
}
