/*
 * Injects the fragment's dependencies the first time it is attached and gives it a wrapped context
 * for everything that follows. Both onAttach overloads call injectIfNeeded, which builds the
 * context wrapper and then runs the injector taken from the component manager. getContext and
 * onGetLayoutInflater hand out wrapped contexts, so views inflated here see the same wrapper. The
 * component manager is built at most once, under double-checked locking.
 */
package agi.app.webview;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.WebViewInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_WebViewFragment extends AGIFragment implements GeneratedComponentManager {
  /**
   * Also serves as the "already injected" flag: it is non-null exactly when injectIfNeeded has run
   * its body.
   */
  public ContextWrapper contextWrapper;

  /**
   * Volatile so that the unlocked first null check in getComponentManager sees a fully constructed
   * manager written by another thread.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  @Override
  public Context getContext() {
    // While the fragment has no host context, null is returned instead of a wrapper kept from an
    // earlier attach.
    if (super.getContext() == null) {
      return null;
    }
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory viewModelFactory = DefaultViewModelFactories.getFragmentFactory(this);
    // Falls back to the superclass factory when the helper returns null.
    return viewModelFactory != null
        ? viewModelFactory
        : super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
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

  // Wraps the context once and injects the fragment on its first attach.
  public final void injectIfNeeded() {
    if (contextWrapper == null) {
      // The wrapper is assigned before injecting, so any later attach skips injection.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectFragment();
    }
  }

  public void injectFragment() {
    WebViewInjector injector = ((WebViewInjector) generatedComponent());
    UnsafeCasts.unsafeCast(this);
    injector.inject((WebViewFragment) this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // A repeat attach passes only when it comes from the same activity the existing wrapper was
    // built on; a different activity throws IllegalStateException.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    injectIfNeeded();
  }
}
