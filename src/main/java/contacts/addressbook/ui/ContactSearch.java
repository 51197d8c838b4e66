package contacts.addressbook.ui;

import agi.contacts.ContactRecord;

import app.fragment.StringUtils;

import java.util.ArrayList;

/**
 * Handle the filter logic when user is typing to find a contact. This
 * works on ContactRecords. Multiple ways to match the contact including
 * contact name, email address, or any entry of the contact's emails list.
 */
public class ContactSearch extends StringUtils {
    /**
     * Checks display name, then email, then each entry of emails, and stops at the first hit, so a
     * contact appears at most once. Input order is kept, and an empty input gives an empty list.
     */
    public static ArrayList<ContactRecord> filterContacts(
            ArrayList<ContactRecord> contacts, String q) {
        ArrayList<ContactRecord> filteredList = new ArrayList<>();
        for (ContactRecord contact : contacts) {
            if (containsIgnoreCase(contact.getDisplayName(), q)) {
                filteredList.add(contact); // filter by name
            } else if (containsIgnoreCase(contact.email, q)) {
                filteredList.add(contact); // filter by email
            } else {
                for (String phone : contact.emails) {
                    if (containsIgnoreCase(phone, q)) {
                        filteredList.add(contact); break;
                    }
                }
            }
        } return filteredList;
    }
}
