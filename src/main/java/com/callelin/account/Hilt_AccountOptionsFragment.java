package com.callelin.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import app.account2.AccountOptionsComponent;

import i.q.b0;

import k.a.b.c.c.a;
import k.a.b.c.d.g_2;
import k.a.c.b;
import k.a.c.c;
import k.a.c.d;

/**
 * Injection happens once, on the first attach, through ensureHostContext.
 */
public abstract class Hilt_AccountOptionsFragment extends DialogFragment implements b {
    /**
     * The manager is created lazily with double-checked locking. The field is volatile so other
     * threads see a fully built manager.
     */
    public volatile g_2 componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper hostContext;

    @Override
    public final Object o() {
        return this.getComponentManager().o();
    }

    public final void ensureHostContext() {
        // A null hostContext marks the fragment as not yet injected, so injection runs only once
        // per instance.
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
        // The check passes only when no context is set yet or the stored one wraps this same
        // activity.
        c.d(hostContext == null || g_2.d(hostContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureHostContext();
    }

    @Override
    public Context getContext() {
        // This returns null before the first attach.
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
        AccountOptionsComponent accountOptionsComponent = (AccountOptionsComponent) this.o();
        d.a(this);
        accountOptionsComponent.injectAccountOptions((AccountOptionsFragment) this);
    }

    @Override
    public b0.b getDefaultViewModelProviderFactory() {
        b0.b modelProvider = a.c(this);
        // The default factory is used when none is supplied.
        if (modelProvider != null) {
            return modelProvider;
        }
        return super.getDefaultViewModelProviderFactory();
    }
}
