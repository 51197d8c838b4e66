/*
 * Base class for MoreFragment that gives it a lazily created fragment component and injects it
 * once on attach. Attaching creates the context wrapper and then calls inject, which passes this
 * fragment, cast to MoreFragment, to the component. The context, layout inflater and default
 * ViewModel factory all go through the component manager, so views and view models see the
 * injected context. A fragment reattached to a different activity fails the state check.
 */
package com.callelin.more;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.more.MoreOptionListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MoreFragment extends AGIFragment implements GeneratedComponentManager<Object> {
  public ContextWrapper contextWrapper;

  /**
   * Volatile, together with componentLock, so the double-checked creation in getComponentManager
   * publishes a single instance across threads.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Gets the component manager, creating it on first use.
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

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void injectIfNecessary() {
    // A null contextWrapper marks the fragment as not yet injected, so injection runs at most once
    // per instance even when both onAttach overloads are called.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  public void inject() {
    ((MoreOptionListener) generatedComponent()).onMoreOptionSelected(UnsafeCasts.<MoreFragment>unsafeCast(this));
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectIfNecessary();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // A second attach is allowed only to the same activity that the existing wrapper belongs to.
    Preconditions.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be "
            + "retained.");
    injectIfNecessary();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views receive a context wrapped by the component manager, not the plain inflater's
    // context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public Context getContext() {
    // Returns null while detached; once attached, it returns the wrapper instead of the base
    // context.
    if (super.getContext() == null) {
      return null;
    }
    return contextWrapper;
  }

  @Override public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Falls back to the superclass factory when the component supplies none.
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }
}
