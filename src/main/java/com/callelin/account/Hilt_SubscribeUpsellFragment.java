/*
 * Lazily creates a Hilt component manager for the subscribe upsell dialog fragment and injects the
 * fragment from it on first attach. The first attach also wraps the host context, which getContext
 * and the layout inflater then expose, so dependencies resolve from the fragment's component.
 * Attaching again to another activity fails a precondition check.
 */
package com.callelin.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import app.account2.SubscribeUpsellComponent;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SubscribeUpsellFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that the double-checked lock in getComponentManager sees a fully constructed
     * manager across threads.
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
            // Context wrapping and injection run only while hostContext is null, so repeated
            // attach callbacks neither rewrap nor inject a second time.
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
        // A null hostContext marks the first attach and passes. Otherwise the earlier wrapped
        // context must belong to this same activity, or IllegalStateException is thrown.
        Preconditions.checkState(hostContext == null || FragmentComponentManager.findActivity(hostContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureHostContext();
    }

    @Override
    public Context getContext() {
        // Once detached this yields null, although hostContext is kept.
        if (super.getContext() == null) {
            return null;
        }
        return this.hostContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Wraps the inflater's context with the fragment's component before inflation.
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
        SubscribeUpsellComponent upsellComponent = (SubscribeUpsellComponent) this.generatedComponent();
        UnsafeCasts.unsafeCast(this);
        // A ClassCastException results unless this instance is a SubscribeUpsellFragment.
        upsellComponent.injectSubscribeUpsell((SubscribeUpsellFragment) this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Falls back to the default factory only when Hilt supplies none.
        ViewModelProvider.Factory modelProvider = DefaultViewModelFactories.getFragmentFactory(this);
        if (modelProvider != null) {
            return modelProvider;
        }
        return super.getDefaultViewModelProviderFactory();
    }
}
