/*
 * Exposes the "drafts" table of the shared client database through URI-addressed insert, query,
 * update and delete. onCreate registers two patterns under an app-specific authority: the whole
 * table (code 1) and a single row whose last path segment is a numeric id (code 2). Each operation
 * dispatches on matchUri and throws UnsupportedOperationException for any other URI. For row URIs
 * the id segment becomes the where clause; delete and update drop the caller's where and
 * arguments. Delete and update notify observers only when rows changed, while insert always
 * notifies.
 */
package agi.apiclient.content;

import agi.apiclient.R;

import app.client.storage.ClientDatabaseHelper;
import app.client.storage.ClientProvider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Content provider for managing drafts locally on the device.
 */
public class DraftsProvider extends ClientProvider {
    /**
     * Built in onCreate; matchUri dereferences it, so every operation depends on onCreate having
     * run first.
     */
    public UriMatcher uriMatcher = null;

    public static String getAuthority(Context context) {
        // The authority is the application id string resource plus a fixed suffix, so each build
        // with a different id gets its own authority.
        return context.getString(R.string.application_id) + ".agi.apiclient.content.drafts";
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + "drafts");
    }

    public final int matchUri (Uri content)
    {
        return uriMatcher.match(content);
    }

    @Override
    public int delete (Uri content, String where, String[] whereArgs) {
        final SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // 1 means the table URI, 2 a row URI, and -1 (NO_MATCH) falls through to the default case.
        final int productIndex = matchUri(content);
        int rowsAffected = 0;
        switch (productIndex) {
            case 1:
                rowsAffected = db.delete("drafts", where, whereArgs);
                break;
            case 2:
                // the where clause is built from the id path segment
                where = "_id" + "=" + content.getPathSegments().get(1);
                rowsAffected = db.delete("drafts", where, null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + content);
        }
        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(content, null);
        }
        return rowsAffected;
    }

    @Override
    public Uri insert (Uri content, ContentValues values) {
        Uri desiredUri = null;
        final SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        final int productIndex = matchUri(content);
        switch (productIndex) {
            case 1:
                // The second argument is the column SQLite fills with null when values is empty;
                // the returned row id is appended to the table URI.
                long rowId = db.insert("drafts", "NONE", values);
                getContext().getContentResolver().notifyChange(content, null);
                desiredUri =  ContentUris.withAppendedId(content, rowId);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert that URI: " + content);
        }

        return desiredUri;
    }

    @Override
    public boolean onCreate () {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = getAuthority(getContext());
        uriMatcher.addURI(authority, "drafts", 1);
        uriMatcher.addURI(authority, "drafts" + "/#", 2);
        return super.onCreate();
    }

    @Override
    public Cursor query (Uri content, String[] columns, String where, String[] whereArgs, String sorting) {
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        final int productIndex = matchUri(content);
        switch (productIndex) {
            case 1:
                builder.setTables("drafts");
                break;
            case 2:
                builder.setTables("drafts");
                // These pieces build "drafts._id=42" for a row URI; SQLiteQueryBuilder joins it
                // with any caller where using AND, so callers can narrow a row query further.
                builder.appendWhere("drafts");
                builder.appendWhere(".");
                builder.appendWhere("_id");
                builder.appendWhere("=");
                builder.appendWhere(content.getPathSegments().get(1));
                break;
            default:
                throw new UnsupportedOperationException("Cannot query that URI: " + content);
        }

        // No grouping, having or limit is applied; the caller's columns and sort order pass
        // straight through.
        return builder.query(ClientDatabaseHelper.getInstance(getContext()).getReadableDatabase(), columns, where, whereArgs, null, null, sorting, null);
    }

    @Override
    public int update (Uri content, ContentValues values, String where, String[] whereArgs) {
        final SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        final int productIndex = matchUri(content);
        int rowsAffected = 0;
        switch (productIndex) {
            case 1:
                rowsAffected = db.update("drafts", values, where, whereArgs);
                break;
            case 2:
                // As in delete, the row id replaces the caller's where clause and its arguments
                // are ignored.
                rowsAffected = db.update("drafts", values, "_id=" + content.getPathSegments().get(1), null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update records corresponding to that uri: " + content);
        }
        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(content, null);
        }
        return rowsAffected;
    }
}
