/*
 * Attaches a Dagger Hilt component to the outbox fragment. On the first attach it wraps the host
 * context and passes the fragment to OutboxFragmentListener.onFragmentReady, taken from the
 * component. The FragmentComponentManager is created lazily under double-checked locking.
 * getContext and onGetLayoutInflater both hand out the wrapped context, so lookups and inflated
 * views see the component. View models use Hilt's fragment factory when one is available.
 */
package agi.app.outbox;

import agi.app.AGIFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.outbox.OutboxFragmentListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OutboxFragment extends AGIFragment implements GeneratedComponentManager<Object> {
    // Wrapped context, created on the first attach and returned by getContext().
    public ContextWrapper componentContext;
    public final Object componentManagerLock = new Object();
    /**
     * Volatile so the unlocked first check in componentManager sees a fully built manager written
     * by another thread.
     */
    public volatile FragmentComponentManager generatedComponentManager;

    /**
     * Casts the component to OutboxFragmentListener and passes this fragment as an OutboxFragment;
     * a component of another type fails here with ClassCastException.
     */
    public void inject() {
        ((OutboxFragmentListener)generatedComponent()).onFragmentReady(UnsafeCasts.<OutboxFragment>unsafeCast(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // A null wrapper means this is the first attach and passes; a later attach must come from
        // the same activity the wrapper was built on.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        injectIfNeeded();
    }


    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final void injectIfNeeded() {
        // Both onAttach overloads can run for one attach, and the null check makes the context
        // wrapping and injection happen once.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this
            );
            inject();
        }
    }

    @Override
    public Context getContext() {
        // Reports null while the fragment is detached, even though the wrapper survives.
        if (super.getContext() == null) {
            return null;
        }
        return componentContext;
    }

    public final FragmentComponentManager componentManager() {
        if (generatedComponentManager == null) {
            // Locks only when the manager is still missing, then checks again so two racing
            // threads build one manager.
            synchronized (componentManagerLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = createComponentManager();
                }
            }
        }
        return generatedComponentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        androidx.lifecycle.ViewModelProvider.Factory factory =
                DefaultViewModelFactories.getFragmentFactory(this);
        // Falls back to the default fragment factory when Hilt supplies none.
        return factory != null
                ? factory
                : super.getDefaultViewModelProviderFactory();
    }
}
