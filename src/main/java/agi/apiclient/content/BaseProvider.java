/*
 * Supplies generic insert, query, update and delete for a content provider backed by one SQLite
 * table, with the table name and UriMatcher left to subclasses. The matcher must map the
 * collection URI to code 1 and a single-row URI, whose second path segment is the row id, to code
 * 2; any other code throws UnsupportedOperationException. All operations use the shared
 * ClientDatabaseHelper instance, and writes that change rows notify observers of the URI. Reads
 * are turned into a full SQL string by query and then run raw by queryWithSelection.
 */
package agi.apiclient.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import app.client.storage.ClientDatabaseHelper;
import app.client.storage.ClientProvider;

public abstract class BaseProvider extends ClientProvider implements BaseColumns {

    public abstract String getTableName();

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase db = ClientDatabaseHelper.getInstance( getContext() ).getWritableDatabase();

        switch( getUriMatcher().match( uri ) ) {
            case 1:
                rowsDeleted = db.delete( getTableName(), selection, selectionArgs );
                break;
            case 2:
                // For a row URI such as .../items/5, the id comes from path segment 1 and the
                // caller's selection is ignored.
                String where = BaseColumns._ID + "=" + uri.getPathSegments().get( 1 );
                rowsDeleted = db.delete( getTableName(), where, null );
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
        }

        // Observers are notified only when at least one row was removed.
        if (rowsDeleted > 0) {
            getContext().getContentResolver().notifyChange( uri, null );
        }
        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long rowID;
        SQLiteDatabase db = ClientDatabaseHelper.getInstance( getContext() ).getWritableDatabase();
        Uri _uri = null;
        switch( getUriMatcher().match( uri ) ) {
            case 1:
                // Only collection URIs accept inserts. "NONE" is the column SQLite fills with NULL
                // when initialValues is empty; the returned URI appends the new row id, e.g.
                // .../items with id 12 gives .../items/12.
                rowID = db.insert( getTableName(), "NONE", initialValues );
                getContext().getContentResolver().notifyChange( uri, null );
                _uri = ContentUris.withAppendedId( uri, rowID );
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
        }

        return _uri;
    }

    // The selection argument holds a complete SQL statement that is run as is.
    public Cursor queryWithSelection(Uri uri, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        // The switch rejects URIs the matcher does not know before any SQL runs.
        switch( getUriMatcher().match( uri ) ) {
            case 1:
                queryBuilder.setTables( getTableName() );
                break;
            case 2:
                queryBuilder.setTables( getTableName() );
                queryBuilder.appendWhere( getTableName() );
                queryBuilder.appendWhere(".");
                queryBuilder.appendWhere(_ID);
                queryBuilder.appendWhere("=");
                queryBuilder.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new UnsupportedOperationException("Cannot query that URI: " + uri);
        }

        SQLiteDatabase db = ClientDatabaseHelper.getInstance( getContext() ).getReadableDatabase();

        try {
            // A failing statement is logged and yields a null cursor instead of an exception, so
            // callers must check for null.
            cursor = db.rawQuery(selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The statement runs as built here, so a row URI's id filter goes into its where clause.
        if (getUriMatcher().match(uri) == 2) {
            // E.g. .../items/5 with selection "name=?" and args ["a"] becomes "(name=?) AND
            // (_id=?)" with args ["a","5"]; a null selection becomes just "_id=?".
            selection = DatabaseUtils.concatenateWhere(selection, _ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getPathSegments().get(1)});
        }
        // Builds a plain SELECT over the table with the given columns, filter and order, with no
        // DISTINCT, grouping or limit; a null projection selects every column.
        String qs = SQLiteQueryBuilder.buildQueryString( false, getTableName(), projection, selection, null, null, sortOrder, null );
        return queryWithSelection( uri, qs, selectionArgs );
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = ClientDatabaseHelper.getInstance( getContext() ).getWritableDatabase();
        int rowsUpdated = 0;
        switch( getUriMatcher().match( uri ) ) {
            case 1:
                rowsUpdated = db.update( getTableName(), values, selection, selectionArgs );
                break;
            case 2:
                // Like delete, a row update uses the id from the URI and ignores selection.
                String where = BaseColumns._ID + "=" + uri.getPathSegments().get( 1 );
                rowsUpdated = db.update( getTableName(), values, where, null );
                break;
            default:
                throw new UnsupportedOperationException("Cannot update records corresponding to that uri: " + uri);
        }

        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange( uri, null );
        }
        return rowsUpdated;
    }

    public abstract UriMatcher getUriMatcher();
}
