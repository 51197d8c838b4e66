/*
 * Wires dependency injection into the subscription fragment. When the fragment attaches, inject
 * wraps the host context in a component-aware ContextWrapper and asks the fragment's component to
 * inject the concrete SubscriptionFragment. The component manager is built lazily under
 * componentLock, and generatedComponent always goes through it. getContext hands out the wrapper
 * instead of the raw context, and the layout inflater is built from a wrapped context too, so
 * inflated views reach the same component.
 */
package com.callelin.purchase;

import agi.app.purchase.AGISubscriptionFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.lifecycle.ViewModelProvider;

import app.subscription.SubscriptionFragmentInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SubscriptionFragment extends AGISubscriptionFragment implements GeneratedComponentManager<Object> {

    public ContextWrapper componentContext;
    /**
     * Volatile so the unlocked null check in componentManager sees a fully constructed manager
     * that another thread published.
     */
    public volatile FragmentComponentManager component;
    public final Object componentLock = new Object();

    /**
     * Double-checked locking: the outer check skips the lock once a manager exists, and the inner
     * check stops two racing threads from each creating one.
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

    /**
     * componentContext also marks injection as done. It is assigned before injectIfNecessary runs,
     * so getContext already returns the wrapper while injection is in progress.
     */
    public final void inject() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectIfNecessary();
        }
    }

    /**
     * The cast assumes the runtime object really is a SubscriptionFragment and that the generated
     * component implements SubscriptionFragmentInjector.
     */
    public void injectIfNecessary() {
        ((SubscriptionFragmentInjector) generatedComponent()).inject((SubscriptionFragment) UnsafeCasts.unsafeCast(this));
    }

    @Override
    @Nullable
    public Context getContext() {
        // After detach this returns null even though componentContext stays set, matching what a
        // plain fragment reports.
        if (super.getContext() == null) {
            return null;
        }
        return this.componentContext;
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
        // Uses the factory from DefaultViewModelFactories when it has one; otherwise it falls back
        // to the base class's factory.
        return factory != null ? factory : super.getDefaultViewModelProviderFactory();
    }

    @NonNull
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // super.onAttach must come first so that super.getContext() in inject is non-null when the
        // wrapper is built.
        this.inject();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is rebuilt over a wrapped context so views inflated by this fragment get
        // the component-aware context.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // A repeat attach must be to the activity that findActivity gives for the stored context; the
        // first attach passes because the field is still null.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Both onAttach overloads reach inject, and its null check turns the second call into a
        // no-op.
        this.inject();
    }
}
