/*
 * Holds one immutable billing event: a required action plus an optional subscription, result,
 * purchase, product and SKU details. Lombok generates the getters, equality, builder, all-args
 * constructor and a null check for the action.
 */
package app.purchase;

import agi.app.purchase.Action;
import agi.app.purchase.Product;
import agi.billing.BillingResult;

import billing.offer.Subscription;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
@AllArgsConstructor
public final class BillingEvent {

    @NonNull private final Action action;
    private final Subscription subscription;
    private final BillingResult result;
    private final Purchase purchase;
    private final Product product;
    private final SkuDetails skuDetails;
    /**
     * If the builder leaves them unset, errorCode defaults to -1 and errorMessage to an empty
     * string.
     */
    @Builder.Default private final int errorCode = -1;
    @Builder.Default private final String errorMessage = "";
}
