/*
 * Shows a contact list fed by the subclass's ContactsViewModel and returns the chosen contacts as
 * JSON strings in the result intent. onCreate reads the selection mode, attaches a scroll listener
 * that asks for more pages, observes the model's LiveData and starts the first load. Each
 * ContactsEvent then toggles the loading dialog, builds the adapter or appends the new rows, and
 * on DID_LOAD_ALL_CONTACTS removes the scroll listener. In single mode a tap returns that row, and
 * in multiple mode the done menu item returns the adapter's selected contacts. Search text is
 * passed to the adapter's filter.
 */
package agi.app.send.addressbook

import agi.analytics.Event
import agi.app.AGIActivity
import agi.app.R
import agi.app.dialog.MessageDialogFragment
import agi.contacts.ContactRecord
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import contacts.addressbook.ui.ContactsAdapter
import contacts.addressbook.ui.ContactsEvent
import contacts.addressbook.ui.ContactsViewModel
import org.json.JSONException

abstract class AddressBookActivity : AGIActivity(), Observer<ContactsEvent> {
    /**
     * Supplied by subclasses and read from onCreate onward, so it must be usable by then.
     */
    abstract val model: ContactsViewModel

    /**
     * Stays null until the first DID_LOAD_CONTACTS event, then is built once and only grows.
     */
    private var adapter: ContactsAdapter? = null
    private lateinit var contactsList: ListView
    /**
     * Defaults to SINGLE unless the launching intent carries a "selectionType" extra.
     */
    private var selection = Selection.SINGLE
    /**
     * Gates page requests from the scroll listener; it is set by showLoading and cleared by
     * showError.
     */
    private var loading = true

    /**
     * Gives the items from index to the end, e.g. index 20 of 50 gives items 20..49; an index at
     * or past the size gives an empty list instead of letting subList throw.
     */
    private fun subListFrom(index: Int, list: List<ContactRecord>): List<ContactRecord> {
        if (index >= list.size) return listOf()
        return list.subList(index, list.size)
    }

    /**
     * A null event or any other action is ignored.
     */
    override fun onChanged(value: ContactsEvent?) {
        when (value?.action) {
            Action.WILL_LOAD_CONTACTS -> {
                showLoading()
            }
            Action.DID_LOAD_CONTACTS -> {
                onContactsLoaded(value.getContacts())
            }
            Action.ERROR_LOAD -> {
                showError()
            }
            Action.DID_LOAD_ALL_CONTACTS -> {
                contactsList.setOnScrollListener(null)
            }
            else -> { }
        }
    }

    /**
     * Puts the list into this activity's own launching intent, hands that intent back as the
     * RESULT_OK data and closes the screen.
     */
    private fun returnSelected(contacts: List<String>) {
        try {
            intent.putStringArrayListExtra("agi.app.extras.contacts", ArrayList(contacts))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Treats each list as everything loaded so far: the first call builds the adapter, a list no
     * longer than the adapter's totalCount adds nothing, and otherwise only the tail is appended,
     * e.g. totalCount 20 and 35 records appends the last 15.
     */
    private fun onContactsLoaded(list: List<ContactRecord>) {
        // Runs before any branch, so the dialog is dismissed and loading cleared even on the early
        // return.
        showError()
        if (adapter == null) {
            setupAdapter(list)
            adapter?.notifyDataSetChanged()
        } else if (list.size == adapter?.totalCount) {
            return
        } else {
            val sublist = subListFrom(adapter?.totalCount ?: 0, list)
            adapter?.addContacts(sublist)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Collects the adapter's selected contacts; with no adapter yet the result is an empty list.
     */
    private fun returnAll() {
        val json = arrayListOf<String>()
        adapter?.selectedContacts?.forEach { record ->
            json.add(record.toJsonString())
        }
        
        returnSelected(json)
    }

    /**
     * The index is the clicked row's position, looked up in the adapter, so it follows the
     * filtered rows.
     */
    private fun returnItem(index: Int) {
        val json = arrayListOf<String>()
        adapter?.getItem(index)?.let { record ->
            json.add(record.toJsonString())
        }
        
        returnSelected(json)
    }

    private fun showError() {
        loading = false
        MessageDialogFragment.dismissIfShowing(supportFragmentManager)
    }

    private fun showLoading() {
        loading = true
        MessageDialogFragment.showIfAbsent(supportFragmentManager)
    }

    /**
     * The row layout and choice mode follow the selection mode; only single mode gets a click
     * listener, so multiple mode returns results only through the done item.
     */
    private fun setupAdapter(list: List<ContactRecord>) {
        val listItemLayout: Int
        if (selection == Selection.MULTIPLE) {
            listItemLayout = R.layout.address_book_multi_select_item
            contactsList.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        } else {
            listItemLayout = R.layout.address_book_single_select_item
            contactsList.choiceMode = ListView.CHOICE_MODE_SINGLE
            contactsList.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(view: AdapterView<*>?, view1: View?, index: Int, l: Long) {
                    returnItem(index)
                }
            }
        }

        adapter = ContactsAdapter(applicationContext, listItemLayout, list)

        contactsList.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_book)
        
        if (intent.hasExtra("selectionType")) {
            // The extra must be a Selection or this cast throws.
            selection = intent.getSerializableExtra("selectionType") as Selection
        }

        contactsList = findViewById<View>(R.id.contacts_list) as ListView
        contactsList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItems: Int) {
                // Load the next page once the end of the list is visible
                if ((firstVisibleItem + visibleItemCount) == totalItems) {
                    // loading only becomes true when WILL_LOAD_CONTACTS arrives, so while it is
                    // true the repeated onScroll calls at the end of the list send no new request.
                    if (!loading) {
                        model.load(true)
                    }
                }
            }

            override fun onScrollStateChanged(p0: AbsListView?, p1: Int) { }
        })
        lifecycle.trackScreen(this, Event.Screen.AddressBook)
        // Registers this activity as the observer, tied to its own lifecycle, before the first
        // load is requested.
        model.liveData.observe(this, this)
        model.load(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        // In single mode the multi_selection_only menu group is hidden.
        if (selection == Selection.SINGLE) {
            menu.setGroupVisible(R.id.multi_selection_only, false)
        }
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setIconifiedByDefault(false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(searchString: String?): Boolean {
                // Filters on every keystroke; returning false leaves SearchView's default handling
                // in place.
                adapter?.filter?.filter(searchString)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this observer from the model's LiveData.
        model.liveData.removeObserver(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The done item returns every selected contact; other items go to the superclass.
        if (item.itemId == R.id.action_done) {
            returnAll()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
