package contacts.addressbook.ui;

import agi.contacts.ContactRecord;

import java.util.List;

/**
 * Interface to be implemented by classes that need to be notified of
 * updates to the address book list.
 */
public interface ContactsListener {
    /**
     * Receives the whole updated list; its elements may be any subtype of ContactRecord.
     */
    void onContactsChanged(List<? extends ContactRecord> contacts);
}
