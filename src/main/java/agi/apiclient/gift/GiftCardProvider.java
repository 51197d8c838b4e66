/*
 * Content provider for the giftcards table: it declares the table's SQL and overrides
 * BaseProvider's getTableName and getUriMatcher with this table's name and URI codes. The table's
 * merchant_id column references the _id of MerchantProvider's table, so that table belongs to the
 * same schema.
 */
package agi.apiclient.gift;

import agi.apiclient.content.BaseProvider;

import android.content.UriMatcher;

public class GiftCardProvider extends BaseProvider {
    public static final String AUTHORITY = "agi.apiclient.content.giftcards";
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int GIFTCARDS = 1;
    private static final int GIFTCARD_ID = 2;

    static {
        // A path of giftcards maps to GIFTCARDS; giftcards followed by a numeric segment, such as
        // giftcards/7, maps to GIFTCARD_ID; any other path gives NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "giftcards", GIFTCARDS);
        URI_MATCHER.addURI(AUTHORITY, "giftcards/#", GIFTCARD_ID);
    }

    /**
     * Builds a CREATE TABLE statement for giftcards with an autoincrement _id, the text and
     * integer columns named in GiftCard, and a foreign key from merchant_id to
     * giftcards_merchants(_id). opening_balance is stored as TEXT, which is why MerchantProvider
     * casts it to REAL when comparing or sorting.
     */
    public static String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(GiftCard.TABLE_NAME).append(" (");
        builder.append(GiftCard._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(GiftCard.FIELD_RAW_MERCHANT_NAME).append(" TEXT, ");
        builder.append(GiftCard.FIELD_CURRENCY_CODE).append(" TEXT, ");
        builder.append(GiftCard.FIELD_GIFT_CARD_ID).append(" INTEGER, ");
        builder.append(GiftCard.FIELD_STORE_ICON).append(" TEXT, ");
        builder.append(GiftCard.FIELD_IMAGE).append(" TEXT, ");
        builder.append(GiftCard.FIELD_GIFT_CARD_NAME).append(" TEXT, ");
        builder.append(GiftCard.FIELD_MERCHANT_NAME).append(" TEXT, ");
        builder.append(GiftCard.FIELD_OPENING_BALANCE).append(" TEXT, ");
        builder.append(GiftCard.FIELD_TC).append(" TEXT, ");
        builder.append(GiftCard.FIELD_MERCHANT_ID).append(" TEXT, ");
        builder.append(GiftCard.FIELD_PARTNER_ID).append(" INTEGER, ");
        builder.append(" FOREIGN KEY (").append(GiftCard.FIELD_MERCHANT_ID).append(") REFERENCES ");
        builder.append(MerchantProvider.TABLE_NAME).append(" (").append(GiftCard._ID).append(")");
        builder.append(");");
        return builder.toString();
    }

    @Override
    public String getTableName() {
        return GiftCard.TABLE_NAME;
    }

    @Override
    public UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
}
