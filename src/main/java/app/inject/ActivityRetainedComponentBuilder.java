/*
 * Narrows Hilt's retained component builder so build() returns the app's
 * ActivityRetainedComponent.
 */
package app.inject;

/**
 * Builds the retained component; build() gives the app's own type.
 */
public interface ActivityRetainedComponentBuilder
    extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
  @Override
  ActivityRetainedComponent build();
}
