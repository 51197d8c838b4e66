/*
 * Builds two subscription SkuDetails from JSON, derives their discounts through one DiscountTable,
 * and checks how OfferFormatter renders each Offer's saving, period unit and count. The sku helper
 * writes the same micros into both the price text and price_amount_micros, with an ISO 8601
 * subscription period.
 */
package common.billing.format;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import billing.offer.DiscountTable;
import billing.offer.Offer;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;

import kotlin.Pair;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An offer's saving is its price against the dearest offer's over the longest period, as its button shows it. */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class OfferPricingTest {

    /**
     * The price text is micros / 1e6 as a double, so 1_000_000 gives "$1.0" while
     * price_amount_micros keeps the exact integer.
     */
    private static SkuDetails sku(String id, long micros, String period) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"$" + micros / 1e6
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"" + period + "\"}");
    }

    @Test
    public void theLongerOfferSavesItsShareOfTheDearestPriceAndTheDearestSavesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 1.00 a week is 4.00 over the four weeks that the other offer sells for 3.00.
        SkuDetails weekly = sku("weekly", 1_000_000, "P1W");
        SkuDetails fourWeeks = sku("four.weeks", 3_000_000, "P4W");
        DiscountTable table = new DiscountTable(Arrays.asList(weekly, fourWeeks));
        Offer cheaper = new Offer(fourWeeks, table.getDiscount("four.weeks"));
        Offer dearest = new Offer(weekly, table.getDiscount("weekly"));
        OfferFormatter formatter = new OfferFormatter(context);

        // 25 follows from paying 3.00 instead of 4.00: (4.00 - 3.00) / 4.00 = 25%. The weekly
        // offer, compared with its own price, gets 0 and an empty label.
        assertEquals(25, cheaper.getDiscount().getPercentOff());
        assertEquals("Save 25%", formatter.getDiscount(cheaper));
        assertEquals(0, dearest.getDiscount().getPercentOff());
        assertEquals("", formatter.getDiscount(dearest));

        // The pair's second value is passed back to getValue, which gives the count shown beside
        // the unit: "4" for P4W.
        Pair<String, Integer> unitAndValue = formatter.getUnitAndValue(cheaper);
        assertEquals("weeks", unitAndValue.getFirst());
        assertEquals("4", formatter.getValue(cheaper, unitAndValue.getSecond()));
        assertEquals("week", formatter.getUnitAndValue(dearest).getFirst());
        // The annual and quarterly offers reuse the weekly discount, since only their periods are
        // checked here: P1Y gives a singular unit with 1, and P3M a plural unit with 3.
        assertEquals(new Pair<>("year", 1), formatter.getUnitAndValue(new Offer(sku("annual", 39_990_000, "P1Y"),
                table.getDiscount("weekly"))));
        assertEquals(new Pair<>("months", 3), formatter.getUnitAndValue(new Offer(sku("quarter", 9_990_000, "P3M"),
                table.getDiscount("weekly"))));
    }
}
