/*
 * Dagger module that supplies Resources and ContentResolver, each read from whichever Context the
 * graph provides.
 */
package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import dagger.Module;
import dagger.Provides;

@Module
public final class AndroidModule {
  @Provides
  public final Resources provideResources(Context context) {
    return context.getResources();
  }

  @Provides
  public final ContentResolver provideContentResolver(Context context) {
    return context.getContentResolver();
  }
}
