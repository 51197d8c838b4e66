/*
 * Hilt injection base for LocatorFragment. On the first attach it wraps the host context, builds a
 * FragmentComponentManager lazily under a lock, and injects the fragment's fields through
 * LocatorComponent. getContext and onGetLayoutInflater both hand out component-aware context
 * wrappers, so views inflated here can resolve dependencies from this fragment's component.
 */
package com.callelin.storelocator;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.locator.LocatorComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LocatorFragment extends AGIFragment implements GeneratedComponentManager<Object> {

  private ContextWrapper contextWrapper;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Returns null while detached; otherwise it returns the wrapper made in ensureInjected, not the
   * raw host context.
   */
  @Override
  public Context getContext() {
    if (super.getContext() == null) {
      return null;
    }
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Uses the Hilt view-model factory when one is available and falls back to the default factory
    // otherwise.
    ViewModelProvider.Factory viewModelFactory = DefaultViewModelFactories.getFragmentFactory(this);
    if (viewModelFactory != null){
      return viewModelFactory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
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
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }

  /**
   * Double-checked locking: the volatile field lets other threads see a published manager, and the
   * second check inside the lock ensures only one manager is ever created.
   */
  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }
  private void ensureInjected() {
    // contextWrapper doubles as the "already injected" flag, so the two onAttach overloads inject
    // only once between them.
    if (contextWrapper == null){
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectFragment();
    }
  }

  /**
   * Injects the fields of LocatorFragment.
   */
  protected void injectFragment() {
    // The unsafe cast assumes the runtime object is a LocatorFragment, which the component's
    // inject method requires.
    LocatorComponent component = ((LocatorComponent) generatedComponent());
    component.inject(
      UnsafeCasts.<LocatorFragment>unsafeCast(this));
  }

  /**
   * Called when attached to an activity; fails if the fragment was retained across a different
   * Context, and ensures the fragment is injected.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments "
        + "should not be retained.");
    ensureInjected();
  }
}
