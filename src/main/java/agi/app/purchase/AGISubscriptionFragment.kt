/*
 * Builds a radio group of subscription offers from BillingModel, sends the chosen SKU back to the
 * model, and turns the model's billing events into dialogs, analytics and a completion callback.
 * The activity-scoped model is observed from onCreate until onDestroy. The content id from the
 * arguments is passed along when startPurchase is called. A validation event shows a progress
 * dialog. Success or failure dismisses it; success then tracks the purchase and calls
 * onSubscriptionDone, while a failure shows an alert chosen by result code and logs a failed
 * event. Subclasses supply onSubscriptionDone and may override success handling and the start of a
 * purchase.
 */
package agi.app.purchase

import agi.analytics.Event
import agi.app.AGIFragment
import agi.app.R
import agi.app.dialog.MessageDialogFragment
import agi.app.purchase.views.PresetRadioGroup
import agi.app.purchase.views.PresetValueButton
import agi.billing.BillingResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.purchase.BillingEvent
import common.billing.format.OfferFormatter

/**
 * Shows the enabled subscription offers and starts the purchase of the selected one.
 */

abstract class AGISubscriptionFragment : AGIFragment(), Observer<BillingEvent> {

  private val billingModel: BillingModel by activityViewModels()
  var contentId: String? = null
  private lateinit var subscriptionRadioGroup: PresetRadioGroup

  abstract fun onSubscriptionDone()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val liveData = billingModel.liveData
    // The activity is the lifecycle owner here, so observation outlives the fragment's view;
    // onDestroy removes the observer. The cast needs the fragment to be attached to an activity.
    liveData.observe(activity as FragmentActivity, this)
    val bundle = arguments
    // Null when there are no arguments or no "content_id" entry; startPurchase passes it on as it
    // is.
    contentId = bundle?.getString("content_id")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_subscription, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    billingModel.liveData.removeObserver(this)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    subscriptionRadioGroup = view.findViewById<PresetRadioGroup>(R.id.subscriptionRadioGroup)!!
    populateOffers()
  }

  override fun onChanged(event: BillingEvent?) {
    when (event?.action) {
      Action.DID_PURCHASE_SUBSCRIPTION -> {
        onPurchaseSucceeded(event)
      }
      Action.ERROR_PURCHASE_SUBSCRIPTION -> {
        handlePurchaseError(event)
      }
      Action.ON_VALIDATE -> {
        MessageDialogFragment.showIfAbsent(fragmentManager)
      }
      else -> {}
    }
  }

  private fun populateOffers() {
    val offerFormatter = OfferFormatter(context)
    val enabledOffers = resources.getStringArray(R.array.purchases_enabled_offers)
    // An empty list of enabled offers means that every offer is shown
    val offers = billingModel.offers.filter { enabledOffers.isEmpty() || it.sku.sku in enabledOffers }
    subscriptionRadioGroup.weightSum = offers.size.toFloat()
    // A single offer shows no discount text, so its discount is set to an empty string.
    val showDiscount = offers.size > 1
    for (offer in offers) {
      val v =
        layoutInflater.inflate(R.layout.subscription_offering, subscriptionRadioGroup, false)
      val subscriptionOffer = v as PresetValueButton
      // The button is added to the group before its fields are set and before its checked state is
      // applied.
      subscriptionRadioGroup.addView(subscriptionOffer)
      subscriptionOffer.discount = if (showDiscount) offerFormatter.getDiscount(offer) else ""
      subscriptionOffer.price = offer.sku.price
      val (unit, value) = offerFormatter.getUnitAndValue(offer)
      subscriptionOffer.unit = unit
      // The tag holds the SKU string that the checked-change listener reads back and passes to
      // selectSku.
      subscriptionOffer.tag = offer.sku.sku
      subscriptionOffer.value = offerFormatter.getValue(offer, value)
      // The model marks the last offer as selected, so that button starts checked.
      if (offer.isSelected) {
        subscriptionRadioGroup.setCheckedId(subscriptionOffer.id)
      }
      // Runs after discount, price, unit and value are all set.
      subscriptionOffer.updateTexts()
    }
    subscriptionRadioGroup.setOnCheckedChangeListener(object : PresetRadioGroup.OnCheckedChangeListener {
      override fun onCheckedChanged(
        radioGroup: View,
        view: View?,
        isChecked: Boolean,
        index: Int
      ) {
        // A missing view or tag yields an empty string, which selectSku ignores, so the earlier
        // selection stays.
        billingModel.selectSku(view?.tag?.toString() ?: "")
      }
    })
  }

  open fun onPurchaseSucceeded(event: BillingEvent?) {
    // Closes the progress dialog that was opened on ON_VALIDATE.
    MessageDialogFragment.dismissIfShowing(fragmentManager)
    // Purchase tracking needs a product on the event; onSubscriptionDone is called either way.
    event?.product?.let {
      analyticsTracker.trackPurchase("${it.sourceProduct}", it.skuDetails)
    }
    onSubscriptionDone()
  }

  private fun handlePurchaseError(event: BillingEvent) {
    MessageDialogFragment.dismissIfShowing(fragmentManager)
    // BILLING_UNAVAILABLE and ITEM_UNAVAILABLE show the same alert. Any other result, including
    // the event with no result that purchase sends when there is no activity, shows no alert but
    // is still logged below.
    when (event.result) {
      BillingResult.UCS_RECENT_SUBSCRIPTION_ERROR -> {
        showTooSoonError(event.errorMessage)
      }
      BillingResult.BILLING_UNAVAILABLE -> {
        showPurchasesNotAllowed()
      }
      BillingResult.ITEM_ALREADY_OWNED -> {
        showAlreadyOwnedError()
      }
      BillingResult.API_ERROR -> {
        showGenericError(event.errorMessage)
      }
      BillingResult.ITEM_UNAVAILABLE -> {
        showPurchasesNotAllowed()
      }
      else -> {}
    }
    // A failed in-app purchase event with the error message is tracked for every error event.
    val analyticsEvent = Event()
    analyticsEvent.setCategory(Event.Category.InAppPurchase)
    analyticsEvent.setAction(Event.Action.Failed)
    event.let {
      analyticsEvent.setErrorMessage(it.errorMessage)
    }
    analyticsTracker.trackEvent(analyticsEvent)
  }


  private fun showAlert(title: String, message: String) {
    // With no context attached, no alert is shown.
    context?.let {
      MaterialAlertDialogBuilder(it)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(it.getString(R.string.positive_button), null)
        .show()
    }
  }

  private fun showPurchasesNotAllowed() {
    val title = getString(R.string.alert_purchases_not_allowed_title)
    val message = getString(R.string.alert_purchases_not_allowed_message)
    showAlert(title, message)
  }

  private fun showAlreadyOwnedError() {
    val title = getString(R.string.purchase_alert_dialog_title_error)
    val message = getString(R.string.purchase_alert_dialog_msg_sub_already_owned)
    showAlert(title, message)
  }

  private fun showGenericError(message: String?) {
    val title = getString(R.string.agi_app_alert_dialog_title)
    val errorMessage = getString(R.string.agi_app_alert_dialog_msg_error)
    showAlert(title, errorMessage)
  }

  private fun showTooSoonError(message: String?) {
    val title = getString(R.string.purchase_alert_dialog_title_error)
    val errorMessage = getString(R.string.purchase_alert_dialog_msg_api_purchase_too_soon_error)
    showAlert(title, errorMessage)
  }

  open fun startPurchase() {
    // The model buys its currently selected SKU, not one passed from this fragment.
    billingModel.purchase(activity, contentId)
  }

}
