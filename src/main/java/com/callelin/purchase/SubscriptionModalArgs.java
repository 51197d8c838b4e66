/*
 * Holds the subscription modal's navigation arguments in a map under the single key "content_id".
 * fromBundle copies the value from a Bundle, storing null when the key is absent. equals, hashCode
 * and toString all work from that content id.
 */
package com.callelin.purchase;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SubscriptionModalArgs implements NavArgs {
    public final HashMap arguments2 = new HashMap();

    public static SubscriptionModalArgs fromBundle(Bundle bundle) {
        SubscriptionModalArgs subscriptionModalArgs = new SubscriptionModalArgs();
        // Sets the class loader on the Bundle before reading so its values can be unparcelled.
        bundle.setClassLoader(SubscriptionModalArgs.class.getClassLoader());
        if (bundle.containsKey("content_id")) {
            String string = bundle.getString("content_id");
            subscriptionModalArgs.arguments2.put("content_id", string);
            return subscriptionModalArgs;
        }
        // The key is stored even when it is missing from the bundle, so every instance made by
        // fromBundle has it.
        subscriptionModalArgs.arguments2.put("content_id", null);
        return subscriptionModalArgs;
    }

    public String getContentId() {
        return (String) this.arguments2.get("content_id");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (SubscriptionModalArgs.class != object.getClass()) {
            return false;
        }
        SubscriptionModalArgs subscriptionModalArgs = (SubscriptionModalArgs) object;
        // Checks key presence first, so an instance with no key differs from one that maps the key
        // to null.
        if (this.arguments2.containsKey("content_id") != subscriptionModalArgs.arguments2.containsKey("content_id")) {
            return false;
        }
        if (getContentId() != null ? !getContentId().equals(subscriptionModalArgs.getContentId()) : subscriptionModalArgs.getContentId() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the content id counts: a null id gives 31, and "a" gives 31 + 97 = 128.
        return 31 + (getContentId() != null ? getContentId().hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SubscriptionModalArgs{contentId=" + getContentId() + "}";
    }
}
