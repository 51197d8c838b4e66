package app.ui;

import agi.app.AGIBaseApplication;

import app.analytics.AnalyticsTracker;

import com.callelin.helpers.EventTracker;

public final class ApplicationInjector {

    /**
     * Overwrites the application's analytics field with the given tracker, and hands the tracker
     * to EventTracker.
     */
    public static void inject(
            final AGIBaseApplication application,
            final AnalyticsTracker tracker) {

        application.analytics = tracker;
        EventTracker.tracker = tracker;
    }
}
