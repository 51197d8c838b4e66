/*
 * Supplies Hilt dependency injection for the home page activity. The first call to
 * generatedComponent creates a single ActivityComponentManager under a lock and caches it, and
 * onCreate uses that component to inject the activity before the parent class is created.
 * ViewModels get Hilt's activity factory when there is one, and the inherited factory otherwise.
 */
package app.homepage;

import agi.app.cardbuilder.BasePersistenceActivity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.callelin.homepage.HomePageActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract public class HomePageBaseActivity extends BasePersistenceActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager cachedComponent;
  public final Object lock = new Object();

  // Lazily creates the component manager using double-checked locking.
  public final ActivityComponentManager componentHolder() {
    if (cachedComponent == null) {
      synchronized (lock) {
        // This second check inside the lock stops two threads that both saw null from each
        // creating a manager; volatile makes the stored reference visible to other threads.
        if (cachedComponent == null) {
          cachedComponent = createComponentHolder();
        }
      }
    }
    return cachedComponent;
  }

  public ActivityComponentManager createComponentHolder() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // Injects dependencies into the concrete activity.
    HomePageInjector injector = (HomePageInjector) generatedComponent();
    UnsafeCasts.unsafeCast(this);
    injector.injectActivity((HomePageActivity) (Object) this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory result = DefaultViewModelFactories.getActivityFactory(this);
    if (result == null) {
      result = super.getDefaultViewModelProviderFactory();
    }
    return result;
  }

  @Override
  public final Object generatedComponent() {
    return componentHolder().generatedComponent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection has to run before super.onCreate so that injected fields are set before the
    // parent's creation code can read them.
    inject();
    super.onCreate(savedInstanceState);
  }
}
