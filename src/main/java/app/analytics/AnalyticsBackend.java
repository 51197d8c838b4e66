/*
 * Three calls through which a tracker sends analytics: the current screen, a named event with a
 * Bundle of parameters, and a user property.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;

/**
 * Backend for transmitting analytics data
 *
 */

public interface AnalyticsBackend {
    void setCurrentScreen2(Activity activity, String name);

    void logEvent(String name, Bundle params);

    void setUserProperty(String name, String value);
}
