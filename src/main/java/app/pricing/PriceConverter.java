/*
 * Parses a store's price text into a BigDecimal, deciding which separator, if any, is the decimal
 * point.
 */
package app.pricing;

import java.math.BigDecimal;

/**
 * Turns a store's display price ("$4.99", "4,99 €", "US$1,234.50") into its amount.
 */
public final class PriceConverter {

    /**
     * The last '.' or ',' followed by at most two digits is the decimal point; the others group
     * thousands.
     */
    public static BigDecimal convert(String price) {
        String digits = price.replaceAll("[^0-9.,]", "");
        int point = Math.max(digits.lastIndexOf('.'), digits.lastIndexOf(','));

        // For "4,99 €" the kept text is "4,99": the comma at 1 has two digits after it, giving
        // 4.99. For "1,234" three digits follow, so the comma is dropped, giving 1234.
        if (point >= 0 && digits.length() - point - 1 <= 2) {
            return new BigDecimal(digits.substring(0, point).replaceAll("[.,]", "") + "."
                    + digits.substring(point + 1));
        }

        return new BigDecimal(digits.replaceAll("[.,]", ""));
    }
}
