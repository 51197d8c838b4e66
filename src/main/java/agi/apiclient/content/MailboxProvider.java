/*
 * Content provider that maps mailbox URIs onto the inbox and outbox tables of the shared client
 * database. URI_MATCHER turns a URI into one of four codes: 1 and 3 address a whole table, while 2
 * and 4 address a single row whose _id is the second path segment. Each of delete, insert, query
 * and update switches on that code, opens the database through the ClientDatabaseHelper singleton,
 * and rejects any other URI with UnsupportedOperationException. Writes notify observers of the URI
 * used.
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

import app.client.storage.ClientProvider;
import app.client.storage.ClientDatabaseHelper;

public class MailboxProvider extends ClientProvider {
	
	public static final Uri MAILBOX_URI = Uri.parse( "content://agi.apiclient.content.mailbox/mailbox");

	/**
	 * # matches only a numeric segment, so inbox/12 gives code 2 while inbox/abc matches nothing.
	 */
	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI("agi.apiclient.content.mailbox", "inbox", 1);
		URI_MATCHER.addURI("agi.apiclient.content.mailbox", "inbox/#", 2);
		URI_MATCHER.addURI("agi.apiclient.content.mailbox", "outbox", 3);
		URI_MATCHER.addURI("agi.apiclient.content.mailbox", "outbox/#", 4);
	}

	/**
	 * For the row codes, the caller's selection and arguments are ignored and the row is chosen by
	 * the _id in segment 1; for inbox/12 the segments are inbox and 12. Observers are notified
	 * only when at least one row was removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		int returnCode;
		switch (URI_MATCHER.match(uri)) {
			case 1:
				returnCode = db.delete("inbox", selection, selectionArgs);
				break;
			case 2:
				returnCode = db.delete("inbox","_id="+uri.getPathSegments().get(1), null );
				break;
			case 3:
				returnCode = db.delete("outbox", selection, selectionArgs);
				break;
			case 4:
				returnCode = db.delete("outbox","_id="+uri.getPathSegments().get(1), null );
				break;
			default:
				throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
		}
		if (returnCode > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return returnCode;
	}
	/**
	 * Only whole-table URIs are accepted. "NONE" is the null-column hack SQLite needs to insert a
	 * row when values is empty. Observers are notified even if the insert failed, and a failed
	 * insert's -1 becomes the appended id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		long id;
		switch (URI_MATCHER.match(uri)) {
			case 1:
				id = db.insert("inbox", "NONE", values);
				break;
			case 3:
				id = db.insert("outbox", "NONE", values);
				break;
			default:
				throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}
	/**
	 * For the row codes, the _id test is added as a where clause that SQLiteQueryBuilder combines
	 * with any caller selection; outbox/7, for example, adds outbox._id=7. Reads use the readable
	 * database.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(uri)) {
			case 1:
				builder.setTables("inbox");
				break;
			case 2:
				builder.setTables("inbox");
				builder.appendWhere("inbox");
				builder.appendWhere(".");
				builder.appendWhere(BaseColumns._ID);
				builder.appendWhere("=");
				builder.appendWhere(uri.getPathSegments().get(1));
				break;
			case 3:
				builder.setTables("outbox");
				break;
			case 4:
				builder.setTables("outbox");
				builder.appendWhere("outbox");
				builder.appendWhere(".");
				builder.appendWhere(BaseColumns._ID);
				builder.appendWhere("=");
				builder.appendWhere(uri.getPathSegments().get(1));
				break;
			default:
				throw new UnsupportedOperationException("Cannot query that URI: " + uri);
		}

		ClientDatabaseHelper helper = ClientDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
		return c;
	}
	/**
	 * Targets rows the same way as delete: row codes ignore the caller's selection, and observers
	 * are notified only when some row was updated.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = ClientDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		int returnCode;
		switch (URI_MATCHER.match(uri)) {
			case 1:
				returnCode = db.update("inbox", values, selection, selectionArgs);
				break;
			case 2:
				returnCode = db.update("inbox", values, "_id="+uri.getPathSegments().get(1), null );
				break;			
			case 3:
				returnCode = db.update("outbox", values, selection, selectionArgs);
				break;
			case 4:
				returnCode = db.update("outbox", values, "_id="+uri.getPathSegments().get(1), null );
				break;
			default:
				throw new UnsupportedOperationException("Cannot update records corresponding to that uri: " + uri);
		}
		if (returnCode > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return returnCode;
	}

	
}
