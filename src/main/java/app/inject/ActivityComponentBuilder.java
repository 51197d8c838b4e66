/*
 * Narrows Hilt's activity component builder so activity() chains on this type and build() returns
 * the app's ActivityComponent.
 */
package app.inject;

import android.app.Activity;

/**
 * Builds an activity component for one activity; build() gives the app's own type.
 */
public interface ActivityComponentBuilder
    extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {
  @Override
  ActivityComponentBuilder activity(Activity activity);

  @Override
  ActivityComponent build();
}
