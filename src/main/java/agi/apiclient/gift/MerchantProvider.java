/*
 * Content provider for the gift card merchants table that answers queries by joining it to the
 * giftcards table. query accepts only the whole-table URI and picks between two SQL builders: a
 * name search when selectionArgs is null, and a merchant-and-balance lookup otherwise. Both
 * builders wrap the join in a subquery and compose a SELECT with SQLiteQueryBuilder, grouped by
 * merchant_id. They run it through rawQuery on the readable database from ClientDatabaseHelper.
 */
package agi.apiclient.gift;

import agi.apiclient.content.BaseProvider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.giftcard.GiftCardMerchants;
import app.client.storage.ClientDatabaseHelper;

public class MerchantProvider extends BaseProvider {
    public static final String TABLE_NAME = "giftcards_merchants";
    public static final String AUTHORITY = "agi.apiclient.content.giftcards_merchants";
    private static final int MERCHANTS = 1;
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);;
    private static final int MERCHANT_ID = 2;

    static {
        // Paths giftcards_merchants and giftcards_merchants/<number> map to MERCHANTS and
        // MERCHANT_ID; query serves only MERCHANTS.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MERCHANTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MERCHANT_ID);
    }

    /**
     * Creates a table with only an autoincrement _id and a text merchant_id; GiftCardProvider's
     * table refers to this _id through its own merchant_id.
     */
    public static final String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        builder.append(GiftCard._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(GiftCard.FIELD_MERCHANT_ID).append(" TEXT");
        builder.append(");");
        return builder.toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    /**
     * Expects selectionArgs[0] as the merchant id and selectionArgs[1] as the opening balance;
     * fewer than two entries throw ArrayIndexOutOfBoundsException. Both values are quoted into the
     * SQL with sqlEscapeString, not bound. For args 4 and 25 the filter reads merchant_id = '4'
     * AND CAST(opening_balance AS REAL) = '25'.
     */
    public Cursor queryByMerchantAndBalance(String[] selectionArgs) {
        StringBuilder tables = new StringBuilder();
        tables.append(" ");
        tables.append("(") ;
        // The inner join keeps only merchant rows that have at least one gift card whose
        // merchant_id equals the merchant's _id.
        tables.append("select").append(" * from ").append(MerchantProvider.TABLE_NAME).append(" AS m").append(" JOIN ").append(GiftCard.TABLE_NAME).append(" AS g").append(" ON m._id = g.merchant_id) ");
        String merchantId = selectionArgs[0];
        String selection = GiftCard.FIELD_MERCHANT_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(merchantId))
                + " AND CAST(" + GiftCard.FIELD_OPENING_BALANCE + " AS REAL) = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(selectionArgs[1])) + " ";
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Grouping by merchant_id collapses the matches to one row per merchant id.
        String sql = qb.buildQueryString(false, tables.toString(), GiftCard.PROJECTION, selection, GiftCard.FIELD_MERCHANT_ID, null, null, null);
        return  rawQuery(sql);
    }


    /**
     * Returns null instead of throwing when SQLite rejects the statement, after printing the stack
     * trace, so callers must handle a null cursor.
     */
    public final Cursor rawQuery(String sql) {
        SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getReadableDatabase();
        Cursor c = null;
        try{
            c = db.rawQuery(sql, null);
        }catch(SQLiteException e){
            e.printStackTrace();
        }
        return c;
    }

    /**
     * An empty or null name leaves the selection empty, so every joined row is considered.
     * Otherwise the name is matched anywhere in merchant_name; for example, cafe becomes
     * merchant_name LIKE '%cafe%'. The result has one row per merchant id, ordered by merchant
     * name ascending, with the columns in GiftCardMerchants.COLS2.
     */
    public final Cursor queryMerchantsByName(String name) {
        StringBuilder tables = new StringBuilder();
        tables.append(" ");
        tables.append("(");
        // The inner ORDER BY sorts the joined rows by numeric balance before grouping; the outer
        // query then sorts by merchant name.
        tables.append("select").append(" * from ").append(MerchantProvider.TABLE_NAME).append(" AS m").append(" JOIN ").append(GiftCard.TABLE_NAME).append(" AS g").append(" ON m._id = g.merchant_id ORDER BY CAST(opening_balance AS REAL) ASC) ");
        StringBuilder selection = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            selection.append(GiftCard.FIELD_MERCHANT_NAME);
            selection.append(" LIKE ").append(DatabaseUtils.sqlEscapeString("%" + name + "%")).append(" ");
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String sql = qb.buildQueryString(false, tables.toString(), GiftCardMerchants.COLS2, selection.toString(), GiftCard.FIELD_MERCHANT_ID, null, GiftCard.FIELD_MERCHANT_NAME + " ASC", null);
        return rawQuery(sql);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection string is used as a search name, not as SQL, and projection and sortOrder
        // are ignored; a MERCHANT_ID or unknown URI throws UnsupportedOperationException.
        switch (URI_MATCHER.match(uri)) {
            case MERCHANTS:
                if (selectionArgs == null) {
                    return queryMerchantsByName(selection);
                } else {
                    return queryByMerchantAndBalance(selectionArgs);
                }
            default:
                throw new UnsupportedOperationException("Cannot query that URI: " + uri);
        }
    }
}
