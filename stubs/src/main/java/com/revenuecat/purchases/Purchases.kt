// Stands in for com.revenuecat.purchases.Purchases (the RevenueCat SDK, which no registry serves): a
// billing stand-in over a small store of subscriptions (stubs/billing/store.json). It answers
// unpaid: no entitlement is active, and a purchase the user starts ends cancelled. Only a test's
// own call to setPaid makes the account paid; nothing in the app, a setting or the start does.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.interfaces.GetSkusResponseListener
import org.json.JSONObject
import java.util.UUID

class Purchases private constructor(private val context: Context) {

    /** The store's products by SKU, each as Play describes it, and the SKUs of the current offering. */
    private val products = LinkedHashMap<String, SkuDetails>()
    private val currentOffering = ArrayList<String>()
    /**
     * A new random id each time an instance is built, where the SDK stores the anonymous id and
     * reuses it on the next configure.
     */
    private var appUserID = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")

    init {
        val text = Purchases::class.java.getResourceAsStream("/stubs/billing/store.json")!!
                .use { it.readBytes().toString(Charsets.UTF_8) }
        val store = JSONObject(text)
        val list = store.getJSONArray("products")
        for (i in 0 until list.length()) {
            val product = list.getJSONObject(i)
            product.put("skuDetailsToken", UUID.randomUUID().toString())
            products[product.getString("productId")] = SkuDetails(product.toString())
        }
        val offering = store.getJSONArray("current_offering")
        for (i in 0 until offering.length()) {
            currentOffering.add(offering.getString(i))
        }
    }

    /** The subscriptions among the given SKUs that the store sells; unknown SKUs are left out. */
    fun getSubscriptionSkus(skus: List<String>, listener: GetSkusResponseListener) {
        // Answers at once from the store file, where the SDK asks Google Play for the SKUs.
        listener.onReceived(skus.mapNotNull { products[it] }.filter { it.type == "subs" })
    }

    internal fun identify(newAppUserID: String) {
        log("identify $newAppUserID")
        appUserID = newAppUserID
    }

    internal fun purchaserInfo(): PurchaserInfo {
        val entitlement = paidEntitlement
        return PurchaserInfo(if (entitlement == null) emptyMap()
                else mapOf(entitlement to EntitlementInfo(true, null)))
    }

    internal fun offerings(): Offerings =
            Offerings(Offering(currentOffering.mapNotNull { products[it] }.map { Package(it) }))

    /** The user cancels unless a test has set the account paid; then the store records a purchase. */
    internal fun purchase(activity: Activity, pkg: Package, onError: (PurchasesError, Boolean) -> Unit,
                          onSuccess: (Purchase, PurchaserInfo) -> Unit) {
        log("purchase ${pkg.product.sku} in ${activity.localClassName}")
        if (paidEntitlement == null) {
            onError(PurchasesError(PurchasesErrorCode.PurchaseCancelledError, "The user cancelled."), true)
            return
        }
        val json = JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", context.packageName)
                .put("productId", pkg.product.sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("obfuscatedAccountId", appUserID)
                .put("autoRenewing", true)
                .put("acknowledged", false)
        onSuccess(Purchase(json.toString(), ""), purchaserInfo())
    }

    companion object {

        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        var debugLogsEnabled = false

        /** The entitlement the account has paid for; null (unpaid) unless a test sets it. */
        private var paidEntitlement: String? = null

        @JvmStatic
        fun configure(context: Context, apiKey: String): Purchases {
            // apiKey is ignored, where the SDK sends it to the RevenueCat backend with each
            // request.
            sharedInstance = Purchases(context.applicationContext)
            log("configured")
            return sharedInstance
        }

        /** The stand-in store is always there. */
        @JvmStatic
        fun isBillingSupported(context: Context, callback: (Boolean) -> Unit) {
            callback(true)
        }

        /**
         * For tests only (nothing in the app calls it): with an entitlement id the account has paid
         * for it, so it is active and purchases complete; with null the account is unpaid again.
         */
        @JvmStatic
        fun setPaid(entitlementId: String?) {
            paidEntitlement = entitlementId
        }

        private fun log(message: String) {
            if (debugLogsEnabled) {
                Log.d("Purchases", message)
            }
        }
    }
}
