package com.callelin.purchase;

import agi.app.purchase.AGISubscriptionFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.q.b0;

import app.subscription.SubscriptionFragmentInjector;

import k.a.b.c.c.a;
import k.a.b.c.d.g_2;
import k.a.c.b;
import k.a.c.c;
import k.a.c.d;

public abstract class Hilt_SubscriptionFragment extends AGISubscriptionFragment implements b {

    public ContextWrapper componentContext;
    public volatile g_2 component;
    public final Object componentLock = new Object();

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside the lock keeps two threads from each creating a component.
     */
    public final g_2 generatedComponent() {
        if (this.component == null) {
            synchronized (this.componentLock) {
                if (this.component == null) {
                    this.component = createComponent();
                }
            }
        }
        return this.component;
    }

    public g_2 createComponent() {
        return new g_2(this);
    }

    /**
     * A non-null componentContext marks the fragment as injected, so a later onAttach does not
     * inject a second time.
     */
    public final void inject() {
        if (this.componentContext == null) {
            this.componentContext = g_2.b(super.getContext(), this);
            injectIfNecessary();
        }
    }

    public void injectIfNecessary() {
        ((SubscriptionFragmentInjector) o()).inject((SubscriptionFragment) d.a(this));
    }

    @Override
    @Nullable
    public Context getContext() {
        // Returns the context stored by inject rather than super.getContext(), so it is null until
        // the first onAttach.
        return this.componentContext;
    }

    @NonNull
    @Override
    public b0.b getDefaultViewModelProviderFactory() {
        b0.b factory = a.c(this);
        return factory != null ? factory : super.getDefaultViewModelProviderFactory();
    }

    @NonNull
    @Override
    public final Object o() {
        return generatedComponent().o();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.inject();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(g_2.c(layoutInflater, this));
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // A repeat attach must be to the activity that g_2.d gives for the stored context; the
        // first attach passes because the field is still null.
        c.d(wrapper == null || g_2.d(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.inject();
    }
}
