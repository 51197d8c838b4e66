/*
 * Supplies GalleryFragment's dependencies through Hilt when the fragment attaches. The first
 * onAttach wraps the host context with a FragmentComponentManager context wrapper and injects the
 * fragment once through the component's GalleryFragmentConsumer. After that, getContext and the
 * layout inflater hand out wrapped contexts, and the view-model factory comes from the same
 * component, so views and view models resolve against one fragment component.
 */
package com.callelin.carousel;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import app.featured.GalleryFragmentConsumer;

/**
 * Base class that injects the dependencies of {@link GalleryFragment} when it is attached.
 */
public abstract class Hilt_GalleryFragment extends AGIFragment implements GeneratedComponentManager<Object> {

    /**
     * Created once by initContextWrapper; getContext returns it only while the base context is
     * non-null, that is, while attached.
     */
    public ContextWrapper contextWrapper;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    @Override
    public Context getContext() {
        if (super.getContext() == null) {
            return null;
        }
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
        if (factory != null) {
            return factory;
        }
        return super.getDefaultViewModelProviderFactory();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        initContextWrapper();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    /**
     * Double-checked locking with the volatile field and componentLock, so that only one manager
     * is created even when several threads call at once.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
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

    /**
     * The null check runs injection only once, even though both onAttach overloads call this
     * method.
     */
    public final void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }

    public void injectFragment() {
        GalleryFragmentConsumer consumer = (GalleryFragmentConsumer) generatedComponent();
        UnsafeCasts.unsafeCast(this);
        consumer.accept((GalleryFragment) this);
    }

    /**
     * Rejects attaching to a different activity from the one the existing wrapper belongs to,
     * since the injected dependencies were resolved from the first one.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
    }
}
