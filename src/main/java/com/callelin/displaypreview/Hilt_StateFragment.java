package com.callelin.displaypreview;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.injection.preview.StateFragmentInjector;

import i.q.b0;

import k.a.b.c.c.a;
import k.a.b.c.d.g_2;
import k.a.c.b;
import k.a.c.c;
import k.a.c.d;

public abstract class Hilt_StateFragment
  extends AGIFragment
  implements b
{
  public ContextWrapper contextWrapper;
  /**
   * Together, volatile and the lock in getComponentManager create the manager lazily, at most once
   * per fragment. After that, reads need no lock.
   */
  public volatile g_2 componentManager;
  public final Object componentLock = new Object();
  
  @Override
  public Context getContext()
  {
    // Null until injectIfNeeded first runs from onAttach.
    return contextWrapper;
  }
  
  @Override
  public b0.b getDefaultViewModelProviderFactory()
  {
    b0.b factory = a.c(this);
    return factory != null ? factory : super.getDefaultViewModelProviderFactory();
  }
  
  @Override
  public final Object o()
  {
    return getComponentManager().o();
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
    return LayoutInflater.from(g_2.c(super.onGetLayoutInflater(savedInstanceState), this));
  }
  
  public final g_2 getComponentManager()
  {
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
  
  public g_2 createComponentManager()
  {
    return new g_2(this);
  }
  
  /**
   * contextWrapper also serves as the injected flag. Both onAttach overloads call this method, but
   * injection happens only once.
   */
  public final void injectIfNeeded()
  {
    if (contextWrapper == null)
    {
      contextWrapper = g_2.b(super.getContext(), this);
      injectFragment();
    }
  }
  
  public void injectFragment()
  {
    // The cast holds only because StateFragment extends this class.
    StateFragmentInjector injector = (StateFragmentInjector)o();
    d.a(this);
    injector.injectStateFragment((StateFragment)this);
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    
    ContextWrapper wrapper = contextWrapper;
    
    // The condition is always true on the first attach, before a wrapper exists.
    c.d((wrapper == null) || (g_2.d(wrapper) == activity), "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    
    injectIfNeeded();
  }
}
