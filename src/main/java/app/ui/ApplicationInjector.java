package app.ui;

import agi.app.AGIBaseApplication;

import app.analytics.AnalyticsTracker;

public final class ApplicationInjector {

    /**
     * Overwrites the application's analytics field with the given tracker.
     */
    public static void inject(
            final AGIBaseApplication application,
            final AnalyticsTracker tracker) {

        application.analytics = tracker;
    }
}
