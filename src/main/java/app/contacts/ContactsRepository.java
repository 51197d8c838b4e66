/*
 * Contract for reading contacts through a ContentResolver: list every contact, read one contact's
 * email addresses by its Uri, and expose the base contacts Uri.
 */
package app.contacts;

import agi.contacts.ContactRecord;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;

public interface ContactsRepository {

  public ArrayList<String> getEmails(Uri uri, ContentResolver cr);

  public ArrayList<ContactRecord> getContacts(ContentResolver cr);

  Uri getUri();
}
