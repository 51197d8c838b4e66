/*
 * Turns each share-result broadcast into exactly one analytics event, labelled with the package
 * name of the app that was picked.
 */
package com.callelin.send;

import agi.analytics.Event;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.analytics.AnalyticsTracker;

/**
 * Told by the share sheet which app the user shared a card with; records it as a ShareSheet
 * event.
 */
public final class ShareReceiver extends Hilt_ShareReceiver {
    public AnalyticsTracker reporter;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injects the reporter first.
        super.onReceive(context, intent);

        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        Event event = new Event();
        event.setCategory(Event.Category.ShareSheet);
        // The extra may be absent, so the label falls back to an empty string instead of throwing.
        event.setLabel(chosen != null ? chosen.getPackageName() : "");
        reporter.trackEvent(event);
    }
}
