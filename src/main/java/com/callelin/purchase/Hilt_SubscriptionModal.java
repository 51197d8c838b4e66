package com.callelin.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import i.q.b0;

import app.subscription.SubscriptionModalInjector;

import k.a.b.c.c.a;
import k.a.b.c.d.g_2;
import k.a.c.b;
import k.a.c.c;
import k.a.c.d;

public abstract class Hilt_SubscriptionModal extends DialogFragment implements b {

    public ContextWrapper componentContext;
    public volatile g_2 component;
    public final Object componentLock = new Object();

    public Hilt_SubscriptionModal() {
    }

    /**
     * Passes the layout id to DialogFragment so the content view can come from it.
     */
    public Hilt_SubscriptionModal(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    @Nullable
    public Context getContext() {
        // Returns the context stored during inject, so it stays null before the first onAttach.
        return this.componentContext;
    }

    @NonNull
    @Override
    public b0.b getDefaultViewModelProviderFactory() {
        b0.b factory = a.c(this);
        return factory != null ? factory : super.getDefaultViewModelProviderFactory();
    }

    /**
     * The volatile read lets callers skip the lock once set; the inner null check stops two
     * threads from creating separate components.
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
     * componentContext doubles as the injected flag, so injectIfNecessary runs at most once per
     * instance.
     */
    public final void inject() {
        if (this.componentContext == null) {
            this.componentContext = g_2.b(super.getContext(), this);
            injectIfNecessary();
        }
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

    public void injectIfNecessary() {
        ((SubscriptionModalInjector) this.o()).inject((SubscriptionModal) d.a(this));
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // Only the first attach, while the field is null, or one to the same activity passes this
        // check.
        c.d(wrapper == null || g_2.d(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.inject();
    }
}
