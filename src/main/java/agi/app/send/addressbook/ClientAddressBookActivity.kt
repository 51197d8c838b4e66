/*
 * Backs the address book screen with a ClientContactsModel from ViewModelProvider, created lazily
 * on first access and cast to ContactsViewModel.
 */
package agi.app.send.addressbook

import androidx.lifecycle.ViewModelProvider
import contacts.addressbook.ui.ContactsViewModel

open class ClientAddressBookActivity : AddressBookActivity() {
    val contactsModel: ContactsViewModel by lazy {
        ViewModelProvider(this).get(ClientContactsModel::class.java) as ContactsViewModel
    }
    override val model: ContactsViewModel
        get() = contactsModel
}
