/*
 * Gives this fragment its dependency-injection component and a wrapped context, and injects it at
 * most once. componentManager() builds a FragmentComponentManager lazily under double-checked
 * locking, and generatedComponent() delegates to it. Both onAttach overloads call injectOnce(),
 * which wraps the host context into componentContext and then calls inject(). A non-null
 * componentContext marks the fragment as already injected. getContext() and onGetLayoutInflater()
 * hand out wrapped contexts, so code and views that use them reach the component.
 */
package agi.app.preview;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.render.PreviewListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PreviewLoadingFragment extends AGIFragment
      implements GeneratedComponentManager<Object> {
   public ContextWrapper componentContext;
   public volatile FragmentComponentManager componentManager;
   public final Object componentLock = new Object();

   @Override
   public Context getContext() {
      // A detached fragment reports no context, even though componentContext keeps the wrapper
      // from the earlier attach.
      if (super.getContext() == null) {
         return null;
      }
      return this.componentContext;
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Falls back to the superclass factory only when the injection library supplies none.
      ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
      if (factory == null) {
         factory = super.getDefaultViewModelProviderFactory();
      }

      return factory;
   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper contextWrapper = this.componentContext;
      boolean sameActivity;
      // sameActivity is false only when a component context already exists and findActivity of it differs
      // from the activity passed in.
      if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
         sameActivity = false;
      } else {
         sameActivity = true;
      }

      // Reattaching to another activity fails here, because componentContext and the injected
      // fields stay bound to the first activity.
      Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.injectOnce();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.injectOnce();
   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // Wraps the inflater's context so views inflated for this fragment see the injected
      // component.
      return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   public FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   public final void injectOnce() {
      // The wrapper must exist before inject() runs, and this null check makes the second onAttach
      // overload a no-op.
      if (this.componentContext == null) {
         this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.inject();
      }
   }

   // Hands this fragment to the generated component for field injection.
   public void inject() {
      PreviewListener injector = (PreviewListener) this.generatedComponent();
      UnsafeCasts.unsafeCast(this);
      injector.attachFragment((PreviewLoadingFragment) this);
   }

   public final FragmentComponentManager componentManager() {
      // componentManager is volatile, so the unlocked first check is enough once it is set; the
      // locked second check keeps two threads from each building a manager.
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }
}
