/*
 * Gives StateFragment its Dagger Hilt field injection. On the first attach it wraps the host
 * context in a Hilt context wrapper, builds the FragmentComponentManager, casts its component to
 * StateFragmentInjector and injects the fragment's @Inject fields. getContext and
 * onGetLayoutInflater hand out wrapped contexts, so lookups and inflated views inside the fragment
 * resolve against the fragment's component.
 */
package com.callelin.displaypreview;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.injection.preview.StateFragmentInjector;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_StateFragment
  extends AGIFragment
  implements GeneratedComponentManager<Object>
{
  public ContextWrapper contextWrapper;
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  
  @Override
  public Context getContext()
  {
    // Returns null while detached, even if contextWrapper still holds the wrapper from an earlier
    // attach.
    if (super.getContext() == null)
    {
      return null;
    }
    return contextWrapper;
  }
  
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory()
  {
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
    // Falls back to the platform default when Hilt provides no factory.
    return factory != null ? factory : super.getDefaultViewModelProviderFactory();
  }
  
  @Override
  public final Object generatedComponent()
  {
    return getComponentManager().generatedComponent();
  }
  
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    injectIfNeeded();
  }
  
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState)
  {
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }
  
  public final FragmentComponentManager getComponentManager()
  {
    // Double-checked locking: the volatile field lets the unlocked read skip the lock once a
    // manager has been published.
    if (componentManager == null) {
      synchronized (componentLock)
      {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
  
  public FragmentComponentManager createComponentManager()
  {
    return new FragmentComponentManager(this);
  }
  
  public final void injectIfNeeded()
  {
    // contextWrapper doubles as the injected flag, so injection runs only once even though both
    // onAttach overloads call this.
    if (contextWrapper == null)
    {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectFragment();
    }
  }
  
  public void injectFragment()
  {
    StateFragmentInjector injector = (StateFragmentInjector)generatedComponent();
    UnsafeCasts.unsafeCast(this);
    injector.inject((StateFragment)this);
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    
    ContextWrapper wrapper = contextWrapper;
    
    // A fragment reattached to a different activity would keep the old wrapper and component, so
    // that case throws IllegalStateException.
    Preconditions.checkState((wrapper == null) || (FragmentComponentManager.findActivity(wrapper) == activity), "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    
    injectIfNeeded();
  }
}
