/*
 * Reports analytics to Localytics through the LocalyticsApi interface, whose LocalyticsSdkWrapper
 * implementation forwards to the static Localytics SDK. onAppCreate sets the customer id and
 * logging, then opens a session. Pausing closes the session and resuming reopens it, each followed
 * by an upload. Resuming also registers a FragmentActivity for in-app messages, which pausing
 * clears. Events become tagged events with string attributes and an optional numeric value, and
 * purchases go straight to the SDK with the price in hundredths.
 */
package app.analytics;

import agi.analytics.Event;
import agi.analytics.R;
import agi.billing.format.SkuDetailsFormat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.localytics.androidx.Localytics;

import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for communicating with localytics backend
 */

public class LocalyticsTracker implements AnalyticsTracker {

    public LocalyticsApi localytics;
    public Context context;

    public LocalyticsTracker(Context context, LocalyticsApi localytics) {
        this.context = context;
        this.localytics = localytics;
    }

    @Override
    public void onAppCreate(Application app, String appKey) {
        // Whether SDK logging is on comes from a boolean resource.
        boolean debugEnabled = context.getResources().getBoolean(R.bool.config_localytics_debug);
        // The appKey becomes the user id. LocalyticsSdkWrapper prefixes it with the customer
        // prefix resource when that resource is non-empty.
        localytics.setUserId(appKey);
        localytics.setLoggingEnabled(debugEnabled);
        localytics.openSession();
        localytics.upload();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only a FragmentActivity is registered for in-app messages in onActivityResumed, so only
        // then is the registration cleared.
        if (activity instanceof FragmentActivity) {
            localytics.clearInAppMessage();
        }
        // The session is closed and queued data uploaded each time an activity pauses, and
        // onActivityResumed opens the session again.
        localytics.close();
        localytics.upload();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Opening a session on every resume pairs with the close in onActivityPaused.
        localytics.openSession();
        localytics.upload();
        if (activity instanceof FragmentActivity) {
            localytics.setInAppMessageActivity((FragmentActivity) activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void trackScreen(Activity activity, Event.Screen screen) {
        // The screen key is both tagged and used as the trigger for in-app messages.
        localytics.tagScreen(screen.key);
        localytics.triggerInAppMessage(screen.key);
    }

    @Override
    public void trackEvent(Event event) {
        Event.Category category = event.getCategory();
        // An event without a category has no name to tag, so it is dropped.
        if (category == null) {
            return;
        }

        Map<String, String> attributes = new HashMap<>();

        Event.Action action = event.getAction();
        if (action != null) {
            attributes.put("Action", action.key);
        }

        // Entries with an empty key or value are skipped. An event attribute named "Action"
        // replaces the one set from the Action enum, because it is put later.
        for (Map.Entry<String, String> entry : event.getAttributes().entrySet()) {
            if (!"".equals(entry.getKey()) && !"".equals(entry.getValue())) {
                attributes.put(entry.getKey(), entry.getValue());
            }
        }

        // A missing or non-numeric value becomes 0, which selects a tag call without a value.
        long value = parseValue(event.getValue());

        try {
            // Picks the fullest SDK call: with a positive value, with attributes only, or with the
            // name alone. For example, value 3 with no attributes still uses the value form with
            // an empty map.
            if (value > 0) {
                localytics.tagEvent(category.key, attributes, value);
            } else if (attributes.size() > 0) {
                localytics.tagEvent(category.key, attributes);
            } else {
                localytics.tagEvent(category.key);
            }
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void trackPurchase(String variant, SkuDetails item) {
        SkuDetailsFormat formatter = new SkuDetailsFormat(item);
        String transactionId = formatter.getTransactionId();
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("Quantity", "1");
        attributes.put("Currency Code", item.getPriceCurrencyCode());
        attributes.put("Source Content ID", variant);
        attributes.put("Transaction ID", transactionId);

        // The price is sent in hundredths, so 4.99 becomes 499.
        long value = scaledToLong(formatter.getPriceWithoutCurrency());
        // This call goes to the static Localytics SDK directly, not through the localytics field.
        Localytics.tagPurchased(item.getTitle(), item.getSku(), item.getType(), value, attributes);
    }

    @Override
    public void trackAction(Event.Category category, Event.Action action) {
        Event event = new Event();
        event.setCategory(category);
        event.setAction(action);
        trackEvent(event);
    }

    @Override
    public void trackException(String exceptionMessage, boolean fatal) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("message", exceptionMessage);
        // Uses the two-argument tagEvent, which carries no value, and the fatal flag is not
        // reported.
        localytics.tagEvent(Event.Category.Errors.key, attributes);
    }

    @Override
    public void setUserId(String id) {
        localytics.setUserId(id);
    }

    public final Long scaledToLong(float productPrice) {
        // The float's text is scaled by two decimal places, so 4.99 becomes 499 and 5.0 becomes 500.
        String priceStr = String.valueOf(productPrice);
        // Building the BigDecimal from the string keeps the short decimal form, so the float's
        // binary rounding does not carry into the result. longValue truncates any digits past the
        // second decimal place.
        return new BigDecimal(priceStr).movePointRight(2).longValue();
    }

    public final long parseValue(String value) {
        long result = 0;

        if (value != null && !"".equals(value)) {
            try {
                // longValue drops any fraction, so "12.7" gives 12. An unparsable string is
                // printed and leaves the result at 0.
                result = new BigDecimal(value).longValue();
            } catch (NumberFormatException exc) {
                exc.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Creating the wrapper integrates the SDK with the application context.
     */
    public static class LocalyticsSdkWrapper implements LocalyticsApi {
        public final Context context;

        public LocalyticsSdkWrapper(Context context) {
            this.context = context.getApplicationContext();
            Localytics.integrate(this.context);
        }

        @Override
        public void clearInAppMessage() {
            Localytics.clearInAppMessageDisplayActivity();
        }

        @Override
        public void openSession() {
            Localytics.openSession();
        }

        @Override
        public void tagScreen(String screenName) {
            Localytics.tagScreen(screenName);
        }

        @Override
        public void close() {
            Localytics.closeSession();
        }

        @Override
        public void setInAppMessageActivity(FragmentActivity activity) {
            Localytics.setInAppMessageDisplayActivity(activity);
        }

        @Override
        public void triggerInAppMessage(String screenName) {
            Localytics.triggerInAppMessage(screenName);
        }

        @Override
        public void setLoggingEnabled(boolean enabled) {
            Localytics.setLoggingEnabled(enabled);
        }

        @Override
        public void setUserId(String userId) {
            Resources res = context.getResources();
            String customerPrefix = res.getString(R.string.localytics_customer_prefix);
            String id = null;
            // An empty userId sets the customer id to null. Otherwise a non-empty prefix is joined
            // with a hyphen, so prefix "p" and id "42" give "p-42".
            if (!TextUtils.isEmpty(userId)) {
                if (!TextUtils.isEmpty(customerPrefix)) {
                    id = customerPrefix + "-" + userId;
                } else {
                    id = userId;
                }
            }
            Localytics.setCustomerId(id);
        }

        @Override
        public void tagEvent(String name, Map<String, String> attributes) {
            Localytics.tagEvent(name, attributes);
        }

        @Override
        public void upload() {
            Localytics.upload();
        }

        @Override
        public void tagEvent(String name) {
            Localytics.tagEvent(name);
        }

        @Override
        public void tagEvent(String name, Map<String, String> attributes, long value) {
            Localytics.tagEvent(name, attributes, value);
        }
    }

    /**
     * Interface over the static SDK calls, so LocalyticsTracker can be given another
     * implementation.
     */
    public interface LocalyticsApi {

        void clearInAppMessage();

        void openSession();

        void tagScreen(String screenName);

        void close();

        void setInAppMessageActivity(FragmentActivity activity);

        void triggerInAppMessage(String screenName);

        void setLoggingEnabled(boolean enabled);

        void setUserId(String userId);

        void tagEvent(String name);

        void tagEvent(String name, Map<String, String> attributes);

        void tagEvent(String name, Map<String, String> attributes, long value);

        void upload();

    }

}
