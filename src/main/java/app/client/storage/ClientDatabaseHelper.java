/*
 * Creates and upgrades the client SQLite database file AGIClient.db at schema version 17.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower.
 * One process-wide instance, built on the application context, is handed out by getInstance and
 * used by ClientProvider and clearAllTables. onCreate builds the page cache, drafts and outbox
 * tables here, plus the merchant and gift card tables whose SQL comes from their providers.
 * onUpgrade drops most tables and then calls onCreate, which discards cached rows.
 */
package app.client.storage;

import agi.apiclient.gift.GiftCardProvider;
import agi.apiclient.gift.MerchantProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import app.client.ClientConfig;

/**
 * Database helper for the client db.
 */
public class ClientDatabaseHelper extends SQLiteOpenHelper {
    public static ClientDatabaseHelper instance;
    public final Context context;
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade the next time an existing database
     * is opened.
     */
    private final static int DATABASE_VERSION = 17;

    public ClientDatabaseHelper (Context context) {
        super(context, "AGIClient.db", null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * Get the Helper.
     * @param context Context
     * @return ClientDatabaseHelper.
     */
    public static synchronized ClientDatabaseHelper getInstance(Context context) {
        // The synchronized check makes concurrent first callers share one helper, and using the
        // application context avoids keeping hold of whichever component called first.
        if (null == instance) {
            instance = new ClientDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Delete old data from the tables.
     * @param context Context
     */
    public static void clearAllTables(Context context) {
        ClientConfig clientConfig;
        clientConfig = (ClientConfig) context.getApplicationContext();
        ClientDatabaseHelper helper = ClientDatabaseHelper.getInstance(context);

        helper.clearTables();
    }

    /**
     * Create page cache table.
     * @param db Access to SQLite database.
     */
    @Deprecated
    public final void createPageCacheTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();

        // url is UNIQUE, so each URL has at most one cache row, and a second insert of the same
        // URL hits a constraint conflict.
        sql.append("CREATE TABLE ")
                .append("page_cache")
                .append(" (")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("url").append(" TEXT UNIQUE, ")
                .append("expires").append(" INTEGER")
                .append(");");

        db.execSQL(sql.toString());
    }

    /**
     * Create drafts table.
     * @param db Access to SQLite database.
     */
    @Deprecated
    public final void createDraftsTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();

        // IF NOT EXISTS is required here because onUpgrade does not drop drafts. When onUpgrade
        // calls onCreate, the drafts table is still there, and a plain CREATE TABLE would throw,
        // so drafts survive a version change.
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append("drafts")
                .append(" (")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("recipients").append(" TEXT,")
                .append("sender").append(" TEXT,")
                .append("product_number").append(" INTEGER,")
                .append("personalizations").append(" String,")
                .append("attachments").append(" String,")
                .append("delivery_date").append(" String,")
                .append("cc_sender").append(" String,")
                .append("commit_url").append(" String,")
                .append("timestampCreated").append(" String,")
                .append("appstore_receipt").append(" TEXT,")
                .append("appstore_signature").append(" TEXT")
                .append(");");

        db.execSQL(sql.toString());
    }

    @Deprecated
    public final void createOutboxTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();

        // A plain CREATE TABLE is enough because onUpgrade drops outbox before it calls onCreate.
        sql.append("CREATE TABLE ")
                .append("outbox")
                .append(" (")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("to_email").append(" TEXT,")
                .append("to_name").append(" TEXT,")
                .append("from_email").append(" TEXT,")
                .append("from_name").append(" TEXT,")
                .append("card_type").append(" TEXT,")
                .append("send_date").append(" TEXT,")
                .append("delivery_date").append(" TEXT,")
                .append("pickup_date").append(" TEXT,")
                .append("details").append(" TEXT,")
                .append("self").append(" TEXT,")
                .append("personalizations").append(" TEXT")
                .append(");");

        db.execSQL(sql.toString());
    }

    /**
     * Delete old data from the tables.
     */
    public void clearTables() {
        // Opening the writable database may itself run onCreate or onUpgrade first. Each delete
        // then runs as its own statement, outside a transaction.
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from page_cache");
        db.execSQL("delete from drafts");
        db.execSQL("delete from outbox");
        db.execSQL("delete from giftcards_merchants");
        db.execSQL("delete from giftcards");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createPageCacheTable(db);
        createDraftsTable(db);
        createOutboxTable(db);

        db.execSQL(MerchantProvider.createTableSql());
        db.execSQL(GiftCardProvider.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ClientConfig clientConfig;
        clientConfig = (ClientConfig) context;

        // Drops tables that onCreate no longer makes, along with the ones it rebuilds empty.
        // drafts is left out of this list.
        db.execSQL("drop table if exists product_details");
        db.execSQL("drop table if exists assets_preview");
        db.execSQL("drop table if exists merch_rules");
        db.execSQL("drop table if exists featured");
        db.execSQL("drop table if exists category");
        db.execSQL("drop table if exists product");
        db.execSQL("drop table if exists product_asset");
        db.execSQL("drop table if exists product_delivery");
        db.execSQL("drop table if exists page_cache");
        db.execSQL("drop table if exists outbox");
        db.execSQL("drop table if exists giftcards_merchants");
        db.execSQL("drop table if exists giftcards");

        onCreate(db);
    }
}
