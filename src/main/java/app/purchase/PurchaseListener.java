/*
 * Reports the results of a purchase: a validated success, a failure with its BillingResult and
 * message, and a completion signal.
 */
package app.purchase;

import agi.app.purchase.Product;
import agi.billing.BillingResult;

import billing.offer.Subscription;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {

    void onPurchaseSuccess(Subscription subscription, Purchase purchase, Product product);

    void onPurchaseError(BillingResult result, String message);

    /**
     * SubscriptionPurchaseHelper calls this before it starts validation, so it comes before the
     * success or error callback.
     */
    void onComplete();
}
