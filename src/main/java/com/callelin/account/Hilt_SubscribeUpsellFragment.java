package com.callelin.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import app.account2.SubscribeUpsellComponent;

import i.q.b0;

import k.a.b.c.c.a;
import k.a.b.c.d.g_2;
import k.a.c.b;
import k.a.c.c;
import k.a.c.d;

/**
 * This class is injected once, on the first attach, through ensureHostContext.
 */
public abstract class Hilt_SubscribeUpsellFragment extends DialogFragment implements b {
    /**
     * The component manager is created lazily under componentLock. The field is volatile so the
     * double check sees a fully constructed object.
     */
    public volatile g_2 componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper hostContext;

    @Override
    public final Object o() {
        return this.getComponentManager().o();
    }

    public final void ensureHostContext() {
        // hostContext doubles as the injected flag, so injectFragment runs at most once.
        if (this.hostContext == null) {
            this.hostContext = g_2.b(super.getContext(), this);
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
        // A later attach must be to the same activity whose context is already stored.
        c.d(hostContext == null || g_2.d(hostContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureHostContext();
    }

    @Override
    public Context getContext() {
        // This is null until the fragment is attached.
        return this.hostContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        return LayoutInflater.from(g_2.c(super.onGetLayoutInflater(bundle), this));
    }

    public g_2 createComponentManager() {
        return new g_2(this);
    }

    public final g_2 getComponentManager() {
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
        SubscribeUpsellComponent upsellComponent = (SubscribeUpsellComponent) this.o();
        d.a(this);
        upsellComponent.injectSubscribeUpsell((SubscribeUpsellFragment) this);
    }

    @Override
    public b0.b getDefaultViewModelProviderFactory() {
        b0.b modelProvider = a.c(this);
        // A null provider falls back to the DialogFragment default.
        if (modelProvider != null) {
            return modelProvider;
        }
        return super.getDefaultViewModelProviderFactory();
    }
}
