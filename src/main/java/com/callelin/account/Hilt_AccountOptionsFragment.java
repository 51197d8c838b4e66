/*
 * Lazily builds a Hilt component manager for the options dialog fragment and uses it to inject the
 * fragment when it first attaches. The first attach wraps the host context, and from then on
 * getContext and the layout inflater hand out wrapped contexts. Views and view models therefore
 * resolve their dependencies from the fragment's component. Reattaching to a different activity
 * fails a precondition check.
 */
package com.callelin.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import app.account2.AccountOptionsComponent;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AccountOptionsFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that the double-checked locking in getComponentManager publishes a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper hostContext;

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    public final void ensureHostContext() {
        if (this.hostContext == null) {
            // Wrapping and injection happen together and only while hostContext is null, so later
            // calls, including one from the other onAttach overload, do nothing.
            this.hostContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.injectFragment();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ensureHostContext();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper hostContext = this.hostContext;
        // Throws IllegalStateException if the context from an earlier attach belongs to a
        // different activity; a first attach passes because hostContext is still null.
        Preconditions.checkState(hostContext == null || FragmentComponentManager.findActivity(hostContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureHostContext();
    }

    @Override
    public Context getContext() {
        // Returns null while detached, even though hostContext stays set.
        if (super.getContext() == null) {
            return null;
        }
        return this.hostContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Views inflated for this fragment get a context wrapped around the fragment's component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            Object object = this.componentLock;
            synchronized (object) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public void injectFragment() {
        AccountOptionsComponent accountOptionsComponent = (AccountOptionsComponent) this.generatedComponent();
        UnsafeCasts.unsafeCast(this);
        // Throws ClassCastException unless the concrete subclass is AccountOptionsFragment.
        accountOptionsComponent.injectAccountOptions((AccountOptionsFragment) this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory is preferred; the default factory is used only when none is returned.
        ViewModelProvider.Factory modelProvider = DefaultViewModelFactories.getFragmentFactory(this);
        if (modelProvider != null) {
            return modelProvider;
        }
        return super.getDefaultViewModelProviderFactory();
    }
}
