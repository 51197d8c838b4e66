/*
 * Hilt base for PasswordExpiredDialogFragment, extending DialogFragment. On the first attach it
 * wraps the host context, creates a FragmentComponentManager on demand and injects the subclass
 * through PasswordExpiredInjector. After that, getContext and the layout inflater hand out the
 * wrapper, and ViewModels use Hilt's factory when it provides one.
 */
package agi.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import app.account.PasswordExpiredInjector;

public abstract class Hilt_PasswordExpiredDialogFragment extends DialogFragment implements GeneratedComponentManager<Object> {
  /**
   * Null until the first attach and never replaced in this class, which keeps injection to a
   * single run.
   */
  public ContextWrapper componentContext;

  /**
   * Volatile so the unlocked first check in componentManager() sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  @Override
  public Context getContext() {
      // A detached fragment reports null even if a wrapper was built on an earlier attach.
      if (super.getContext() == null) {
          return null;
      }
      return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory lets injected view models be created; the superclass factory is the fallback
    // when it is null.
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  /**
   * Double-checked locking: at most one manager is created even when threads race, and the lock is
   * taken only while the field is still null.
   */
  public final FragmentComponentManager componentManager() {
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
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectFragment();
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  @CallSuper
  public void onAttach(@NonNull Context context) {
    // super.onAttach runs first so that super.getContext() is non-null when the wrapper is built.
    super.onAttach(context);
    initializeComponentContext();
  }

  @Override
  @NonNull
  public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The returned inflater carries the wrapped context into any views the dialog inflates.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public void injectFragment() {
    // The component from generatedComponent() must implement PasswordExpiredInjector, and this must be a
    // PasswordExpiredDialogFragment; otherwise the casts throw ClassCastException.
    PasswordExpiredInjector injector = (PasswordExpiredInjector) generatedComponent();
    UnsafeCasts.unsafeCast(this);
    injector.inject((PasswordExpiredDialogFragment) this);
  }

  // The component context must belong to the activity this fragment is attached to.
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
  }
}
