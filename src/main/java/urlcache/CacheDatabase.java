/*
 * Keeps cache metadata in an SQLite database: one row per remote URL in cache_info, catalog
 * modification dates in content_modified, and a view that joins them into a per-URL stale flag.
 * onCreate runs the schema statements in list order. onUpgrade drops every table and view and
 * rebuilds the schema, so a version change discards all stored metadata. CatalogSyncTask fills
 * content_modified, and CacheInfo reads the view and writes cache_info.
 */
package urlcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CacheDatabase extends SQLiteOpenHelper {

    /**
     * Statements run in insertion order, so the trigger is added after the cache_info table it is
     * defined on. IF NOT EXISTS lets the set run again without errors.
     */
    public static final List<String> schemaStatements = new ArrayList<String>();
    static {
        // refresh_date defaults to the current Unix time in seconds. UNIQUE(remote_url) makes a
        // second insert for the same URL a constraint violation, which CacheInfo catches.
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS cache_info (\n" +
            "    id INTEGER NOT NULL,\n" +
            "    remote_url VARCHAR NOT NULL,\n" +
            "    content_id VARCHAR,\n" +
            "    etag VARCHAR,\n" +
            "    refresh_date DATETIME NOT NULL DEFAULT (STRFTIME('%s', 'NOW')),\n" +
            "    PRIMARY KEY (id),\n" +
            "    UNIQUE (remote_url)\n" +
            ")");
        // Sets refresh_date to the current Unix seconds on the updated row. SQLite leaves
        // recursive triggers off by default, so the inner UPDATE does not fire the trigger again.
        schemaStatements.add(
            "CREATE TRIGGER IF NOT EXISTS cache_info_update_refresh_date_trigger\n" +
            "    BEFORE UPDATE ON cache_info\n" +
            "    FOR EACH ROW\n" +
            "    BEGIN\n" +
            "        UPDATE cache_info\n" +
            "        SET refresh_date = STRFTIME('%s', 'NOW')\n" +
            "        WHERE id = old.id;\n" +
            "    END");
        // Has no key or uniqueness constraint, so one content_id can have several dates. Each of
        // those rows is checked against the file date.
        schemaStatements.add(
            "CREATE TABLE IF NOT EXISTS content_modified (\n" +
            "    content_id VARCHAR NOT NULL,\n" +
            "    last_modified DATETIME NOT NULL\n" +
            ")");
        // stale is 1 when the catalog date is later than the last refresh, for example
        // last_modified 1500 minus refresh_date 1000 gives 500 > 0. A URL whose content_id matches
        // several content_modified rows appears once per row.
        schemaStatements.add(
            "CREATE VIEW IF NOT EXISTS cache_info_view AS\n" +
            "SELECT\n" +
            "    id,\n" +
            "    remote_url,\n" +
            "    cache_info.content_id,\n" +
            "    etag,\n" +
            "    (last_modified - refresh_date) > 0 AS \"stale\"\n" +
            "FROM cache_info\n" +
            "LEFT OUTER JOIN content_modified\n" +
            "ON cache_info.content_id = content_modified.content_id");
    }

    public CacheDatabase(Context context, int version) {
        // The file name is fixed, and a null cursor factory selects the default cursors.
        super(context, "AGIURLCache.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (String statement : schemaStatements) {
            database.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        List<String> objectDropStatements = new ArrayList<String>();
        // Selects all table/view objects from the master catalog.
        Cursor cursor = database.rawQuery(
            "SELECT name, type FROM sqlite_master WHERE type IN ('table', 'view')",
            null);

        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                // Locale.ROOT keeps the keyword ASCII, since a Turkish locale would turn "view"
                // into "VİEW". Each result row becomes a statement such as "DROP TABLE
                // cache_info".
                objectDropStatements.add(String.format("DROP %s %s", type.toUpperCase(Locale.ROOT), name));
            } while (cursor.moveToNext());
        }
        // Drops run only after the cursor over sqlite_master is closed, so the catalog is not
        // changed while it is being read.
        cursor.close();
        for (String statement : objectDropStatements) {
            database.execSQL(statement);
        }
        // Recreate all.
        onCreate(database);
    }

}
