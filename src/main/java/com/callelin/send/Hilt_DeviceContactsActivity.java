/*
 * Adds dependency injection to the device address book activity: a component manager is created
 * lazily and shared, its component is cast to DeviceContactsActivityInjector to fill this
 * activity's fields, and that injection runs at the start of onCreate. ViewModels get the
 * component's default factory when one exists, otherwise the parent's.
 */
package com.callelin.send;

import agi.app.send.addressbook.DeviceAddressBookActivity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.send.DeviceContactsActivityInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DeviceContactsActivity extends DeviceAddressBookActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Double-checked locking: the volatile field lets later callers skip the lock, and the second
   * null check under componentLock stops two threads from each creating a manager.
   */
  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public void injectDeviceContacts() {
    DeviceContactsActivityInjector injector = (DeviceContactsActivityInjector) generatedComponent();
    injector.injectDeviceContactsActivity(UnsafeCasts.<DeviceContactsActivity>unsafeCast(this));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection must run before super.onCreate so the parent's setup already sees the injected
    // fields.
    injectDeviceContacts();
    super.onCreate(savedInstanceState);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }
}
