/*
 * Lists outbox mailbox items for one status chosen by a subclass, loading them through the
 * activity-scoped OutboxModel and asking for more when the list is scrolled to its end. onResume
 * drops the adapter, clears the model and requests the first batch, and the model's events come
 * back through onChanged. Load and cancel requests in progress show a progress dialog; loaded
 * items go to the adapter or to the empty view, and a cancelled item is removed from the adapter.
 * The dialogShowing flag set by the dialog helpers is also read by the scroll listener.
 */
package agi.app.outbox

import agi.analytics.Event
import agi.apiclient.content.MailboxItem
import agi.app.R
import agi.app.dialog.MessageDialogFragment
import agi.client.types.outbox.Status
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.outbox.OutboxAdapterBase
import app.outbox.OutboxEvent
import app.outbox.OutboxItems

abstract class OutboxFragment : Hilt_OutboxFragment(), Observer<OutboxEvent> {

  val viewModel: OutboxModel by activityViewModels()
  private lateinit var outbox: RecyclerView
  private lateinit var emptyOutbox: TextView
  private var adapter: OutboxAdapterBase? = null
  private var dialogShowing = false

  private val scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      super.onScrollStateChanged(recyclerView, newState)
      // Load more items once the end of the list is reached and no load is running
      if (!recyclerView.canScrollVertically(1) && !dialogShowing) {
        // The flag is true here and false in onResume, the only two places that request items.
        viewModel.requestItems(getStatus(), true)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_outbox, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    emptyOutbox = view.findViewById<View>(R.id.mailbox_empty_view) as TextView
    initRecyclerView(view)

    // The observer is bound to the view lifecycle and is also removed explicitly in onDestroyView.
    viewModel.liveData.observe(viewLifecycleOwner, this)
    analyticsTracker.trackScreen(activity, Event.Screen.Outbox)
  }

  override fun onResume() {
    super.onResume()
    // With the adapter gone, the next DID_LOAD builds a new one through createAdapter instead of
    // appending to the old list.
    adapter = null
    // The model is cleared before the request so the first load starts from an empty state.
    viewModel.clear()
    viewModel.requestItems(getStatus(), false)

  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The outbox field must already be set, which onViewCreated does through initRecyclerView.
    outbox.removeOnScrollListener(scrollListener)
    viewModel.liveData.removeObserver(this)
  }

  /**
   * A null event or an action not listed here falls through to the empty else branch.
   */
  override fun onChanged(event: OutboxEvent?) {
    when (event?.action) {
      Action.DID_LOAD -> {
        showItems(event.mailboxItems)
      }
      Action.ERROR_LOAD -> {
        // A failed load is handled like an empty result: the dialog is hidden and the empty view
        // is shown.
        showItems(emptyList())
      }
      Action.WILL_CANCEL,
      Action.WILL_LOAD -> {
        showDialog()
      }
      Action.DID_CANCEL -> {
        onItemsCancelled(event.mailboxItems)
      }
      Action.ERROR_CANCEL -> {
        showCancelFailedDialog()
      }
      else -> { }
    }
  }

  private fun initRecyclerView(view: View) {
    outbox = view.findViewById<View>(R.id.outbox) as RecyclerView
    outbox.layoutManager = LinearLayoutManager(context)
    outbox.addOnScrollListener(scrollListener)
  }

  private fun showItems(items: List<MailboxItem>) {
    hideDialog()
    if (items.isEmpty()) {
      showEmptyState()
    } else {
      emptyOutbox.visibility = View.GONE
      // The listener is removed before it is added so it is registered once, and this also turns
      // paging back on after showEmptyState removed it.
      outbox.removeOnScrollListener(scrollListener)
      outbox.addOnScrollListener(scrollListener)
      updateAdapter(items)
    }
  }

  private fun showDialog() {
    // Setting this flag stops the scroll listener from requesting more items until hideDialog
    // clears it.
    dialogShowing = true
    MessageDialogFragment.showIfAbsent(fragmentManager)
  }

  private fun showCancelFailedDialog() {
    context?.let {
      MaterialAlertDialogBuilder(it)
        .setTitle(it.resources.getString(R.string.cancel_futuresend_failed_title))
        .setMessage(it.resources.getString(R.string.cancel_futuresend_failed_message))
        .setPositiveButton(it.resources.getString(R.string.agi_app_alert_dialog_ok), null)
        .show()
    }
  }

  private fun hideDialog() {
    dialogShowing = false
    MessageDialogFragment.dismissIfShowing(fragmentManager)
  }

  private fun showEmptyState() {
    emptyOutbox.visibility = View.VISIBLE
    emptyOutbox.text = getString(getEmptyMessageId())
    // After an empty result, scrolling to the end no longer loads until items are shown again.
    outbox.removeOnScrollListener(scrollListener)
  }

  private fun updateAdapter(items: List<MailboxItem>) {
    // With an existing adapter, the current item count goes to OutboxItems.subListFrom; with 20
    // items shown, the call is subListFrom(20, items).
    adapter?.let {
      val itemCount = it.itemCount
      adapter?.setItems(OutboxItems.subListFrom(itemCount, items))
    } ?: run {
      adapter = createAdapter(items)
      outbox.adapter = adapter
    }
    // Runs on both paths, so the whole list is redrawn after every load.
    adapter?.notifyDataSetChanged()
  }

  private fun onItemsCancelled(items: List<MailboxItem>) {
    hideDialog()
    if (items.isNotEmpty()) {
      // Only the first item of the event is removed; an empty list just hides the dialog.
      adapter?.removeItem(items[0])
    }
  }

  abstract fun createAdapter(messages: List<MailboxItem>): OutboxAdapterBase

  abstract fun getStatus(): Status

  abstract fun getEmptyMessageId(): Int
}
