package app.purchase;

import agi.app.purchase.Product;
import agi.billing.BillingResult;

import billing.offer.Subscription;

import j.a.a.a.k_2;

/**
 * Receives the outcome of a purchase.
 */
public interface PurchaseListener {

    void onPurchaseSuccess(Subscription subscription, k_2 purchase, Product product);

    void onPurchaseError(BillingResult result, String message);

    /**
     * Called once the store reports the change, before server validation.
     */
    void onComplete();
}
