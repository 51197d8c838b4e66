// Stands in for com.localytics.androidx.Localytics (the Localytics SDK, which no registry serves):
// keeps in memory the sessions, events, screens, purchases, customer id and push settings the app
// gives it, and "uploads" by moving what was tagged to the uploaded list, as there is no Localytics
// backend here. No push service or in-app campaign reaches it: push registration and in-app
// messages are plain.
package com.localytics.androidx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {
    private static final String TAG = "Localytics";

    private static Context appContext;
    private static boolean loggingEnabled;
    private static boolean sessionOpen;
    private static String customerId;
    private static String pushRegistrationId;
    private static boolean notificationsDisabled;
    private static MessagingListenerV2Adapter messagingListener;
    private static FragmentActivity inAppMessageDisplayActivity;
    /** Events, screens and purchases tagged since the last upload, oldest first. */
    private static final List<Map<String, Object>> tagged = new ArrayList<>();
    private static final List<Map<String, Object>> uploaded = new ArrayList<>();

    private Localytics() {
    }

    public static synchronized void integrate(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Integrates and, as the SDK does with an application, opens a session. */
    public static synchronized void autoIntegrate(Application application) {
        integrate(application);
        openSession();
    }

    public static synchronized void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static synchronized void openSession() {
        if (!sessionOpen) {
            sessionOpen = true;
            record("session", "open", null, 0);
        }
    }

    public static synchronized void closeSession() {
        if (sessionOpen) {
            sessionOpen = false;
            record("session", "close", null, 0);
        }
    }

    public static synchronized void upload() {
        uploaded.addAll(tagged);
        tagged.clear();
    }

    public static synchronized void tagScreen(String screen) {
        record("screen", screen, null, 0);
    }

    public static void tagEvent(String name) {
        tagEvent(name, null, 0);
    }

    public static void tagEvent(String name, Map<String, String> attributes) {
        tagEvent(name, attributes, 0);
    }

    public static synchronized void tagEvent(String name, Map<String, String> attributes, long customerValueIncrease) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("event name is empty");
        }
        record("event", name, attributes, customerValueIncrease);
    }

    /** A purchase event: the item's name, id, type and price (in cents) with the given attributes. */
    public static synchronized void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice,
            Map<String, String> attributes) {
        Map<String, String> all = attributes != null ? new HashMap<>(attributes) : new HashMap<>();
        all.put("Item Name", itemName);
        all.put("Item ID", itemId);
        all.put("Item Type", itemType);
        record("event", "Localytics Purchased", all, itemPrice != null ? itemPrice : 0);
    }

    /** In-app campaigns come from the Localytics backend; none reach this stand-in, so none is shown. */
    public static void triggerInAppMessage(String triggerName) {
    }

    public static synchronized void setInAppMessageDisplayActivity(FragmentActivity activity) {
        inAppMessageDisplayActivity = activity;
    }

    public static synchronized void clearInAppMessageDisplayActivity() {
        inAppMessageDisplayActivity = null;
    }

    public static synchronized void setCustomerId(String id) {
        customerId = id;
    }

    public static synchronized String getCustomerId() {
        return customerId;
    }

    public static synchronized void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public static synchronized String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public static synchronized void setNotificationsDisabled(boolean disabled) {
        notificationsDisabled = disabled;
    }

    public static synchronized boolean areNotificationsDisabled() {
        return notificationsDisabled;
    }

    /** Kept for the pushes it would shape; no push service delivers any here. */
    public static synchronized void setMessagingListener(MessagingListenerV2Adapter listener) {
        messagingListener = listener;
    }

    /** Registration goes to a push service, and there is none here: no registration id comes back. */
    public static void registerPush() {
    }

    /** Only intents opened from a Localytics push or campaign concern it, and none come here. */
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    private static void record(String type, String name, Map<String, String> attributes, long value) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("name", name);
        entry.put("attributes", attributes != null ? new HashMap<>(attributes) : new HashMap<String, String>());
        entry.put("value", value);
        entry.put("customerId", customerId);
        entry.put("time", System.currentTimeMillis());
        tagged.add(entry);
        if (loggingEnabled) {
            Log.d(TAG, entry.toString());
        }
    }
}
