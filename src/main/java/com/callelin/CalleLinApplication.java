/*
 * Holds application-wide state and postpones base initialization until locale detection reports
 * back. initialize() only starts detection, passing the application as both context and listener.
 * onMccChanged then sets the intent namespace from the package name, installs a catalog factory
 * and runs the base initialize(). onCreate turns on vector drawables from resources and starts
 * push setup. The sessionManager field is shared with the account screens, which reset it to null
 * after sign-in, sign-out and registration.
 */
package com.callelin;

import agi.app.AgiAppIntent;

import androidx.appcompat.app.AppCompatDelegate;

import base.app.InjectApplication;
import app.locale.LocaleManager;

import app.catalog.CatalogFactory;
import app.catalog.ContentModelFactory;
import app.entitlement.AccessCheck;
import app.ui.SearchActionBinder;

import java.util.Arrays;

public class CalleLinApplication extends InjectApplication implements LocaleManager.LocaleListener {

    /**
     * Public and mutable; the account activities set it to null through setSessionManager after
     * sign-in, sign-out and registration.
     */
    public AccessCheck sessionManager;

    ///////////////////////////////////////////////////////////////////////////
    // Locale
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onMccChanged(int mcc) {
        AgiAppIntent.setNamespace(this.getPackageName());
        CatalogFactory.setInstance(new ContentModelFactory() {
            {
                Arrays.asList("Need Something Here So Cross-Pathed Cards Don't Break Categories");
            }
        });
        // Runs after the namespace and catalog factory are set, so base initialization sees both.
        // It runs again on every locale callback, since nothing here stops a repeat.
        super.initialize();
    }

    // Defers the base initialization until the locale has been detected.
    @Override
    public void initialize() {
        LocaleManager.detectLocale(this, this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        SalesforcePush.Companion companion = SalesforcePush.Companion;
        companion.initPush(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Search
    ///////////////////////////////////////////////////////////////////////////
    public SearchActionBinder createSearchActionBinder() {
        // A new binder is built on each call; nothing is cached.
        return new SearchActionBinder();
    }

    public AccessCheck getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(AccessCheck sessionManager) {
        this.sessionManager = sessionManager;
    }
}
