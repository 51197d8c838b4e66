package com.callelin.storelocator;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import i.q.b0;

import app.locator.LocatorComponent;

import k.a.b.c.c.a;
import k.a.b.c.d.g_2;
import k.a.c.b;
import k.a.c.c;
import k.a.c.d;

/**
 * Base class that creates the component manager lazily and injects LocatorFragment's fields on
 * first attach.
 */
public abstract class Hilt_LocatorFragment extends AGIFragment implements b {

  private ContextWrapper contextWrapper;

  /**
   * volatile with the lock gives double-checked creation, so other threads see a fully built
   * manager.
   */
  private volatile g_2 componentManager;

  private final Object componentLock = new Object();

  @Override
  public Context getContext() {
    // Null until the first attach has run ensureInjected.
    return contextWrapper;
  }

  @Override
  public b0.b getDefaultViewModelProviderFactory() {
    b0.b viewModelFactory = a.c(this);
    if (viewModelFactory != null){
      return viewModelFactory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final Object o() {
    return getComponentManager().o();
  }

  /**
   * Called when context is first attached to a fragment; field injection is performed here.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(g_2.c(baseLayoutInflater, this));
  }

  public final g_2 getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected g_2 createComponentManager() {
    return new g_2(this);
  }
  private void ensureInjected() {
    // Both onAttach overloads call this, and the null check makes the injection run only once.
    if (contextWrapper == null){
      contextWrapper = g_2.b(super.getContext(), this);
      injectFragment();
    }
  }

  /**
   * Injects the fields of LocatorFragment.
   */
  protected void injectFragment() {
    LocatorComponent component = ((LocatorComponent) o());
    component.injectLocatorFragment(
      d.<LocatorFragment>a(this));
  }

  /**
   * Called when attached to an activity; fails if the fragment was retained across a different
   * Context, and ensures the fragment is injected.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // The wrapper is null on the first attach. Any later attach must be to the same activity, or
    // this check fails.
    c.d(wrapper == null || g_2.d(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments "
        + "should not be retained.");
    ensureInjected();
  }
}
