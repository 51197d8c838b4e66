/*
 * Base for the web-view activity that plugs it into a dependency-injection component on top of the
 * shared web-view activity class. getComponent creates the component manager once, through
 * double-checked locking. onCreate has that manager's component fill the concrete activity's
 * fields, then runs the superclass. The default view-model factory is the library's activity
 * factory when it returns one.
 */
package app.webview2;


import android.os.Bundle;

import com.callelin.webview.WebViewActivity;

import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class WebViewActivityBase extends agi.app.webview.WebViewActivity implements GeneratedComponentManager<Object> {
  public volatile ActivityComponentManager component;

  public final Object lock = new Object();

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

  public ActivityComponentManager createComponent() {
    return new ActivityComponentManager(this);
  }

  /**
   * The unchecked cast requires this instance to really be the concrete web-view activity.
   */
  public void injectMembers() {
    ((WebViewComponent)generatedComponent()).injectWebViewActivity((WebViewActivity)UnsafeCasts.unsafeCast(this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final Object generatedComponent() {
    // Every request for the component goes through the single manager held in the component field.
    return getComponent().generatedComponent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Fields are injected before the superclass onCreate, which may already depend on them.
    injectMembers();
    super.onCreate(savedInstanceState);
  }
}
