/*
 * Connects CatalogFragment to Hilt dependency injection. On the first attach it wraps the
 * fragment's context in a component context and runs injection once, handing the fragment to
 * CatalogFragmentCallback.attachTo so that injected fields such as presenter are filled. The
 * component manager is created lazily under a lock. Layout inflaters and getContext use the
 * wrapped context, so views resolve dependencies through the fragment component.
 */
package agi.app.categories;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.categories.view.CatalogFragmentCallback;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CatalogFragment extends AGIFragment implements GeneratedComponentManager {
    /**
     * Volatile plus the double check in getComponentManager ensure that only one manager is
     * created, even when the first calls happen concurrently.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper componentContext;

    public Hilt_CatalogFragment() {
    }

    @Override
    public Context getContext() {
        // Returns null while the fragment is detached, and otherwise the wrapper built in
        // injectOnce.
        if (super.getContext() == null) {
            return null;
        }
        return this.componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = DefaultViewModelFactories.getFragmentFactory(this);
        // Hilt's fragment factory is preferred, with the base factory used when it is null.
        return defaultFactory != null ? defaultFactory : super.getDefaultViewModelProviderFactory();
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized(this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void injectOnce() {
        // componentContext also marks that injection has happened, so the two onAttach overloads,
        // which both call injectOnce, inject only once.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.inject();
        }

    }

    public void inject() {
        CatalogFragmentCallback callback = (CatalogFragmentCallback)this.generatedComponent();
        UnsafeCasts.unsafeCast(this);
        callback.attachTo((CatalogFragment)this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // Fails when a later attach brings a different activity than the one the wrapper was built
        // from, which happens if the fragment is retained across activities.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.injectOnce();
    }
}
