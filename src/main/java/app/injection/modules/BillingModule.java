/*
 * Builds billing objects: a PurchaseManager taken from PurchaseManager.Companion.getInstance, and
 * a SubscriptionPurchaseHelper wired from a context, an ApiClient and that manager.
 */
package app.injection.modules;

import agi.billing.PurchaseManager;

import android.content.Context;

import app.client.ApiClient;
import app.purchase.SubscriptionPurchaseHelper;

public final class BillingModule {

    public final PurchaseManager providePurchaseManager(Context context) {
        return PurchaseManager.Companion.getInstance(context);
    }

    public final SubscriptionPurchaseHelper provideBillingService(Context context, ApiClient client, PurchaseManager purchaseManager) {
        // A new helper is built on each call.
        return new SubscriptionPurchaseHelper(context, client, purchaseManager);
    }
}
