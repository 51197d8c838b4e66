/*
 * Records which app the user picked from a share sheet. The superclass first injects reporter.
 * onReceive then reads the chosen component from the intent and sends a ShareSheet analytics event
 * labelled with that component's package name.
 */
package agi.app.send.share;

import agi.analytics.Event;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.analytics.AnalyticsTracker;

import javax.inject.Inject;

public final class ShareReceiver extends Hilt_ShareReceiver {
	@Inject public AnalyticsTracker reporter;

	@Override public void onReceive(Context context, Intent intent) {
		// Must run first, because it performs the injection that sets reporter before trackEvent
		// uses it.
		super.onReceive(context, intent);

		ComponentName cn = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
		Event event = new Event();
		event.setCategory(Event.Category.ShareSheet);
		String packageName = (cn != null) ? cn.getPackageName() : null;
		// When the intent has no chosen component, or it has no package name, the label is an
		// empty string rather than null.
		event.setLabel((packageName != null) ? packageName : "");
		reporter.trackEvent(event);
	}
}
