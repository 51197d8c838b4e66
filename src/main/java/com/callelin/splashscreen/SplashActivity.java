/*
 * Splash screen that fetches the catalog root through the injected content source, preloads a
 * carousel template and then the "/categories" page, and opens the home screen. loadCatalog uses
 * catalogRequested to block overlapping fetches, and the listener clears that flag before a retry
 * and before the categories fetch. When the listener's list callback fires, or retries run out,
 * catalogLoaded is set and navigateToHome starts the home intent, but only if the activity is not
 * finishing or paused. While the catalog is still unloaded, a hidden unlock gesture on the root
 * view can open settings for a result, and awaitingSettings then keeps onStop from finishing the
 * splash.
 */
package com.callelin.splashscreen;

import agi.app.AGIBaseApplication;
import agi.app.AgiAppIntent;
import agi.util.UnlockSettings;
import app.catalog.Page;
import app.catalog.Session;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentSource;
import app.catalog.presenter.Result;
import app.util.ImageUtils;
import app.locale.LocaleManager;
import app.settings.SettingsReader;
import app.settings.UnlockGesture;
import app.splash.SplashActivityBase;
import app.template.Template;
import app.util2.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.List;

import javax.inject.Inject;

import com.callelin.R;

public class SplashActivity extends SplashActivityBase {


    /**
     * Checked for null in onResume before a load is started there.
     */
    @Inject
    public ContentSource catalogLoader;
    @Inject
    public Template.TemplateFactory carouselPreloader;

    //set while the activity is paused
    private boolean paused = false;

    //boolean to check if catalog is loaded
    private boolean catalogLoaded = false;

    //retry counter for catalog load attempts
    private int retryCount = 0;

    private UnlockGesture settingsUnlocker;
    private DisplayMetrics displayMetrics;

    /**
     * True while a root fetch may be outstanding. Because the listener clears it again when
     * categories are preloaded, a later onResume can start a fresh fetch.
     */
    private boolean catalogRequested;

    //set while the settings screen is open for a result
    private boolean awaitingSettings = false;

    /**
     * Runs the base open flow only when isAppInitialized returns false; otherwise it shows the
     * base rating prompt instead.
     */
    @Override
    public void handleOpen() {
        if (!isAppInitialized()) {
            super.handleOpen();
        } else {
            super.showRatingPrompt();
        }
    }

    @Override
    public void maybeShowUpdate() {
        // Extra load requests from here, onResume and onSessionError are absorbed by the
        // catalogRequested guard in loadCatalog.
        super.maybeShowUpdate();

        loadCatalogIfNeeded();

    }

    private void loadCatalogIfNeeded() {
        // Triggers Catalog Load via Root Event
        loadCatalog();
    }


    /**
     * Result is the application's isClientDead value. The cast requires the application context to
     * be an AGIBaseApplication.
     */
    private boolean isAppInitialized() {
        AGIBaseApplication application = (AGIBaseApplication) this.getApplicationContext();
        return application.isClientDead();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.detectLocaleDefault(getApplicationContext());

        setContentView(R.layout.splash);
        initViews();

    }

    @Override
    public boolean shouldHandleIntent() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Each resume asks for a load, and loadCatalog returns at once if a fetch is already
        // outstanding.
        if (null != catalogLoader)
            loadCatalog();
    }

    @Override
    public void onStart() {
        super.onStart();
        setProgressBarVisibility(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unless settings were opened for a result, the splash finishes when it stops, so
        // returning to the task never shows it again. The background image is recycled first.
        if (!awaitingSettings) {
            ImageUtils.recycle((ImageView) findViewById(R.id.background));
            finish();
        }
    }

    @Override
    public void onSessionError(String inErrorMessage, String inAssociatedInformation) {
        super.onSessionError(inErrorMessage, inAssociatedInformation);
        // After the base error handling, the catalog load is requested again, which does nothing
        // if one is in flight.
        loadCatalogIfNeeded();
    }


    private void initViews() {

        Context context = getApplicationContext();
        settingsUnlocker = new UnlockGesture(context, new SettingsReader(context));

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        settingsUnlocker.attachUnlock(findViewById(R.id.splash_root), new UnlockSettings.UnlockListener() {
            @Override
            public void onUnlock() {
                // After the catalog has loaded, the gesture does nothing.
                if (isCatalogLoaded()) {
                    return;
                }
                Intent settings = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SETTINGS));
                // Set before starting settings so that the onStop fired while settings covers the
                // splash does not finish it. Request code 19 is matched again in onActivityResult.
                awaitingSettings = true;
                startActivityForResult(settings, 19);
            }
        });
    }

    // Load Catalog Flow -----------------------------------------------------------------------------
    private void loadCatalog() {
        if (catalogRequested) {
            return;
        }
        catalogRequested = true;
        final CatalogLoadListener listener = new CatalogLoadListener(this);
        Logger.info("Loading catalog.");
        catalogLoader.fetchRoot(listener);
    }

    private void navigateToHome() {
        // A call made while paused is dropped. Home is reached later only through another load
        // completing after resume.
        if (isFinishing() || !isCatalogLoaded() || paused) {
            return;
        }
        AgiAppIntent.setNamespace(getPackageName());
        final Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_HOME));

        // Forwards the pickup URL extra, if present, from the launching intent to the home screen.
        if (getIntent().hasExtra("agi.app.extras.IN_APP_PICKUP_URL")) {
            intent.putExtra("agi.app.extras.IN_APP_PICKUP_URL",
                    getIntent().getStringExtra("agi.app.extras.IN_APP_PICKUP_URL"));
        }

        startActivity(intent);
        // Finishing removes the splash, so back from home does not return to it.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19) {
            // Cleared for request 19 whatever the result, so the next onStop finishes the splash
            // as usual.
            awaitingSettings = false;
        }
        finishActivity(requestCode);
        // data.getAction() is dereferenced, so an OK result for request 19 must carry an Intent
        // with an action. For CHANGE_HOST, the app's launch intent is restarted in a new task with
        // the top cleared, and this activity finishes.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            String action = data.getAction();
            if (action.equals(AgiAppIntent.toIntentAction(AgiAppIntent.Action.CHANGE_HOST))) {
                PackageManager pm = getBaseContext().getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            navigateToHome();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getActivityName() {
        return "SplashActivity";
    }

    private boolean isCatalogLoaded() {
        return catalogLoaded;
    }

    // Load Catalog Callback------------------------------------------------------------------------
    private class CatalogLoadListener extends ContentCallbackAdapter {

        /**
         * Used to reach the activity's injected catalog loader and template factory.
         */
        private final SplashActivity activity;

        CatalogLoadListener(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(Result inResult) {
            // A failed root or categories fetch goes down the same retry path as a failed template
            // load.
            handleLoadError("Could not load catalog", inResult);
        }

        @Override
        public void onListLoaded(List<Page> inLoadedContent) {
            super.onListLoaded(inLoadedContent);
            // Marks the catalog as loaded before navigating, since navigateToHome refuses to
            // proceed otherwise.
            catalogLoaded = true;
            proceedToHome();
        }

        @Override
        public void onSectionLoaded(Session session) {
            Logger.info("Catalog loaded.");
            // The root result only starts the carousel preload with the returned session;
            // navigation waits for the list callback.
            preloadCarousel(session);
        }

        private void handleLoadError(String inMessage, Result inResult) {
            Logger.error(String.format("%s: %s, %s",
                    inMessage, inResult.getCode(), inResult.getPayload()));
            // retryCount() returns true while the counter is below 3 before its increment. Calls
            // one to three see 0, 1 and 2 and retry, so there are up to three retries after the
            // first attempt. The fourth call sees 3, and the splash then goes home with
            // catalogLoaded forced true.
            if (retryCount()) {
                Logger.info("Retrying. " + retryCount);
                // Must be cleared first, or the guard in loadCatalog would return without
                // fetching.
                catalogRequested = false;
                loadCatalog();
            } else {
                catalogLoaded = true;
                proceedToHome();
            }

        }

        private void preloadCategories(final Session session) {
            Logger.info("Preloading categories.");
            catalogRequested = false;
            // Passes this same listener, so the categories result arrives in onListLoaded or
            // onError.
            activity.catalogLoader.fetchWebpage("/categories", session, this);
        }

        private void preloadCarousel(final Session session) {
            Logger.info("Preloading carousel.");
            activity.carouselPreloader.createFor(session).
                    load(new Template.TemplateLoadListener() {
                        @Override
                        public void onError(Result result) {
                            // A template failure retries from the root fetch rather than retrying
                            // the template alone.
                            handleLoadError("Could not load templates", result);
                        }

                        @Override
                        public void onLoaded(Template inLoadedContent) {
                            preloadCategories(session);
                        }
                    });
        }

    }

    // Helper Functions ----------------------------------------------------------------------------
    private void proceedToHome() {
        navigateToHome();
    }

    private boolean retryCount() {
        // Post-increment compares the old value and then bumps it. For example, 2 < 3 is true and
        // leaves 3.
        return retryCount++ < 3;
    }
}
