/*
 * Application base that builds app-wide services when the process starts and keeps a list of live
 * activity class names. onCreate creates the client config, then initialize wires the user
 * session, date override, settings, fonts, URL cache and crash handler. initialize then starts the
 * session for the current user and records an app-open analytics event. AGIActivity adds and
 * removes its class name through registerActivity and unregisterActivity. The config, uploader and
 * calendar getters serve the UploaderHolder interface.
 */
package agi.app;

import agi.analytics.Event;
import agi.billing.PurchaseManager;
import agi.client.types.User;
import agi.util.Environment;

import app.analytics.AnalyticsTracker;
import app.client.ApiClient;
import urlcache.UrlCache;
import app.client.ClientConfig;
import app.ui.UploaderHolder;
import app.fragment.FontLoader;
import app.settings.DevPreviewDate;
import app.settings.SettingsReader;
import app.upload.UploadManager;
import app.util.DateFormatter;
import app.push.ContextPushClientProvider;
import app.session.UserSession;
import app.util2.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

public abstract class AGIBaseApplication extends MultiDexApplication implements UploaderHolder {

    /**
     * Lets the anonymous crash handler reach the handler that was the default before this app
     * installed its own.
     */
    public static Thread.UncaughtExceptionHandler getDefaultUncaughtHandler(AGIBaseApplication parent) {
        return parent.defaultExceptionHandler;
    }

    public UserSession userSession;

    @Inject
    public AnalyticsTracker analytics;

    public UploadManager storage;

    public SettingsReader settings;

    public DevPreviewDate scheduler;

    public ClientConfig.DefaultClientConfig q2Config;

    /**
     * Class names in registration order; the same class appears more than once when several of its
     * activities are alive.
     */
    public final ArrayList<String> activityStack = new ArrayList<>();

    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void setUploader(UploadManager storage) {
        this.storage = storage;
    }

    /**
     * Returns null when the stored date falls on the same day as now, so callers treat null as
     * today; any other day is returned as is.
     */
    @Override
    public Calendar getCalendar() {
        final Calendar date = scheduler.getDate();
        if (DateFormatter.isSameDay(date, Calendar.getInstance())) {
            return null;
        }
        return date;
    }

    /**
     * Creates an UploadManager on first use unless setUploader already supplied one.
     */
    @Override
    public UploadManager getUploader() {
        if (storage == null) {
            this.storage = new UploadManager(getApplicationContext());
        }
        return storage;
    }

    /**
     * An empty config_default_font skips the default typeface, and a font the loader cannot find
     * leaves the current default in place; the fonts array is registered in every case.
     */
    public void applyFonts() {
        String defaultFont = getResources().getString(R.string.config_default_font);
        if (!"".equals(defaultFont)) {
            FontLoader fonts = new FontLoader(getAssets());
            Typeface defaultTypeface = fonts.getTypeface(defaultFont);
            if (null != defaultTypeface) {
                FontLoader.setDefaultTypeface(defaultTypeface);
            }
        }
        FontLoader.registerFonts(getResources().getStringArray(R.array.fonts));
    }

    public UserSession getUserSession() {
        return this.userSession;
    }

    public void onInit() {
    }

    /**
     * Sets the intent namespace first, so later code building action names uses this package. The
     * user session must exist before installExceptionHandler, since the crash handler records
     * through it. With no current user, the session starts with a null id.
     */
    public void initialize() {
        final String packageName = getPackageName();
        AgiAppIntent.setNamespace(packageName);
        Context appCtx = getApplicationContext();

        userSession = new UserSession(new ContextPushClientProvider(appCtx).getPushClient(), analytics);
        this.scheduler = new DevPreviewDate(getApplicationContext());
        this.settings = new SettingsReader(getApplicationContext());
        this.settings.load();
        applyFonts();
        onInit();
        UrlCache.initialize(this);
        installExceptionHandler();
        User user = ApiClient.getInstance(this).getCurrentUser();
        String userId = (user == null ? null : user.getId());
        userSession.start(this, userId);
        final Event event = new Event();
        event.setCategory(Event.Category.Navigational);
        event.setAction(Event.Action.Open);
        event.putAttribute(Event.Attribute.LAUNCH, Event.Value.APP);
        analytics.trackEvent(event);
    }

    /**
     * Installs once: the saved previous handler marks installation as done, so a second call
     * changes nothing. On a crash, the exception class and message are recorded through the user
     * session, then the previous handler receives the same thread and throwable.
     */
    public final void installExceptionHandler() {
        if (defaultExceptionHandler == null) {
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    userSession.recordException(String.format("%s: %s",
                            e.getClass().getName(), e.getMessage()), true);
                    getDefaultUncaughtHandler(AGIBaseApplication.this).uncaughtException(t, e);
                    e.printStackTrace();
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Override
    public void onCreate() {
        // q2Config is created before initialize, so the config getters already work during setup.
        super.onCreate();
        this.q2Config = new ClientConfig.DefaultClientConfig(this);
        initialize();
    }

    @Override
    public void onLowMemory() {
        Logger.debug("------------------------");
        Logger.debug("LOW MEMORY");
        Logger.debug("------------------------");
    }

    /**
     * Appends the name and returns its index; since it was just appended, lastIndexOf gives size
     * minus one, for example 2 after A and B.
     */
    public int registerActivity(String activityName) {
        Logger.debug("------------------------");
        Logger.debug("APPLICATION: " + getPackageName());
        Logger.debug("+ adding " + activityName);
        activityStack.add(activityName);
        Logger.debug("------------------------");

        return activityStack.lastIndexOf(activityName);
    }

    public void  logActivities() {
        Logger.debug("------------------------");
        Logger.debug("---    Activities    ---");
        for (String activity : activityStack){
            Logger.debug("- " + activity);
        }
        Logger.debug("------------------------");
    }

    /**
     * Example: with [A, B, A], unregisterActivity(Integer.MAX_VALUE, A) removes index 2 and leaves
     * [A, B]; a name not in the list gives -1 and nothing is removed.
     */
    public void unregisterActivity(int index, String activityName) {
        Logger.debug("------------------------");
        Logger.debug("- removing " + activityName);
        // An index that no longer holds this name falls back to the last entry with this name.
        int position = index < activityStack.size() && activityName != null
                && activityName.equals(activityStack.get(index))
                ? index : activityStack.lastIndexOf(activityName);
        if (position >= 0) {
            activityStack.remove(position);
        }
        Logger.debug("------------------------");
    }

    @Override
    public Environment getEnvironment() {
        return this.q2Config.getEnvironment();
    }

    @Override
    public String getApiUrl() {
        return q2Config.getApiUrl();
    }

    @Override
    public String getClientId() {
        return q2Config.getClientId();
    }

    /**
     * Returns PurchaseManager's isSupported result for this application context.
     */
    public boolean hasActivePurchase(){
        return PurchaseManager.getInstance(this).isSupported();
    }

    /**
     * Reads the agi.client.is_dead flag from the default shared preferences, false when unset.
     */
    public boolean isClientDead(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("agi.client.is_dead", false);
    }

}
