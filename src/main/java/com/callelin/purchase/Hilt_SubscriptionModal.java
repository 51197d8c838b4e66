/*
 * Gives the subscription dialog the same injection hookup as the fragment, but on a plain
 * DialogFragment base. The first attach creates a component-aware ContextWrapper and injects the
 * concrete SubscriptionModal through the component manager. The manager is created once under
 * componentLock. getContext and the layout inflater both expose wrapped contexts so that code and
 * views see the injected component. A repeat attach to a different activity fails the precondition
 * check.
 */
package com.callelin.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.lifecycle.ViewModelProvider;

import app.subscription.SubscriptionModalInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SubscriptionModal extends DialogFragment implements GeneratedComponentManager<Object> {

    /**
     * Null until the first attach; once set, it keeps inject from injecting again.
     */
    public ContextWrapper componentContext;
    /**
     * Volatile so the double-checked read in componentManager is safe across threads.
     */
    public volatile FragmentComponentManager component;
    public final Object componentLock = new Object();

    public Hilt_SubscriptionModal() {
    }

    /**
     * Passes a layout id to the DialogFragment constructor so the dialog inflates that layout as
     * its content.
     */
    public Hilt_SubscriptionModal(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    @Nullable
    public Context getContext() {
        // Reports null while detached, even though the wrapper from an earlier attach is still
        // held.
        if (super.getContext() == null) {
            return null;
        }
        return this.componentContext;
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
        // Falls back to the DialogFragment default when DefaultViewModelFactories gives no
        // factory.
        return factory != null ? factory : super.getDefaultViewModelProviderFactory();
    }

    /**
     * Locks only while the manager is still null; after that, reads need no lock.
     */
    public final FragmentComponentManager componentManager() {
        if (this.component == null) {
            synchronized (this.componentLock) {
                if (this.component == null) {
                    this.component = createComponent();
                }
            }
        }
        return this.component;
    }

    public FragmentComponentManager createComponent() {
        return new FragmentComponentManager(this);
    }

    public final void inject() {
        if (this.componentContext == null) {
            // The wrapper is stored before injection runs, so injected code that calls getContext
            // gets the wrapper.
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectIfNecessary();
        }
    }

    @NonNull
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Calls super.onAttach first so super.getContext() is already set when inject needs it.
        this.inject();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Every inflater this dialog hands out is wrapped, so its views resolve the dialog's
        // component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    /**
     * The cast is valid only when the runtime class is SubscriptionModal and the component
     * implements SubscriptionModalInjector.
     */
    public void injectIfNecessary() {
        ((SubscriptionModalInjector) this.generatedComponent()).inject((SubscriptionModal) UnsafeCasts.unsafeCast(this));
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // On the first attach the wrapper is null and the check passes. Later attaches must come
        // from the activity that findActivity gets from the stored wrapper.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.inject();
    }
}
