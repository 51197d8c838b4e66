package app.gift;

import agi.apiclient.gift.GiftCard;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class GiftCardUtils {

    /**
     * The price must not be null. "27,00" becomes "27.00", which then formats as "$27" because
     * whole amounts drop the cents.
     */
    public static String formatPrice(String price) {
        return formatCurrency(normalizeDecimal(price));
    }

    public static String formatCurrency(String value) {
        BigDecimal rounded = null;
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        try {

            // Parsing uses US separators, so "1,234.5" reads as 1234.5. Text that cannot be parsed
            // is returned unchanged.
            Number number = format.parse(value);

            rounded = new BigDecimal(number.toString());
            rounded.setScale(2, RoundingMode.HALF_EVEN);
            BigDecimal checkFractions = rounded.remainder(BigDecimal.ONE);
            NumberFormat formatUS = NumberFormat.getCurrencyInstance(Locale.US);
            formatUS.setGroupingUsed(true);
            formatUS.setMinimumFractionDigits(2);
            // Whole amounts print without cents: 25 gives "$25", while 25.5 gives "$25.50" because
            // of the two-digit minimum.
            if (checkFractions.compareTo(BigDecimal.ZERO) <= 0)
                formatUS.setMinimumFractionDigits(0);
            value = formatUS.format(rounded);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The callback is never called when the query returns a null or empty cursor. Otherwise the cursor is
     * closed before the card is handed over.
     */
    public static void loadGiftCard(Context context, GiftCard.GiftCardPersonalization personalization, final GiftCardCallback callback) {
        new GiftCardLoadTask(context, personalization.getPartnerMerchantId(), personalization.getPartnerPrice()).execute(new GiftCardLoadTask.CursorCallback() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                if (cursor == null) {
                    return;
                }

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                GiftCard card = new GiftCard.GiftCardBuilder(cursor).buildGiftCard();
                cursor.close();

                callback.onGiftCardLoaded(card);
            }
        });
    }

    public static String normalizeDecimal(String price) {
        if (price.contains(",")) {            //Check the potential for "27,00" notation returning "2700" with no decimal point
            int pos = price.lastIndexOf(",");
            // Only a comma exactly two characters from the end counts as a decimal mark. "27,00"
            // becomes "27.00", while "1,234" stays as it is.
            if (pos == price.length() - 3) {
                StringBuilder str = new StringBuilder(price);
                str.setCharAt(pos, '.');
                price = str.toString();
            }
        }
        return price;
    }


    /**
     * Callback interface used to consume instances of {@link GiftCard}.
     */
    public interface GiftCardCallback {
        /**
         * Receive an instance of {@link GiftCard}.
         *
         * @param detail A gift card.
         */
        void onGiftCardLoaded(GiftCard detail);
    }

}
