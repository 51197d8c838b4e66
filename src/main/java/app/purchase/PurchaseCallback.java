/*
 * Receives the API result of a purchase validation and forwards it to a PurchaseListener. On
 * success it hands back the stored subscription, purchase and product. On failure it logs the
 * status, type and message and turns the type into a BillingResult.
 */
package app.purchase;

import agi.app.purchase.Product;
import agi.billing.BillingResult;

import app.client.ApiClient;

import billing.offer.Subscription;

import app.util2.Logger;

import com.android.billingclient.api.Purchase;

public final class PurchaseCallback implements ApiClient.Callback<Void> {

    private final PurchaseListener listener;
    private final Subscription subscription;
    private final Purchase purchase;
    private final Product product;

    public PurchaseCallback(PurchaseListener listener, Subscription subscription, Purchase purchase, Product product) {
        this.listener = listener;
        this.subscription = subscription;
        this.purchase = purchase;
        this.product = product;
    }

    @Override
    public void onSuccess(Void response) {
        listener.onPurchaseSuccess(this.subscription, this.purchase, this.product);
    }

    @Override
    public void onError(int status, String type, String message) {
        Logger.error("Status: " + status + ", type: " + type + ", Error: " + message);
        // The type "InvalidOrder" maps to UCS_RECENT_SUBSCRIPTION_ERROR, and any other type, null
        // included, maps to API_ERROR. The listener receives the type string, not the error
        // message.
        if ("InvalidOrder".equals(type)) {
            listener.onPurchaseError(BillingResult.UCS_RECENT_SUBSCRIPTION_ERROR, type);
        } else {
            listener.onPurchaseError(BillingResult.API_ERROR, type);
        }
    }
}
