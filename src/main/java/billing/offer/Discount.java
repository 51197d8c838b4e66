/*
 * Holds the pricing figures for one sku, which DiscountTable fills in and reads, while equality
 * rests on the sku alone.
 */
package billing.offer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Data class containing relevant discount information for a given period of time.
 */

public final class Discount {

    /**
     * Price per day, set by DiscountTable from the sku's price and the length of its period.
     */
    public double unitPrice;
    public long days;
    public int percentOff;
    /**
     * Cost of DiscountTable's longest period at this sku's daily rate.
     */
    public double finalPrice;
    public final String sku;

    public final double getUnitPrice() {
        return this.unitPrice;
    }

    public final void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public final double getFinalPrice() {
        return this.finalPrice;
    }

    public final void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public final long getDays() {
        return this.days;
    }

    public final void setDays(long days) {
        this.days = days;
    }

    public final int getPercentOff() {
        return this.percentOff;
    }

    public final void setPercentOff(int percentOff) {
        this.percentOff = percentOff;
    }

    @Override
    public boolean equals(Object other) {
        // Only sku takes part in equality and hashing, so two instances with the same sku but
        // different prices are equal, and changing a price never changes the hash.
        if (this != other) {
            if (other instanceof Discount) {
                Discount discount = (Discount)other;
                if (Intrinsics.areEqual(this.sku, discount.sku)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String sku = this.sku;
        return sku != null ? sku.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Discount(sku=" + this.sku + ")";
    }

    public Discount(String sku) {
        // A null sku throws here, so sku is never null after construction.
        Intrinsics.checkNotNullParameter(sku, "sku");
        this.sku = sku;
    }
}
