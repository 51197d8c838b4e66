/*
 * Turns tracker calls into named events with Bundle parameters and hands them to an
 * AnalyticsBackend. trackEvent takes the event name from the category and fills the action, label
 * and value parameters through the helper methods. trackAction and trackException end up at the
 * same backend. trackPurchase builds an item bundle and nests it inside an ecommerce_purchase
 * event. onAppCreate sets the app version as a user property, while the lifecycle callbacks and
 * setUserId do nothing here.
 */
package app.analytics;

import agi.analytics.Event;
import agi.billing.format.SkuDetailsFormat;
import agi.util.DebugInfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util2.Logger;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Wrapper for communicating with Firebase analytics backend
 *
 */

public class BundleAnalyticsTracker implements AnalyticsTracker {


    public final Context appContext;
    public final AnalyticsBackend backend;

    public BundleAnalyticsTracker(Context appContext, AnalyticsBackend backend) {
        // The application context is kept instead of the one passed in, so an Activity given here
        // is not retained by the tracker.
        this.appContext = appContext.getApplicationContext();
        this.backend = backend;
    }

    @Override
    public void onAppCreate(Application app, String appKey) {
        VersionNameFormatter formatter = new VersionNameFormatter();
        DebugInfo debugInfo = DebugInfo.create(appContext);
        // The version text comes from VersionNameFormatter: an optional store prefix, the build
        // version, and a valid revision in parentheses.
        String version = formatter.buildVersionName(appContext, debugInfo);
        Logger.info("App version: " + version);
        backend.setUserProperty("app_version", version);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void trackScreen(Activity activity, Event.Screen screen) {
        // With a null activity nothing is reported.
        if (activity != null) {
            backend.setCurrentScreen2(activity, screen.key);
        }
    }

    @Override
    public void trackEvent(Event event) {
        Bundle params = new Bundle();
        addActionParam(event, params);
        addLabelParam(event, params);
        addValueParam(event, params);
        // The backend logs the bundle under the category name, or under the Category key when
        // there is no name.
        String name = getEventName(event);
        backend.logEvent(name, params);
    }

    @Override
    public void trackPurchase(String variant, SkuDetails item) {
        // Without SKU details there is no price or id to report, so nothing is logged.
        if (item == null) {
            return;
        }

        SkuDetailsFormat formatter = new SkuDetailsFormat(item);
        // The price as a plain number without a currency symbol; it is used for both the item
        // price and the purchase value.
        float value = formatter.getPriceWithoutCurrency();

        Bundle eventParams = new Bundle();

        eventParams.putString("item_id", item.getSku());
        eventParams.putString("item_name", item.getTitle());
        eventParams.putString("item_category", item.getType());
        eventParams.putString("item_variant", variant);
        eventParams.putString("item_brand", "Example Brand");
        eventParams.putDouble("price", value);
        eventParams.putString("currency", item.getPriceCurrencyCode());
        // Each purchase is reported as a single unit.
        eventParams.putInt("quantity", 1);

        Bundle ecomPurchaseParams = new Bundle();
        ArrayList<Parcelable> items = new ArrayList<>();
        // The item bundle becomes the one element of the items list.
        items.add(eventParams);
        ecomPurchaseParams.putParcelableArrayList("items", items);
        ecomPurchaseParams.putString("item_list", "Products");
        ecomPurchaseParams.putString("transaction_id", formatter.getTransactionId());
        ecomPurchaseParams.putString("affiliation", "Google Store");
        // value equals the single item's price, because quantity is 1 and tax and shipping are 0.
        ecomPurchaseParams.putDouble("value", value);
        ecomPurchaseParams.putDouble("tax", 0);
        ecomPurchaseParams.putDouble("shipping", 0);
        ecomPurchaseParams.putString("currency", item.getPriceCurrencyCode());
        backend.logEvent("ecommerce_purchase", ecomPurchaseParams);
    }

    @Override
    public void trackAction(Event.Category category, Event.Action action) {
        Event event = new Event();
        event.setCategory(category);
        event.setAction(action);

        // Going through trackEvent means actions follow the same naming and parameter rules as
        // other events.
        trackEvent(event);
    }

    @Override
    public void trackException(String exceptionMessage, boolean fatal) {
        Bundle bundle = new Bundle();
        bundle.putString("app_exception", exceptionMessage);
        // Exceptions are logged as an event named by the Errors category key, and the fatal flag
        // is not sent.
        backend.logEvent(Event.Category.Errors.key, bundle);
    }

    @Override
    public void setUserId(String userId) {
    }

    /**
     * The action comes from the event's action name and falls back to the Action enum key. When
     * both are empty, no action parameter is added.
     */
    public final void addActionParam(Event event, Bundle params) {
        String action = event.getActionName();
        if (TextUtils.isEmpty(action)) {
            Event.Action unitAction = event.getAction();
            action = (unitAction != null) ? unitAction.key : "";
        }

        if (!TextUtils.isEmpty(action)) {
            params.putString("action", action);
        }
    }

    public final void addLabelParam(Event event, Bundle params) {
        String label = event.getLabel();
        // A null or empty label is replaced by the None label key, so every event carries a label.
        params.putString("label", TextUtils.isEmpty(label) ? Event.Label.None.key : label);
    }

    /**
     * value is added only when it parses as a long. For example, "42" gives 42, while "4.5" or
     * "abc" only log a warning and are left out.
     */
    public final void addValueParam(Event event, Bundle params) {
        if (!TextUtils.isEmpty(event.getValue())) {
            try {
                long eventValue = Long.parseLong(event.getValue());
                params.putLong("value", eventValue);
            } catch (NumberFormatException exc) {
                Logger.warn("Invalid value " + event.getValue());
            }
        }
    }

    /**
     * Prefers the category name, then the Category key; with neither, it returns an empty string.
     */
    public final String getEventName(Event event) {
        String name = event.getCategoryName();
        if (TextUtils.isEmpty(name)) {
            Event.Category category = event.getCategory();
            name = (category != null) ? category.key : "";
        }
        return name;
    }

}
