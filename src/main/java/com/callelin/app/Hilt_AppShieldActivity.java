/*
 * Holds one component manager per activity instance, made on first use. Both generatedComponent
 * and onCreate go through getComponentManager, so they share that manager.
 */
package com.callelin.app;

import android.os.Bundle;

import app.common.AppShieldInjector;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Generated base class that injects {@link AppShieldActivity} before it is created, as the other
 * shields' bases do.
 */
public abstract class Hilt_AppShieldActivity extends agi.app.shields.AppShieldActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile, so a thread that sees a non-null value also sees a fully built manager; the unlocked
   * first check in getComponentManager relies on this.
   */
  public volatile ActivityComponentManager componentManager;
  public final Object componentLock = new Object();

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Checked again under the lock, so that two threads racing past the first check still
        // build only one manager.
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection must run before super.onCreate, which reads the injected tracker.
    ((AppShieldInjector) generatedComponent()).inject((AppShieldActivity) this);
    super.onCreate(savedInstanceState);
  }
}
