/*
 * Lists the stages a contact load reports, from starting and finishing to errors.
 */
package agi.app.send.addressbook;

public enum Action {
    ERROR_LOAD, WILL_LOAD_CONTACTS, DID_LOAD_CONTACTS, DID_LOAD_ALL_CONTACTS, WILL_LOAD_DETAIL, DID_LOAD_DETAIL
}
