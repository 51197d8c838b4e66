/*
 * Defines the callbacks a billing flow reports errors and subscription changes to, with a static
 * helper that fills in a default message before calling onError.
 */
package billing.offer;

import agi.billing.BillingResult;

import com.android.billingclient.api.Purchase;

public interface BillingListener {
    void onError(BillingResult billingResult, String message);

    void onSubscriptionChanged(Subscription subscription, Purchase mutation);

    public static final class BillingListenerDefaults {
        public static void onErrorWithDefaults(BillingListener listener, BillingResult result, String message, int mark, Object supplier) {
            if(supplier != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onError");

            // Bit value 2 of mark means the caller left out message, so an empty string replaces
            // it; a non-null supplier throws before any call is made.
            if ((mark & 2) != 0)
                message = "";

            listener.onError(result, message);
        }
    }
}
