/*
 * Passes each AnalyticsTracker call on to every tracker in the given set, in the set's iteration
 * order, so one object can drive several analytics services. The set is held by reference, so
 * trackers the caller later adds to it or removes from it affect the calls that follow.
 */
package app.analytics;

import agi.analytics.Event;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.SkuDetails;

import java.util.Set;

/**
 * Forwards every call to a set of analytics trackers
 *
 */

public class CompositeAnalyticsTracker implements AnalyticsTracker {

    public final Set<AnalyticsTracker> trackers;

    public CompositeAnalyticsTracker(Set<AnalyticsTracker> trackers) {
        this.trackers = trackers;
    }

    @Override
    public void onAppCreate(Application app, String appKey) {
        // An exception thrown by one tracker ends the loop, so trackers later in the set are not
        // called.
        for (AnalyticsTracker tracker : trackers) {
            tracker.onAppCreate(app, appKey);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onActivityPaused(activity);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onActivityCreated(activity);
        }
    }

    @Override
    public void trackScreen(Activity activity, Event.Screen screen) {
        // The screen and the activity are passed through unchanged, and each tracker applies its
        // own null handling.
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreen(activity, screen);
        }
    }

    @Override
    public void trackEvent(Event event) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackEvent(event);
        }
    }

    @Override
    public void trackPurchase(String contentId, SkuDetails details) {
        // Null details are forwarded as well, and each tracker decides whether to report them.
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackPurchase(contentId, details);
        }
    }

    @Override
    public void trackAction(Event.Category category, Event.Action action) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackAction(category, action);
        }
    }

    @Override
    public void trackException(String exceptionMessage, boolean fatal) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackException(exceptionMessage, fatal);
        }
    }

    @Override
    public void setUserId(String userId) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.setUserId(userId);
        }
    }

}
