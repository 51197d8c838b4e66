package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

/**
 * Firebase backend
 *
 */
public class FirebaseBackend implements AnalyticsBackend {
    public Context context;

    public FirebaseBackend(Context context) {
        this.context = context;
    }

    @Override
    public void setCurrentScreen2(Activity activity, String screenName) {
        if (activity != null) {
            // A null activity is skipped rather than passed on.
            FirebaseAnalytics.getInstance(context).setCurrentScreen(activity, screenName, null);
        }
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Only the event name is normalized; params and user property names pass unchanged.
        FirebaseAnalytics.getInstance(context).logEvent(toEventName(name), params);
    }

    @Override
    public void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }

    /**
     * Turns a key into an event name: spaces become underscores, the text is lowercased
     * and every character other than letters, digits and underscores is dropped.
     *
     * @param key
     * @return
     */
    public final String toEventName(String key) {
        // Lowercasing runs before the filter so capitals survive; for example "Add To Cart!"
        // becomes "add_to_cart". A null key throws.
        return key.replace(" ", "_").toLowerCase(Locale.ROOT).replaceAll("[^a-zA-Z0-9_]", "");
    }
}
