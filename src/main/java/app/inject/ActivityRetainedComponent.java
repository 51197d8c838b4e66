/*
 * Abstract retained-scope component: Hilt's activity component manager gets the per-activity
 * builder from activityComponentBuilder, and Hilt's retained lifecycle entry point gets the
 * lifecycle through getActivityRetainedLifecycle.
 */
package app.inject;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component that outlives configuration changes: it builds the activity components and holds
 * the retained lifecycle the Hilt manager clears.
 */
public abstract class ActivityRetainedComponent
    implements dagger.hilt.android.components.ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

  /**
   * Narrowed to the app's ActivityComponentBuilder so build() yields ActivityComponent.
   */
  @Override
  public abstract ActivityComponentBuilder activityComponentBuilder();

  /**
   * Source of the ActivityRetainedLifecycle that getActivityRetainedLifecycle passes on unchanged.
   */
  public abstract ActivityRetainedLifecycle activityComponent();

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return activityComponent();
  }
}
