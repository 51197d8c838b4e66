/*
 * Queries a content-provider view of gift-card merchants by merchant id and opening balance. The
 * two values are bound, in that order, to the selection's two placeholders, and the null
 * projection asks for every column.
 */
package app.giftcard;

import agi.apiclient.gift.GiftCard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class GiftCardMerchants extends GiftCard {

    public static final Uri CONTENT_URI2 = Uri.parse("content://agi.apiclient.content.giftcards_merchants/giftcards_merchants");

    public static final String[] COLS2 = new String[] {"merchant_id","merchant_name","merchant_icon_image","group_concat(opening_balance)","_id"};

    public static Cursor queryByMerchantAndBalance(final Context context,String merchantId,String openingBalance) {
        String[] selectArgs = new String[] {merchantId,openingBalance};
        // Binding values as selection arguments keeps them out of the SQL text. Both are compared
        // as given strings.
        return context.getContentResolver().query(CONTENT_URI2, null, "merchant_id = ? and opening_balance = ?", selectArgs, null);
    }

    protected GiftCardMerchants() {
        super(null);
    }
}
