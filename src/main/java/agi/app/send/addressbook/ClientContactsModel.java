/*
 * Loads the account's contacts from the server through the API client and reports progress as
 * contact events. load decides between reusing the cached ContactRecordList, fetching the first
 * page, or asking that list for its next page. Each path publishes WILL_LOAD_CONTACTS, then
 * DID_LOAD_CONTACTS with the records, or ERROR_LOAD on failure. The cached list lives in
 * contactList, which is null until the first successful fetch and is shared by every path.
 */
package agi.app.send.addressbook;

import agi.client.types.ContactRecordList;
import agi.contacts.ContactRecord;

import androidx.lifecycle.SavedStateHandle;

import contacts.addressbook.ui.ContactsEvent;
import contacts.addressbook.ui.ContactsListener;
import contacts.addressbook.ui.ContactsViewModel;
import app.client.ApiClient;
import app.util2.Logger;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ClientContactsModel extends ContactsViewModel {
    /**
     * Used only by fetchContacts; later pages are requested through the list object itself.
     */
    public final ApiClient client;
    /**
     * Null until the first fetch succeeds; a non-null value decides between serving the cache and
     * paging.
     */
    public ContactRecordList contactList;

    public ClientContactsModel(ApiClient client, SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        this.client = client;
    }

    /**
     * Forwards to publish so the anonymous callbacks below can raise events on this model.
     */
    public static final void dispatch(ClientContactsModel model, ContactsEvent event) {
        model.publish(event);
    }

    @Override
    public void load(boolean loadMore) {
        ContactRecordList contactRecordList = this.contactList;
        if (contactRecordList != null && !contactRecordList.hasMoreItems()) {
            publish(new ContactsEvent(Action.DID_LOAD_CONTACTS, getContacts(), null, 4, null));
            getLiveData().postValue(new ContactsEvent(Action.DID_LOAD_ALL_CONTACTS, null, null, 6, null));
            return;
        }
        loadContacts(new ContactsListener() {
            @Override
            public void onContactsChanged(List<? extends ContactRecord> records) {
                ClientContactsModel.dispatch(ClientContactsModel.this, new ContactsEvent(Action.DID_LOAD_CONTACTS, records, null, 4, null));
            }
        }, loadMore);
    }

    public final ContactRecordList getContactList() {
        return this.contactList;
    }

    /**
     * Returns a fresh snapshot of the cached list, or an empty list when nothing has been fetched
     * yet, so callers never receive null.
     */
    public final List<ContactRecord> getContacts() {
        List<ContactRecord> contacts;
        ContactRecordList contactRecordList = this.contactList;
        return (contactRecordList == null || (contacts = CollectionsKt.toList(contactRecordList)) == null) ? CollectionsKt.emptyList() : contacts;
    }

    /**
     * Three cases follow. With no list yet, the first page is fetched. With no more pages, or when
     * the caller did not ask for more, the listener gets the cached records straight away. Only
     * when both more pages exist and z is true is the next page requested.
     */
    public final void loadContacts(ContactsListener contactsListener, boolean z) {
        publish(new ContactsEvent(Action.WILL_LOAD_CONTACTS, null, null, 6, null));
        ContactRecordList contactRecordList = this.contactList;
        if (contactRecordList == null) {
            fetchContacts(contactsListener);
        } else if (contactRecordList == null || !contactRecordList.hasMoreItems() || !z) {
            contactsListener.onContactsChanged(getContacts());
        } else {
            loadNextPage(contactsListener);
        }
    }

    public final void fetchContacts(final ContactsListener contactsListener) {
        this.client.fetchContacts(new ApiClient.Callback<ContactRecordList>() {
            @Override
            public void onError(int errorCode, String type, String message) {
                // Logged as "code: type: message", for example "404: NotFound: missing".
                String format = String.format("%d: %s: %s", Arrays.copyOf(new Object[]{Integer.valueOf(errorCode), type, message}, 3));
                Logger.warn(format);
                ClientContactsModel.dispatch(ClientContactsModel.this, new ContactsEvent(Action.ERROR_LOAD, null, null, 6, null));
            }

            @Override
            public void onSuccess(ContactRecordList result) {
                // The list is stored before the listener runs, so getContacts and load already see
                // it when the listener publishes.
                ClientContactsModel.this.setContactList(result);
                contactsListener.onContactsChanged(result);
            }
        });
    }

    /**
     * Does nothing when no list has been fetched, so neither the listener nor any event is
     * triggered.
     */
    public final void loadNextPage(final ContactsListener contactsListener) {
        ContactRecordList contactRecordList = this.contactList;
        if (contactRecordList != null) {
            contactRecordList.loadNextPage(new ApiClient.Callback<Void>() {
                @Override
                public void onError(int errorCode, String type, String message) {
                    String format = String.format("%d: %s: %s", Arrays.copyOf(new Object[]{Integer.valueOf(errorCode), type, message}, 3));
                    Logger.warn(format);
                    ClientContactsModel.dispatch(ClientContactsModel.this, new ContactsEvent(Action.ERROR_LOAD, null, null, 6, null));
                }

                @Override
                public void onSuccess(Void r4) {
                    List<ContactRecord> e;
                    ContactRecordList contactList = ClientContactsModel.this.getContactList();
                    // Publishes the whole list held by the model after the page arrives, not just
                    // the new page, and falls back to empty if the list was cleared meanwhile.
                    if (contactList == null || (e = contactList) == null) {
                        e = CollectionsKt.emptyList();
                    }
                    ClientContactsModel.dispatch(ClientContactsModel.this, new ContactsEvent(Action.DID_LOAD_CONTACTS, e, null, 4, null));
                }
            });
        }
    }

    public final void setContactList(ContactRecordList contactRecordList) {
        this.contactList = contactRecordList;
    }
}
