/*
 * Pairs an sku's store details with its Discount and a selection flag that callers can toggle.
 * Equality and hashing use only sku and discount, so toggling selected leaves equality and the
 * hash unchanged. Because Discount compares by sku alone, the discount's prices never affect
 * equality either.
 */
package billing.offer;

import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wrapper class to provide finalized pricing information for an sku.
 */
public final class Offer {
    public final SkuDetails sku;
    public final Discount discount;
    public boolean selected;

    public final Discount getDiscount() {
        return this.discount;
    }

    public final SkuDetails getSku() {
        return this.sku;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Offer) {
                Offer offer = (Offer)other;
                if (Intrinsics.areEqual(this.sku, offer.sku) && Intrinsics.areEqual(this.discount, offer.discount)) {
                    return true;
                }
            }

            return false;
        } else
            return true;
    }

    @Override
    public int hashCode() {
        SkuDetails sku = this.sku;
        // The hash is 31 times the sku hash plus the discount hash. The constructor rejects null
        // arguments, so neither field is null and the zero branches are not reached through it.
        int result = (sku != null ? sku.hashCode() : 0) * 31;
        Discount discount = this.discount;
        return result + (discount != null ? discount.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Offer(sku=" + this.sku + ", discount=" + this.discount + ")";
    }

    public Offer(SkuDetails sku, Discount discount) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(discount, "discount");
        this.sku = sku;
        this.discount = discount;
    }
}
