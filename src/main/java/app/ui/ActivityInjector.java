/*
 * Sets the given analytics tracker as the activity's lifecycle field, replacing whatever it held.
 */
package app.ui;

import agi.app.AGIActivity;

import app.analytics.AnalyticsTracker;

public final class ActivityInjector {

    public static void inject(final AGIActivity activity, final AnalyticsTracker tracker) {

        activity.lifecycle = tracker;
    }
}
