/*
 * Exposes the page_cache table through a content provider with a fixed authority, using the same
 * ClientDatabaseHelper database as other providers. The static matcher maps CONTENT_URI to code 1
 * for the whole table and CONTENT_URI followed by a numeric id to code 2 for one row. Inserts go
 * only to the table URI and updates only to a row URI, while deletes and queries take either; any
 * write that touches rows notifies observers of the URI.
 */
package agi.apiclient.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import app.client.storage.ClientDatabaseHelper;
import app.client.storage.ClientProvider;

public class CacheProvider extends ClientProvider implements BaseColumns{
	public static final UriMatcher URI_MATCHER;

    static {
        // NO_MATCH makes unknown URIs return -1, which every switch sends to its default branch
        // and an UnsupportedOperationException; "#" matches only numeric segments, so
        // .../agicache/7 gives 2 and .../agicache/abc matches nothing.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("agi.apiclient.content.cache", "agicache", 1);
        URI_MATCHER.addURI("agi.apiclient.content.cache", "agicache/#", 2);
    }

    public static final Uri CONTENT_URI = Uri.parse("content://agi.apiclient.content.cache/agicache");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        switch(URI_MATCHER.match(uri)){
            case 1:
                rowsDeleted = db.delete("page_cache",selection,selectionArgs);
                break;
            case 2:
                // A row delete takes the id from path segment 1 and ignores the caller's
                // selection.
                String where = _ID+"="+uri.getPathSegments().get(1);
                rowsDeleted = db.delete("page_cache",where,null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete that URI: "+uri);
        }
        if(rowsDeleted > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long rowID;
        SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        Uri _uri = null;
        switch(URI_MATCHER.match(uri)){
            case 1:
                // Inserts are allowed only on the table URI; the result is that URI with the new
                // row id appended.
                rowID = db.insert("page_cache","NONE",initialValues);
                getContext().getContentResolver().notifyChange(uri,null);
                _uri = ContentUris.withAppendedId(uri,rowID);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert that URI: "+uri);
        }
        return _uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch(URI_MATCHER.match(uri)){
            case 1:
               queryBuilder.setTables("page_cache");
                break;
            case 2:
                queryBuilder.setTables("page_cache");
                // For a row URI the id filter goes into the builder's where clause, which the
                // builder ANDs with any caller selection, e.g. .../agicache/7 with "url=?" gives
                // "(page_cache._id=7) AND (url=?)".
                queryBuilder.appendWhere("page_cache");
                queryBuilder.appendWhere(".");
                queryBuilder.appendWhere(_ID);
                queryBuilder.appendWhere("=");
                queryBuilder.appendWhere(uri.getPathSegments().get(1));
               break;
            default:
                throw new UnsupportedOperationException("Cannot query that URI: "+uri);
        }

        SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getReadableDatabase();

        // The builder runs the query itself, so the where clause set above takes effect; SQL
        // errors reach the caller.
        Cursor cursor = queryBuilder.query(db,projection,selection,selectionArgs,null,null,sortOrder,null);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase db = ClientDatabaseHelper.getInstance( getContext() ).getWritableDatabase();
        switch(URI_MATCHER.match(uri)) {
            // Only row URIs can be updated; the table URI falls to default and throws, so there
            // are no bulk updates here.
            case 2:
                String where = BaseColumns._ID+"="+uri.getPathSegments().get(1);
                rowsUpdated = db.update("page_cache",values,where,null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update records corrisponding to that uri: "+uri);
        }
        if(rowsUpdated > 0){
            getContext().getContentResolver().notifyChange(uri,null);
        }
        return rowsUpdated;
    }
}
