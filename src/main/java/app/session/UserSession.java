/*
 * Passes app events to one analytics tracker and one push client and keeps the signed-in user's
 * id. start hands both services the application context and the user. The other methods only pass
 * their arguments on to one of the two services.
 */
package app.session;

import agi.analytics.Event;
import agi.push.PushClient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.analytics.AnalyticsTracker;

/**
 * The app's session with its analytics and push services: started once by the application, then
 * told of screens, actions, errors, the signed-in user and incoming intents.
 */
public class UserSession {

    public final PushClient pushClient;
    public final AnalyticsTracker tracker;
    /**
     * Set by start and setUserId; null while signed out.
     */
    public String userId;

    public UserSession(PushClient pushClient, AnalyticsTracker tracker) {
        this.pushClient = pushClient;
        this.tracker = tracker;
    }

    /**
     * userId is null for a signed-out user; the trackers open their session under it, and the push
     * client is initialized with it as its customer, push on or off as the user left it.
     */
    public void start(Context context, String userId) {
        this.userId = userId;
        // Both services get the application context, whatever context the caller passes in.
        tracker.onAppCreate((Application) context.getApplicationContext(), userId);
        pushClient.initialize((Application) context.getApplicationContext(), userId);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Only the tracker hears the new id; the push client is not told of it here.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        tracker.setUserId(userId);
    }

    public void trackScreen(Activity activity, Event.Screen screen) {
        tracker.trackScreen(activity, screen);
    }

    public void trackAction(Event.Category category, Event.Action action) {
        tracker.trackAction(category, action);
    }

    public void recordException(String message, boolean fatal) {
        tracker.trackException(message, fatal);
    }

    /**
     * Lets the push service see an intent the app was opened with (a tapped notification).
     */
    public void handleIntent(Activity activity, Intent intent) {
        pushClient.handleIntent(activity, intent);
    }
}
