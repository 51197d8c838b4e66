package app.analytics;

import agi.analytics.Event;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.SkuDetails;

/**
 * Receives lifecycle, screen, event, purchase and error reports; an implementation may leave any
 * method empty, and several do.
 */
public interface AnalyticsTracker {


    void onAppCreate(Application app, String appKey);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityCreated(Activity activity);

    void trackScreen(Activity activity, Event.Screen screen);

    void trackEvent(Event event);

    void trackPurchase(String contentId, SkuDetails details);


    /**
     * Log an action event
     *
     * @param category Associated category.
     * @param action   The name of the action.
     */
    void trackAction(Event.Category category, Event.Action action);

    /**
     * Log an exception
     *
     * @param exceptionMessage A custom exception message.
     * @param fatal            True if the exception is fatal to the app.
     */
    void trackException(String exceptionMessage, boolean fatal);

    void setUserId(String userId);
}
