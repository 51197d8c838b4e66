/*
 * Holds the subscription SKU details and the current selection for the purchase screen, and turns
 * purchase outcomes into BillingEvents. On creation it asks the purchase helper for products and
 * stores the map it returns. The offers list is built from that map on first access. Every
 * published event is followed by a READY event that carries the subscription state.
 */
package agi.app.purchase

import agi.account.PurchasableProduct
import agi.billing.BillingResult
import android.app.Activity
import androidx.lifecycle.SavedStateHandle
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.purchase.BillingEvent
import app.purchase.PurchaseListener
import app.purchase.SubscriptionPurchaseHelper
import app.viewmodel.LiveDataViewModel
import billing.offer.DiscountTable
import billing.offer.Offer
import billing.offer.Subscription
import billing.offer.ValueCallback

class BillingModel(
  private val billingRepository: SubscriptionPurchaseHelper,
  savedStateHandle: SavedStateHandle
) : LiveDataViewModel<BillingEvent>(savedStateHandle) {

  private var state = Subscription()
  /**
   * Starts empty and is replaced as a whole by the queryProducts callback.
   */
  private var skuDetails: Map<String, SkuDetails> = LinkedHashMap()
  private var selectedSku = ""

  init {
    billingRepository.queryProducts(
      ValueCallback {
        skuDetails = it
      })
  }

  public override fun publish(event: BillingEvent) {
    super.publish(event)
    // After each event, the data is set to a READY event, so the latest value an observer can see
    // is READY with the current state.
    data.value = BillingEvent.builder().action(Action.READY).subscription(state).build()
  }

  // The last offer is preselected
  val offers: List<Offer> by lazy {
    // The lazy block runs once on first access and uses the map stored at that moment; a later
    // change to skuDetails does not rebuild the list.
    val skuDetailsList = skuDetails.values.toList()
    // The table is built from all SKUs, and each offer takes its discount from it by SKU string.
    val table = DiscountTable(skuDetailsList)
    skuDetailsList.map {
      Offer(it, table.getDiscount(it.sku))
    }.also {
      if (it.isNotEmpty()) {
        it.last().isSelected = true
        // Selecting the last offer also stores its SKU as selectedSku.
        selectSku(it.last().sku.sku)
      }
    }
  }

  fun getSelectedSku(): SkuDetails? {
    // Returns null when selectedSku matches no key in the stored map.
    return skuDetails[selectedSku]
  }

  fun purchase(activity: Activity?, contentId: String?) {
    if (activity == null) {
      // Without an activity, an error event is published with no result code and the purchase flow
      // does not start.
      publish(BillingEvent.builder().action(Action.ERROR_PURCHASE_SUBSCRIPTION).build())
      return
    }
    billingRepository.launchPurchaseFlow(activity, getSelectedSku(), contentId, object : PurchaseListener {
      override fun onPurchaseError(result: BillingResult, message: String?) {
        publish(BillingEvent.builder().action(Action.ERROR_PURCHASE_SUBSCRIPTION).result(result).errorMessage(message).build())
      }

      override fun onPurchaseSuccess(subscription: Subscription, purchase: Purchase, product: Product) {
        publish(BillingEvent.builder().action(Action.DID_PURCHASE_SUBSCRIPTION).subscription(subscription)
          .purchase(purchase).product(product).skuDetails(getSelectedSku()).build())
      }

      override fun onComplete() {
        // The fragment shows its progress dialog when it receives ON_VALIDATE.
        publish(BillingEvent.builder().action(Action.ON_VALIDATE).build())
      }
    })
  }

  fun selectSku(sku: String) {
    // Empty strings are ignored, so the earlier selection is kept.
    if (sku.isNotEmpty()) {
      selectedSku = sku
    }
  }
}
