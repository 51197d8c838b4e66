package app.purchase;

import agi.app.purchase.Action;
import agi.app.purchase.Product;
import agi.billing.BillingResult;

import billing.offer.Subscription;

import j.a.a.a.k_2;
import j.a.a.a.m_2;

import lombok.AllArgsConstructor;
import agi.app.purchase.Builder;
import lombok.Data;
import lombok.NonNull;

/**
 * Built events must carry a non-null action; every other field may be null.
 */
@Data
@Builder
@AllArgsConstructor
public final class BillingEvent {

    @NonNull private final Action action;
    private final Subscription subscription;
    private final BillingResult result;
    private final k_2 purchase;
    private final Product product;
    private final m_2 skuDetails;
    /**
     * The builder defaults to -1 when no error code is given.
     */
    @Builder.Default private final int errorCode = -1;
    /**
     * The builder defaults to an empty string when no message is given.
     */
    @Builder.Default private final String errorMessage = "";
}
