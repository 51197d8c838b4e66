package agi.app.account;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.lifecycle.ViewModelProvider;

import k.a.b.c.c.a;
import k.a.b.c.d.g_2;
import k.a.c.b;
import k.a.c.c;
import k.a.c.d;

import app.account.UpdateNameFragmentCallback;

/**
 * Base that attaches the dependency component to the fragment; the subclass is injected once, on
 * first attach.
 */
public abstract class Hilt_UpdateUserNameFragment extends AGIFragment implements b {
  public ContextWrapper componentContext;

  public volatile g_2 componentManager;

  public final Object componentLock = new Object();

  @Override
  public Context getContext() {
      return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = a.c(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  public final g_2 componentManager() {
    // Double-checked locking. The volatile field makes a published manager visible to all threads,
    // and the lock ensures only one is created.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager that is used by {@link #componentManager()}.
   */
  public g_2 createComponentManager() {
    return new g_2(this);
  }

  @Override
  public final Object o() {
    return componentManager().o();
  }

  public final void initializeComponentContext() {
    // Both onAttach overloads call this, and the null check keeps injection to a single run.
    if (componentContext == null) {
      componentContext = g_2.b(super.getContext(), this);
      injectFragment();
    }
  }

  @Override
  @CallSuper
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    initializeComponentContext();
  }

  @Override
  @NonNull
  public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(g_2.c(inflater, this));
  }

  public void injectFragment() {
    // The component from o() must implement UpdateNameFragmentCallback, and this must be an
    // UpdateUserNameFragment; otherwise the casts throw.
    UpdateNameFragmentCallback injector = (UpdateNameFragmentCallback) o();
    d.a(this);
    injector.apply((UpdateUserNameFragment) this);
  }

  // The component context must belong to the activity this fragment is attached to.
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A fragment reattached to a different activity would still hold the old component context;
    // this check fails in that case.
    c.d(componentContext == null || g_2.d(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
  }
}
