/*
 * Loads contacts from the device's own address book through a ContactsRepository and publishes the
 * subset that can receive email. The repository comes from ContactsRepositoryFactory, and contacts
 * are read through the ContentResolver passed in. Because the whole list is read in one pass, each
 * load publishes DID_LOAD_CONTACTS and then DID_LOAD_ALL_CONTACTS.
 */
package agi.app.send.addressbook;

import agi.contacts.ContactRecord;

import android.content.ContentResolver;

import androidx.lifecycle.SavedStateHandle;

import contacts.addressbook.ui.ContactsEvent;
import contacts.addressbook.ui.ContactsViewModel;
import app.contacts.ContactsRepository;
import app.contacts.ContactsRepositoryFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DeviceContactsModel extends ContactsViewModel {
    public final ContactsRepository contacts;
    public final ContentResolver contentResolver;
    /**
     * Holds the filtered result of the last load, and is empty before any load.
     */
    public List<? extends ContactRecord> records;

    public DeviceContactsModel(ContentResolver contentResolver, SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        this.contentResolver = contentResolver;
        this.records = CollectionsKt.emptyList();
        ContactsRepository contacts = ContactsRepositoryFactory.create();
        this.contacts = contacts;
    }

    @Override
    public void load(boolean z) {
        boolean hasEmail;
        ContactsRepository contactsRepository = this.contacts;
        ContentResolver contentResolver = this.contentResolver;
        Iterable<ContactRecord> contacts = contactsRepository.getContacts(contentResolver);
        ArrayList<ContactRecord> arrayList = new ArrayList<>();
        // keep only contacts that have at least one e-mail address
        for (ContactRecord contactRecord : contacts) {
            CharSequence email = contactRecord.email;
            // A contact counts as having an address when either the primary email is non-empty or
            // the extra emails collection is. For example, an empty primary email with one extra
            // address is kept, while an empty primary email with no extras is dropped.
            if (!(email.length() > 0)) {
                Collection<String> collection = contactRecord.emails;
                hasEmail = !collection.isEmpty();
            } else {
                hasEmail = true;
            }
            if (hasEmail) {
                arrayList.add(contactRecord);
            }
        }
        this.records = arrayList;
        publish(new ContactsEvent(Action.DID_LOAD_CONTACTS, arrayList, null, 4, null));
        // Posted after the publish through postValue, so observers receive it asynchronously once
        // the contact list has been delivered.
        getLiveData().postValue(new ContactsEvent(Action.DID_LOAD_ALL_CONTACTS, null, null, 6, null));
    }
}
