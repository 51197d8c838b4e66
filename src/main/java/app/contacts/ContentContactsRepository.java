/*
 * Reads contacts from the Android contacts provider. getContacts queries every contact sorted by
 * display name and builds a ContactRecord per row holding the contact's Uri. It then passes that
 * Uri to getEmails, which filters the email data table by the Uri's last path segment and collects
 * the address column through readStringColumn. Each method closes the cursor it opened. The static
 * UriMatcher maps the contacts directory Uri to code 1 and a single-contact Uri to code 2.
 */
package app.contacts;

import agi.contacts.ContactRecord;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

public final class ContentContactsRepository implements ContactsRepository {

  // Matches the contacts directory and single contact Uris.
  public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Code 1 is the directory; code 2 is a single contact, where # matches a numeric id, as in
    // contacts/42.
    sUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts", 1);
    sUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", 2);
  }

  @Override
  public ArrayList<String> getEmails(Uri uri, ContentResolver cr) {
    // For a Uri built as contacts/42 the last segment is "42", which becomes the CONTACT_ID
    // selection argument.
    String contactId = uri.getLastPathSegment();

    Cursor cursor = cr.query(
        Email.CONTENT_URI,
        null,
        Email.CONTACT_ID + "=?",
        new String[] {contactId},
        null);

    ArrayList<String> emails = readStringColumn(cursor, Email.DATA);

    cursor.close();

    return emails;
  }
  
  @Override
  public ArrayList<ContactRecord> getContacts(ContentResolver cr) {
    // A null projection returns all columns, and rows come back sorted ascending by display name.
    Cursor contactsCursor = cr.query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " ASC");

    ArrayList<ContactRecord> out = new ArrayList<>();

    if (contactsCursor.getCount() > 0) {
      // The cursor starts before the first row, so moveToNext visits each row once.
      while (contactsCursor.moveToNext()) {
        String id = contactsCursor.getString(contactsCursor.getColumnIndex(BaseColumns._ID));
        // The _ID string is parsed to a long to build the per-contact Uri, so id "42" gives the
        // contacts Uri ending in /42. A non-numeric id would throw NumberFormatException.
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, new Long(id));

        ContactRecord model = ContactRecord.create(
            contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME)),
            uri.toString()
        );

        // One extra email query runs per contact, so listing n contacts costs n + 1 queries.
        ArrayList<String> contactEmails = getEmails(uri, cr);
        model.addEmails(contactEmails);

        out.add(model);
      }
    }

    contactsCursor.close();

    return out;
  }

  public ArrayList<String> readStringColumn(Cursor cursor, String columnName) {
    ArrayList<String> stringList = new ArrayList<String>();
    // A null cursor yields an empty list rather than an exception.
    if (cursor == null) return stringList;
    // moveToFirst returns false on an empty cursor, so the do-while body runs only when at least
    // one row exists. getColumnIndexOrThrow throws if the column is absent.
    final boolean hasData = cursor.moveToFirst();
    if (hasData) {
      do {
        stringList.add(cursor.getString(cursor.getColumnIndexOrThrow(columnName)));
      } while (cursor.moveToNext());
    }
    return stringList;
  }

  @Override public Uri getUri() {
    return Contacts.CONTENT_URI;
  }

}
