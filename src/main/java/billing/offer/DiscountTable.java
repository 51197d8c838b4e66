/*
 * Works out how much each subscription sku saves compared with the costliest one over a common
 * length of time. The constructor builds one Discount per sku. computeMaxDays then sets each
 * Discount's days and per-day price and finds the longest period. computeMaxPrice prices every sku
 * over that period and keeps the highest, and getDiscount turns the gap into a percentage. The
 * constructor's order matters, because computeMaxPrice reads totalDays and the unit prices that
 * computeMaxDays writes.
 */
package billing.offer;

import com.android.billingclient.api.SkuDetails;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Calculates discounts for offers.
 */
public final class DiscountTable {
    public final List<SkuDetails> skus;
    public final Map<String, Discount> discounts;
    public final double maxPrice;
    public final long totalDays;

    public final Discount getDiscount(String sku) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Discount discount = (Discount)this.discounts.get(sku);
        // An unknown sku gets a new Discount with finalPrice 0, so it reports 100 percent off when
        // maxPrice is positive. A known sku returns the stored instance, whose percentOff is
        // updated in place.
        if (discount == null) {
            discount = new Discount(sku);
        }

        Discount discount1 = discount;
        // Example: a monthly sku at 10.00 over 30 days and a yearly one at 60.00 over 365 days
        // give totalDays 365, final prices of about 121.67 and 60.00, and maxPrice 121.67. The
        // yearly sku gets (121.67 - 60) / 121.67 * 100 = 50.7, truncated to 50, and the monthly
        // one 0. With no skus, maxPrice is 0 and the NaN result casts to 0.
        discount1.setPercentOff((int)((this.maxPrice - discount.getFinalPrice()) / this.maxPrice * (double)100));
        return discount1;
    }

    public final double computeMaxPrice() {
        double max = 0.0D;
        Iterator iterator = this.discounts.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry element = (Map.Entry)iterator.next();
            double currentPrice = ((Discount)element.getValue()).getUnitPrice() * (double)this.totalDays;
            if (currentPrice > max) {
                max = currentPrice;
            }
            ((Discount)element.getValue()).setFinalPrice(currentPrice);
        }

        return max;
    }

    public final long computeMaxDays() {
        long maxDays = 0L;
        Iterator iterator = this.skus.iterator();

        while(iterator.hasNext()) {
            SkuDetails sku = (SkuDetails)iterator.next();
            // The period is parsed in ISO-8601 form and measured from today, so one month counts
            // 28 to 31 days depending on the current date.
            Period period = Period.parse(sku.getSubscriptionPeriod());
            LocalDate from = LocalDate.now();
            LocalDate to = from.plus(period);
            long days = ChronoUnit.DAYS.between(from, to);
            if (days > maxDays) {
                maxDays = days;
            }
            // Micros are divided by a million to get the currency amount, then by the days to get
            // a daily rate.
            double unitPrice = (double)sku.getPriceAmountMicros() / 1.0E6 / (double)days;
            Discount discount = (Discount)this.discounts.get(sku.getSku());

            Discount discount1 = discount;
            if (discount != null) {
                discount1.setDays(days);
            }

            Discount discount2 = discount;
            if (discount != null) {
                discount2.setUnitPrice(unitPrice);
            }
        }

        return maxDays;
    }

    public DiscountTable(List<? extends SkuDetails> skus) {
        Intrinsics.checkNotNullParameter(skus, "skus");
        this.skus = (List<SkuDetails>) skus;
        this.discounts = (Map)(new LinkedHashMap());
        Iterator iterator = this.skus.iterator();

        while(iterator.hasNext()) {
            SkuDetails element = (SkuDetails)iterator.next();
            String key = element.getSku();
            Intrinsics.checkNotNullExpressionValue(key, "it.sku");
            String skuId = element.getSku();
            Intrinsics.checkNotNullExpressionValue(skuId, "it.sku");
            Discount discount = new Discount(skuId);
            // A LinkedHashMap keeps the list order, and a repeated sku replaces the earlier entry
            // with a fresh Discount.
            this.discounts.put(key, discount);
        }
        this.totalDays = this.computeMaxDays();
        this.maxPrice = this.computeMaxPrice();
    }
}
