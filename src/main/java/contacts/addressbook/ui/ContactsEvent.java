/*
 * Immutable event pairing an Action with a list of contacts and an optional detail record, with
 * value equality over all three fields. The main constructor rejects a null action or contacts
 * list through Kotlin null checks, while detail may be null; the masked constructor fills defaults
 * before delegating to it.
 */
package contacts.addressbook.ui;

import agi.app.send.addressbook.Action;
import agi.contacts.ContactRecord;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

public final class ContactsEvent {
    public final Action action;
    public final List<ContactRecord> contacts;
    public final ContactRecord detail;

    public ContactsEvent(Action action,
        List<? extends ContactRecord> contacts,
        ContactRecord detail) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(contacts, "contacts");
        this.action = action;
        // Unchecked cast: the incoming list reference is kept as given, only retyped as a list of
        // ContactRecord.
        this.contacts = (List<ContactRecord>) contacts;
        this.detail = detail;
    }

    public final Action getAction() {
        return this.action;
    }

    public final List<ContactRecord> getContacts() {
        return this.contacts;
    }

    /**
     * Bit 2 of mask swaps contacts for CollectionsKt.emptyList(), and bit 4 swaps detail for null. For example,
     * mask 6 replaces both, and marker is ignored.
     */
    public ContactsEvent(Action action, List contacts, ContactRecord detail, int mask, DefaultConstructorMarker marker) {
        this(action, (mask & 2) != 0 ? CollectionsKt.emptyList() : contacts, (mask & 4) != 0 ? null : detail);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ContactsEvent) {
                ContactsEvent contactsEvent = (ContactsEvent) other;
                // Equal only when action, contacts and detail all match by equals, with nulls
                // handled by areEqual; list equality compares elements in order.
                if (Intrinsics.areEqual(this.action, contactsEvent.action) && Intrinsics.areEqual(this.contacts, contactsEvent.contacts) && Intrinsics.areEqual(this.detail, contactsEvent.detail)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        Action action = this.action;
        // Combines the field hashes as ((action * 31) + contacts) * 31 + detail, using 0 for null;
        // e.g. hashes 1, 2 and 3 give (31 + 2) * 31 + 3 = 1026.
        int result = ((action != null ? action.hashCode() : 0) * 31);
        List<ContactRecord> list = this.contacts;
        int result1 = (result + (list != null ? list.hashCode() : 0)) * 31;
        ContactRecord contactRecord = this.detail;
        return result1 + (contactRecord != null ? contactRecord.hashCode() : 0);
    }

    public String toString() {
        return "ContactsEvent(action=" + this.action + ", contacts=" + this.contacts + ", detail=" + this.detail + ")";
    }
}
