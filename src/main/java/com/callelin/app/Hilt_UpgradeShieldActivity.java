package com.callelin.app;

import agi.app.AGIActivity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.common.UpgradeShieldInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Generated base class that injects {@link UpgradeShieldActivity} before it is created.
 */
public abstract class Hilt_UpgradeShieldActivity extends AGIActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile so the unsynchronized first check below sees a fully built manager.
   */
  public volatile ActivityComponentManager componentManager;

  // Lock for the double-checked creation of the component manager.
  public final Object componentLock = new Object();

  /**
   * Returns the component manager for this activity, creating it on first use.
   *
   * @see #createComponentManager()
   */
  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // The second check under the lock stops two threads from each creating a manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the {@link ActivityComponentManager} for this activity.
   *
   * @see #getComponentManager()
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void injectComponent() {
    UpgradeShieldInjector component = (UpgradeShieldInjector) generatedComponent();
    UnsafeCasts.unsafeCast(this);
    // Only UpgradeShieldActivity may extend this class. Any other subclass throws
    // ClassCastException here.
    UpgradeShieldActivity activity = (UpgradeShieldActivity) this;
    component.inject(activity);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection must run before super.onCreate so injected fields are set before base class code
    // uses them.
    injectComponent();
    super.onCreate(savedInstanceState);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory value = DefaultViewModelFactories.getActivityFactory(this);
    // The Hilt factory takes priority. The framework default applies only when none is returned.
    if (value != null) {
      return value;
    }
    return super.getDefaultViewModelProviderFactory();
  }
}
