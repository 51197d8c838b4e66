/*
 * Supplies a CardLoader by passing its provider's Context to ImageLoaderModule.provideImageLoader
 * and throwing if the result is null.
 */
package app.injection.modules;

import android.content.Context;

import app.render.svg.CardLoader;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ImageLoaderProvider implements Provider<CardLoader> {
  private final ImageLoaderModule module;

  private final Provider<Context> contextProvider;

  public ImageLoaderProvider(ImageLoaderModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CardLoader get() {
    // ImageLoaderModule returns a new DefaultCardLoader on each call, so every get() produces a
    // separate loader bound to the Context fetched at that moment.
    return provideImageLoader(module, contextProvider.get());
  }

  public static CardLoader provideImageLoader(ImageLoaderModule instance, Context context) {
    CardLoader imageLoader = instance.provideImageLoader(context);
    Preconditions.checkNotNull(imageLoader, "Cannot return null from a non-@Nullable @Provides method");
    return imageLoader;
  }
}
