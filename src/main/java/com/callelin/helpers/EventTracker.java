/*
 * Keeps one static tracker for the whole process, and track forwards each event to it, so the
 * field must be set before the first call.
 */
package com.callelin.helpers;

import agi.analytics.Event;

import app.analytics.AnalyticsTracker;

/**
 * Reports events from screens that hold no tracker of their own, to the application's tracker
 * (handed over when the application is injected).
 */
public final class EventTracker {

    public static AnalyticsTracker tracker;

    public static void track(Event event) {
        tracker.trackEvent(event);
    }
}
