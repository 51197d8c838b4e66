/*
 * Defines the catalog's SQLite schema as an ordered list of SQL statements and manages it through
 * Android's SQLiteOpenHelper lifecycle. A static initializer fills schemaStatements once per class
 * load, and onCreate runs them in list order, so the tables come before the views that join them
 * and before the triggers that watch them. Most upgrades read sqlite_master, drop every table and
 * view, then rerun onCreate, which discards all stored data. The IF NOT EXISTS guards let the same
 * list run again over an existing schema without errors.
 */
package app.catalog.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Content is a shared base table: category, product and marketing_product reuse a content row's id
 * as their own primary key, and the three views rejoin the two halves on that id. The ordering
 * tables keep a sequence column inside a UNIQUE key, so two children cannot share a position under
 * the same parent (and under the same key or category where one is part of that UNIQUE). SQLite
 * checks the FOREIGN KEY clauses only when foreign-key enforcement is switched on for the
 * connection, and nothing here switches it on.
 */
public class CatalogDatabase extends SQLiteOpenHelper {

    /**
     * Public, mutable and shared by every instance. onCreate executes it exactly as it stands, so
     * appending or reordering entries changes the schema that any new or wiped database gets. Each
     * entry must be a single statement, because execSQL runs one statement per call; the
     * semicolons inside a trigger's BEGIN...END belong to that one statement.
     */
    public static final List<String> schemaStatements;

    static {
        // The refresh_date columns default to STRFTIME('%s', 'NOW'), the current Unix time in
        // seconds. The AFTER UPDATE triggers at the end of the list reset that value on each
        // update: a change to a category, product or marketing_product row stamps the content row
        // with the same id, while content, cartridge and catalog stamp their own row. Dropping a
        // table also drops its triggers and indexes, so the upgrade path only needs to drop tables
        // and views.
        schemaStatements = new ArrayList<String>();

        // CONTENT TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS content (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    type VARCHAR NOT NULL,\n" +
            "    mime_type VARCHAR NOT NULL,\n" +
            "    title VARCHAR NOT NULL,\n" +
            "    thumb_url VARCHAR NOT NULL,\n" +
            "    refresh_date DATETIME NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),\n" +
            "    PRIMARY KEY (id)\n" +
            ") "
        );

        // CATEGORY TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS category (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    navigation VARCHAR NOT NULL,\n" +
            "    details_url VARCHAR NOT NULL,\n" +
            "    parent_category VARCHAR NOT NULL,\n" +
            "    PRIMARY KEY (id),\n" +
            "    FOREIGN KEY(id) REFERENCES content (id),\n" +
            "    UNIQUE (navigation)\n" +
            ") "
        );

        // PRODUCT TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS product (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    content_id VARCHAR NOT NULL,\n" +
            "    description VARCHAR NOT NULL,\n" +
            "    cover_verse VARCHAR,\n" +
            "    inside_verse VARCHAR,\n" +
            "    last_modified DATETIME NOT NULL,\n" +
            "    is_free BOOLEAN NOT NULL,\n" +
            "    is_new BOOLEAN NOT NULL,\n" +
            "    email_send BOOLEAN,\n" +
            "    facebook_send BOOLEAN,\n" +
            "    print_send BOOLEAN,\n" +
            "    sms_send BOOLEAN,\n" +
            "    twitter_send BOOLEAN,\n" +
            "    print_price VARCHAR,\n" +
            "    itunes_sku VARCHAR,\n" +
            "    google_play_sku VARCHAR,\n" +
            "    parent_id VARCHAR,\n" +
            "    parent_title VARCHAR,\n" +
            "    parent_location VARCHAR,\n" +
            "    PRIMARY KEY (id),\n" +
            "    FOREIGN KEY(id) REFERENCES content (id),\n" +
            "    UNIQUE (content_id)\n" +
            ") "
        );

        // CONTENT ASSET TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS content_asset (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    content_id INTEGER NOT NULL,\n" +
            "    category VARCHAR NOT NULL,\n" +
            "    sequence INTEGER NOT NULL,\n" +
            "    url VARCHAR,\n" +
            "    PRIMARY KEY (id),\n" +
            "    UNIQUE(content_id, category, sequence),\n" +
            "    FOREIGN KEY(content_id) REFERENCES content (id)\n" +
            ") "
        );

        // CONTENT ATTRIBUTE LIST TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS content_attributelist (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    content_id INTEGER NOT NULL,\n" +
            "    key VARCHAR NOT NULL,\n" +
            "    value VARCHAR NOT NULL,\n" +
            "    PRIMARY KEY (id),\n" +
            "    UNIQUE(content_id, key),\n" +
            "    FOREIGN KEY(content_id) REFERENCES content (id)\n" +
            ") "
        );

        // CONTENT TAG LIST TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS content_taglist (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    key VARCHAR NOT NULL,\n" +
            "    content_id INTEGER NOT NULL,\n" +
            "    tags VARCHAR NOT NULL,\n" +
            "    sequence INTEGER NOT NULL,\n" +
            "    PRIMARY KEY (id),\n" +
            "    UNIQUE(content_id, key, sequence),\n" +
            "    FOREIGN KEY(content_id) REFERENCES content (id)\n" +
            ") "
        );

        // CATEGORY SUBCATEGORY TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS category_subcategory (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    parent_category_id INTEGER NOT NULL,\n" +
            "    sub_category_id INTEGER NOT NULL,\n" +
            "    sequence INTEGER NOT NULL,\n" +
            "    PRIMARY KEY (id),\n" +
            "    UNIQUE (parent_category_id, sequence),\n" +
            "    FOREIGN KEY(parent_category_id) REFERENCES category (id),\n" +
            "    FOREIGN KEY(sub_category_id) REFERENCES category (id)\n" +
            ") "
        );

        // CATEGORY PRODUCT TABLE
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS category_product (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    category_id INTEGER NOT NULL,\n" +
            "    product_id INTEGER NOT NULL,\n" +
            "    sequence INTEGER NOT NULL,\n" +
            "    PRIMARY KEY (id),\n" +
            "    UNIQUE (category_id, sequence),\n" +
            "    FOREIGN KEY(category_id) REFERENCES category (id),\n" +
            "    FOREIGN KEY(product_id) REFERENCES product (id)\n" +
            ") "
        );

        // CARTRIDGE
        schemaStatements.add(
             "CREATE TABLE IF NOT EXISTS cartridge (\n" +
             "    id INTEGER NOT NULL,\n" +
             "    name VARCHAR NOT NULL,\n" +
             "    template VARCHAR NOT NULL,\n" +
             "    location VARCHAR NOT NULL,\n" +
             "    refresh_date DATETIME NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),\n" +
             "    UNIQUE (name, template, location),\n" +
             "    PRIMARY KEY (id)\n" +
             ") "
        );

        // CARTRIDGE SUBCARTRIDGE
        schemaStatements.add(
             "CREATE TABLE IF NOT EXISTS cartridge_subcartridge (\n" +
             "    id INTEGER NOT NULL,\n" +
             "    parent_cartridge_id INTEGER NOT NULL,\n" +
             "    sub_cartridge_id INTEGER NOT NULL,\n" +
             "    sub_cartridge_key VARCHAR NOT NULL,\n" +
             "    sequence INTEGER NOT NULL,\n" +
             "    PRIMARY KEY (id),\n" +
             "    UNIQUE (parent_cartridge_id, sub_cartridge_key, sequence),\n" +
             "    FOREIGN KEY(parent_cartridge_id) REFERENCES cartridge (id),\n" +
             "    FOREIGN KEY(sub_cartridge_id) REFERENCES cartridge (id)\n" +
             ") "
        );

        // CARTRIDGE CONTEXTITEM
        schemaStatements.add(
             "CREATE TABLE IF NOT EXISTS cartridge_context_item (\n" +
             "    id INTEGER NOT NULL,\n" +
             "    cartridge_id INTEGER NOT NULL,\n" +
             "    item_key VARCHAR NOT NULL,\n" +
             "    item_value VARCHAR,\n" +
             "    content_id INTEGER,\n" +
             "    sequence INTEGER NOT NULL,\n" +
             "    PRIMARY KEY (id),\n" +
             "    UNIQUE (cartridge_id, item_key, sequence),\n" +
             "    FOREIGN KEY(cartridge_id) REFERENCES cartridge (id),\n" +
             "    FOREIGN KEY(content_id) REFERENCES content (id)\n" +
             ") "
        );

        // MARKETING PRODUCT TABLE
        schemaStatements.add(
             "CREATE TABLE IF NOT EXISTS marketing_product (\n" +
             "    id INTEGER NOT NULL,\n" +
             "    content_id VARCHAR NOT NULL,\n" +
             "    click_url VARCHAR NOT NULL,\n" +
             "    navigation VARCHAR,\n" +
             "    last_modified DATETIME NOT NULL,\n" +
             "    google_play_sku VARCHAR,\n" +
             "    PRIMARY KEY (id),\n" +
             "    FOREIGN KEY(id) REFERENCES content (id)\n" +
             ") "
        );

        // CATALOG TABLE
        schemaStatements.add(
             "CREATE TABLE IF NOT EXISTS catalog (\n" +
             "    id INTEGER NOT NULL,\n" +
             "    client_id VARCHAR NOT NULL,\n" +
             "    environment VARCHAR NOT NULL,\n" +
             "    preview_date VARCHAR,\n" +
             "    root_category_id INTEGER,\n" +
             "    root_cartridge_id INTEGER,\n" +
             "    refresh_date DATETIME NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),\n" +
             "    PRIMARY KEY (id),\n" +
             "    FOREIGN KEY(root_category_id) REFERENCES category (id),\n" +
             "    FOREIGN KEY(root_cartridge_id) REFERENCES cartridge (id)\n" +                                      ") "
        );

        // CATEGORY VIEW
        schemaStatements.add(
             "CREATE VIEW IF NOT EXISTS category_view AS\n" +
             "    SELECT\n" +
             "        category.id AS id,\n" +
             "    -- content columns\n" +
             "        content.mime_type AS mime_type,\n" +
             "        content.title AS title,\n" +
             "        content.thumb_url AS thumb_url,\n" +
             "        content.refresh_date AS refresh_date,\n" +
             "    -- category columns\n" +
             "        category.navigation AS navigation,\n" +
             "        category.details_url AS details_url,\n" +
             "        category.parent_category AS parent_category\n" +
             "    FROM content\n" +
             "    INNER JOIN category\n" +
             "    ON content.id = category.id "
        );

        // PRODUCT VIEW
        schemaStatements.add(
             "CREATE VIEW IF NOT EXISTS product_view AS\n" +
             "    SELECT\n" +
             "        product.id AS id,\n" +
             "    -- content columns\n" +
             "        content.mime_type AS mime_type,\n" +
             "        content.title AS title,\n" +
             "        content.thumb_url AS thumb_url,\n" +
             "        content.refresh_date AS refresh_date,\n" +
             "    -- product columns\n" +
             "        product.content_id AS content_id,\n" +
             "        product.description AS description,\n" +
             "        product.cover_verse AS cover_verse,\n" +
             "        product.inside_verse AS inside_verse,\n" +
             "        product.last_modified AS last_modified,\n" +
             "        product.is_free AS is_free,\n" +
             "        product.is_new AS is_new,\n" +
             "        product.email_send AS email_send,\n" +
             "        product.facebook_send AS facebook_send,\n" +
             "        product.print_send AS print_send,\n" +
             "        product.sms_send AS sms_send,\n" +
             "        product.twitter_send AS twitter_send,\n" +
             "        product.print_price AS print_price,\n" +
             "        product.itunes_sku AS itunes_sku,\n" +
             "        product.google_play_sku AS google_play_sku,\n" +
             "        product.parent_id AS parent_id,\n" +
             "        product.parent_title AS parent_title,\n" +
             "        product.parent_location AS parent_location\n" +
             "    FROM content\n" +
             "    INNER JOIN product\n" +
             "    ON content.id = product.id "
        );

        // MARKETING PRODUCT VIEW
        schemaStatements.add(
             "CREATE VIEW IF NOT EXISTS marketing_product_view AS\n" +
             "    SELECT\n" +
             "        marketing_product.id AS id,\n" +
             "    -- content columns\n" +
             "        content.mime_type AS mime_type,\n" +
             "        content.title AS title,\n" +
             "        content.thumb_url AS thumb_url,\n" +
             "        content.refresh_date AS refresh_date,\n" +
             "    -- marketing_product columns\n" +
             "        marketing_product.content_id AS content_id,\n" +
             "        marketing_product.click_url AS click_url,\n" +
             "        marketing_product.google_play_sku AS google_play_sku,\n" +
             "        marketing_product.navigation AS navigation,\n" +
             "        marketing_product.last_modified AS last_modified\n" +
             "    FROM content\n" +
             "    INNER JOIN marketing_product\n" +
             "    ON content.id = marketing_product.id "
        );

        // TRIGGERS

        // CONTENT TABLE
        schemaStatements.add(
             "CREATE TRIGGER IF NOT EXISTS content_update_refresh_date_trigger\n" +
             "    AFTER UPDATE ON content\n" +
             "    FOR EACH ROW\n" +
             "    BEGIN\n" +
             "        UPDATE content\n" +
             "        SET refresh_date = STRFTIME('%s', 'NOW')\n" +
             "        WHERE id = old.id;\n" +
             "    END "
        );

        // CATEGORY TABLE
        schemaStatements.add(
             "CREATE TRIGGER IF NOT EXISTS category_update_content_refresh_date_trigger\n" +
             "    AFTER UPDATE ON category\n" +
             "    FOR EACH ROW\n" +
             "    BEGIN\n" +
             "        UPDATE content\n" +
             "        SET refresh_date = STRFTIME('%s', 'NOW')\n" +
             "        WHERE id = old.id;\n" +
             "    END "
        );

        // PRODUCT TABLE
        schemaStatements.add(
             "CREATE TRIGGER IF NOT EXISTS product_update_content_refresh_date_trigger\n" +
             "    AFTER UPDATE ON product\n" +
             "    FOR EACH ROW\n" +
             "    BEGIN\n" +
             "        UPDATE content\n" +
             "        SET refresh_date = STRFTIME('%s', 'NOW')\n" +
             "        WHERE id = old.id;\n" +
             "    END "
        );

        // CARTRIDGE
        schemaStatements.add(
             "CREATE TRIGGER IF NOT EXISTS cartridge_update_refresh_date_trigger\n" +
             "    AFTER UPDATE ON cartridge\n" +
             "    FOR EACH ROW\n" +
             "    BEGIN\n" +
             "        UPDATE cartridge\n" +
             "        SET refresh_date = STRFTIME('%s', 'NOW')\n" +
             "        WHERE id = old.id;\n" +
             "    END "
        );

        // MARKETING PRODUCT TABLE
        schemaStatements.add(
             "CREATE TRIGGER IF NOT EXISTS " +
             "marketing_product_update_content_refresh_date_trigger\n" +
             "    AFTER UPDATE ON marketing_product\n" +
             "    FOR EACH ROW\n" +
             "    BEGIN\n" +
             "        UPDATE content\n" +
             "        SET refresh_date = STRFTIME('%s', 'NOW')\n" +
             "        WHERE id = old.id;\n" +
             "    END "
        );

        // CATALOG TABLE
        schemaStatements.add(
             "CREATE TRIGGER IF NOT EXISTS catalog_update_refresh_date_trigger\n" +
             "    AFTER UPDATE ON catalog\n" +
             "    FOR EACH ROW\n" +
             "    BEGIN\n" +
             "        UPDATE catalog\n" +
             "        SET refresh_date = STRFTIME('%s', 'NOW')\n" +
             "        WHERE id = old.id;\n" +
             "    END "
        );
    }
    /**
     * name is the database file name. version is the schema version that SQLiteOpenHelper compares
     * with the stored one to choose between onCreate and onUpgrade; the repository passes 6.
     */
    public CatalogDatabase(Context context, String name, int version) {
        // A null factory makes SQLite use its default cursor type.
        super(context, name, null, version);
    }

    /**
     * Appends one DROP statement for each table or view now in the database but does not run them,
     * so the caller decides when they run. For example, a row with name product and type table
     * yields DROP TABLE product, and category_view with type view yields DROP VIEW category_view.
     */
    public final void collectDropStatements(SQLiteDatabase database, List<String> statements) {
        // Filtering on type leaves out indexes and triggers, because they go away with their
        // tables.
        String query = "SELECT name, type FROM sqlite_master WHERE type IN ('table', 'view')";
        Cursor cursor = database.rawQuery(query, null);
        // moveToFirst returns false on an empty result, so on a database with no tables or views
        // the do-while body never runs and nothing is added.
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so their order in the SELECT does not matter.
                String name  = cursor.getString(cursor.getColumnIndex("name"));
                String type = cursor.getString(cursor.getColumnIndex("type"));

                // Locale.ROOT makes the uppercase conversion independent of the device language,
                // so the keyword always comes out as TABLE or VIEW.
                String statement = String.format("DROP %s %s", type.toUpperCase(Locale.ROOT), name);
                statements.add(statement);

            }
            while (cursor.moveToNext());
        }

        // The statements gathered are plain strings and do not depend on the cursor, so it can be
        // released before they run.
        cursor.close();
    }

    /**
     * Runs when the helper opens a file that has no schema version yet, and again from onUpgrade
     * after any drops; each statement is executed in list order.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        for (String sql : schemaStatements) {
            database.execSQL(sql);
        }
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than the one passed to the
     * constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Collecting the statements first means the sqlite_master cursor is already closed before
        // any DROP changes the schema it was listing.
        List<String> statements = new ArrayList<String>();

        // Every upgrade except 3 -> 4 drops all tables and views before recreating the schema
        if (oldVersion != 3 || newVersion != 4) {
            // Example: going from 5 to 6 enters here and queues a DROP for each table and view,
            // losing all stored rows. Going from 3 to 4 skips it and leaves the list empty, so
            // below only the objects that version 3 lacks get created.
            collectDropStatements(database, statements);
        }

        // A DROP that fails throws out of onUpgrade before onCreate runs.
        for (String sql : statements) {
            database.execSQL(sql);
        }

        // After the drops, every object is created fresh. On 3 -> 4 the IF NOT EXISTS guards leave
        // existing objects and their rows as they are, so an edited CREATE TABLE has no effect on
        // a table that already exists.
        onCreate(database);
    }

}
