/*
 * Hooks the card display activity into Hilt: it lazily creates one ActivityComponentManager, uses
 * its component to inject the activity before the superclass onCreate runs, and prefers Hilt's
 * view-model factory over the default one. The concrete activity must be the displaypreview
 * CardDisplayActivity subclass for the injection cast to succeed.
 */
package app.injection.preview;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseCardDisplayActivity extends agi.app.preview.CardDisplayActivity
    implements GeneratedComponentManager<Object> {
  /**
   * Volatile so the double-checked lock in getComponent publishes a fully built manager to other
   * threads.
   */
  public volatile ActivityComponentManager component;

  public final Object lock = new Object();

  public ActivityComponentManager createComponent() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponent().generatedComponent();
  }

  public void injectMembers() {
    CardDisplayInjector injector = ((CardDisplayInjector) generatedComponent());
    UnsafeCasts.unsafeCast(this);
    injector.injectCardDisplay(((com.callelin.displaypreview.CardDisplayActivity) this));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection comes before super.onCreate so injected fields are already set when the parent's
    // onCreate runs.
    injectMembers();
    super.onCreate(savedInstanceState);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this);
    // Falls back to the superclass factory only when Hilt returns none.
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  public final ActivityComponentManager getComponent() {
    if (component == null) {
      synchronized (lock) {
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }
}
