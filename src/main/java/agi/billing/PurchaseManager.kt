/*
 * Wraps the RevenueCat Purchases SDK in one shared instance that reports results through
 * BillingListener and ValueCallback. initialize should run before the other calls. It configures
 * the SDK once and starts an asynchronous check that sets the supported flag. purchase checks the
 * in-progress, supported and configured state, then finds the current offering's package whose
 * product SKU matches and buys it. The resulting purchaser info becomes a Subscription through
 * SubscriptionStatusBuilder. SDK errors are mapped to BillingResult values, while failed lookups
 * hand back empty lists or maps instead of errors.
 */
package agi.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import billing.offer.BillingListener
import billing.offer.Subscription
import billing.offer.ValueCallback
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getPurchaserInfoWith
import com.revenuecat.purchases.identifyWith
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchasePackageWith
import com.revenuecat.purchases.interfaces.GetSkusResponseListener
import com.android.billingclient.api.SkuDetails
import java.util.Date

class PurchaseManager(val context: Context?) {

    /**
     * Only the isBillingSupported callback in configurePurchases writes this, so it stays false
     * until that callback runs.
     */
    private var supported = false
    /**
     * Set before configuration is attempted, so it is true even when configurePurchases returns
     * early for an empty key or a null context.
     */
    private var configured = false
    /**
     * Set by purchasePackage and cleared in both of its callbacks; while it is set, purchase
     * refuses a new purchase.
     */
    private var purchaseInProgress = false

    /**
     * With a null context both values fall back to an empty string, and an empty apiKey makes
     * configurePurchases skip SDK setup.
     */
    private val entitlementId: String = context?.getString(R.string.purchases_entitlement_id) ?: ""
    private val apiKey: String = context?.getString(R.string.purchases_api_key) ?: ""

    companion object {

        @Volatile
        private var instance : PurchaseManager? = null

        /**
         * Double-checked locking keeps only the first caller's context; later calls get the same
         * instance and their context argument is ignored.
         */
        @JvmStatic
        fun getInstance(context: Context?) =
                instance ?: synchronized(this) { instance ?: PurchaseManager(context).also { instance = it } }

    }

    /**
     * Collects fields for build; the defaults are inactive, no expiration date and no error
     * message.
     */
    private class SubscriptionStatusBuilder {
        private var active = false
        private var errorMessage: String? = null
        private var expirationDate: Date? = null
        fun setErrorMessage(message: String?) = apply { this.errorMessage = message }
        fun setExpirationDate(date: Date?) = apply { this.expirationDate = date }
        fun setActive(value: Boolean) = apply { this.active = value }

        companion object {

            @Suppress("SameParameterValue")
            fun fromPurchaserInfo(id: String, purchaserInfo: PurchaserInfo): Subscription {
                val info: EntitlementInfo? = purchaserInfo.entitlements[id]
                return SubscriptionStatusBuilder()
                        .setActive(info?.isActive ?: false)
                        .setExpirationDate(info?.expirationDate)
                        .build()
            }
        }

        fun build(): Subscription {
            val subscription = Subscription(
                    active,
                    expirationDate
            )
            subscription.markAcknowledged(errorMessage)
            return subscription
        }
    }

    /**
     * The checks run in a fixed order, so a purchase already in progress is reported as
     * PURCHASE_IN_PROGRESS even when billing is unsupported. A null activity or an unconfigured
     * manager gives ERROR, and all of these early errors carry an empty message.
     */
    fun purchase(activity: Activity?, sku: String?, listener: BillingListener) {

        if (purchaseInProgress) {
            listener.onError(BillingResult.PURCHASE_IN_PROGRESS, "")
            return
        }

        if (!supported) {
            listener.onError(BillingResult.BILLING_UNAVAILABLE, "")
            return
        }

        if (activity == null || !configured) {
            listener.onError(BillingResult.ERROR, "")
            return
        }

        getPackageBySku(sku, object : ValueCallback<Package?> {
            override fun accept(t: Package?) {
                // Null means no package in the current offering has this product SKU, which also
                // happens when offerings failed to load.
                if (t == null) {
                    listener.onError(BillingResult.ITEM_UNAVAILABLE, "")
                } else {
                    purchasePackage(activity, t, listener)
                }
            }

        })

    }

    fun addUserId(userId: String) {
        // A saved session is loaded before the splash sets the SDK up, so it is set up here first
        // (once, as configured guards it).
        initialize(null)
        Purchases.sharedInstance.identifyWith(userId,
                { error -> Log.w("PurchaseManager", "Could not update configuration.") },
                { })
    }

    fun isSupported() : Boolean {
        return supported
    }

    fun isConfigured() : Boolean {
        return configured
    }

    /**
     * On failure the Subscription is inactive and carries the SDK error message; on success the
     * entitlement named by entitlementId decides whether it is active and when it expires.
     */
    fun loadSubscription(callback: ValueCallback<Subscription>) {
        val builder = SubscriptionStatusBuilder()

        Purchases.sharedInstance.getPurchaserInfoWith({ error ->
            builder.setActive(false)
            builder.setErrorMessage(error.message)
            callback.accept(builder.build())
        })
        { purchaserInfo -> callback.accept(SubscriptionStatusBuilder.fromPurchaserInfo(entitlementId, purchaserInfo)) }
    }

    /**
     * Details are keyed by their SKU, so a later entry with the same SKU replaces an earlier one;
     * an SDK error yields an empty map rather than an error.
     */
    fun getProductsBySku(skus: List<String>, callback: ValueCallback<Map<String, SkuDetails>>) {
        Purchases.sharedInstance.getSubscriptionSkus(skus, object: GetSkusResponseListener {
            override fun onReceived(skus: List<SkuDetails>) {
                val map = mutableMapOf<String, SkuDetails>()
                for (sku: SkuDetails in skus) {
                    map[sku.sku] = sku
                }
                callback.accept(map.toMap())
            }

            override fun onError(error: PurchasesError) {
                callback.accept(mapOf())
            }

        })
    }

    /**
     * Gives the same map shape as getProductsBySku but built from the current offering's packages,
     * so it is empty when offerings fail or there is no current offering.
     */
    fun getPackagesBySku(callback: ValueCallback<Map<String, SkuDetails>>) {
        val map = mutableMapOf<String, SkuDetails>()
        getAvailablePackages(object: ValueCallback<List<Package>> {
            override fun accept(t: List<Package>) {
                for (packageItem in t) {
                    map[packageItem.product.sku] = packageItem.product
                }
                callback.accept(map.toMap())
            }

        })
    }

    private fun getPackageBySku(sku: String?, callback: ValueCallback<Package?>) {
        getAvailablePackages(object: ValueCallback<List<Package>> {
            override fun accept(t: List<Package>) {
                var match: Package? = null
                // The loop does not stop at the first hit, so if two packages share a SKU the last
                // one wins.
                for (pack in t) {
                    if (pack.product.sku == sku) {
                        match = pack
                    }
                }
                callback.accept(match)
            }
        })
    }

    /**
     * For example, PurchaseCancelledError gives USER_CANCELED, and a NetworkError whose underlying
     * message contains the name ITEM_ALREADY_OWNED gives ITEM_ALREADY_OWNED. Any other
     * NetworkError gives BILLING_UNAVAILABLE, and any code not listed gives ERROR.
     */
    private fun resultForError(e: PurchasesError) : BillingResult {
        when (e.code) {
            PurchasesErrorCode.PurchaseCancelledError ->
                return BillingResult.USER_CANCELED
            PurchasesErrorCode.OperationAlreadyInProgressError ->
                return BillingResult.PURCHASE_IN_PROGRESS
            PurchasesErrorCode.ProductAlreadyPurchasedError ->
                return BillingResult.ITEM_ALREADY_OWNED
            PurchasesErrorCode.StoreProblemError,
            PurchasesErrorCode.IneligibleError,
            PurchasesErrorCode.PurchaseNotAllowedError ->
                return BillingResult.BILLING_UNAVAILABLE
            PurchasesErrorCode.PurchaseInvalidError,
            PurchasesErrorCode.ProductNotAvailableForPurchaseError ->
                return BillingResult.ITEM_UNAVAILABLE
            PurchasesErrorCode.InvalidAppUserIdError,
            PurchasesErrorCode.InvalidCredentialsError,
            PurchasesErrorCode.InsufficientPermissionsError,
            PurchasesErrorCode.InvalidSubscriberAttributesError,
            PurchasesErrorCode.ReceiptAlreadyInUseError ->
                return BillingResult.USER_ERROR
            PurchasesErrorCode.NetworkError,
            PurchasesErrorCode.UnknownBackendError,
            PurchasesErrorCode.UnexpectedBackendResponseError,
            PurchasesErrorCode.UnknownError -> {
                // The underlying message may still reveal an already owned item
                return if (e.underlyingErrorMessage?.contains(BillingResult.ITEM_ALREADY_OWNED.name) == true)
                    BillingResult.ITEM_ALREADY_OWNED
                else
                    BillingResult.BILLING_UNAVAILABLE
            }
            else ->
                return BillingResult.ERROR
        }
    }

    /**
     * Failures are logged and turned into an empty list, so callers cannot tell a failed load from
     * an offering with no packages.
     */
    private fun getAvailablePackages(callback: ValueCallback<List<Package>>) {
        Purchases.sharedInstance.getOfferingsWith(
                {
                    error ->  Log.e("PurchaseManager", error.message)
                    callback.accept(listOf())
                }
        ) { offerings -> callback.accept(offerings.current?.availablePackages ?: listOf()) }
    }

    private fun purchasePackage(activity: Activity, pkg: Package, listener: BillingListener) {
        // The flag must be cleared in both callbacks below; otherwise every later purchase call
        // would be refused as already in progress.
        purchaseInProgress = true
        Purchases.sharedInstance.purchasePackageWith(activity, pkg, {
            error, userCancelled ->
                purchaseInProgress = false
                val result = resultForError(error)
                listener.onError(result, error.message)
            }) { purchase, purchaserInfo ->
                purchaseInProgress = false
                listener.onSubscriptionChanged(
                        SubscriptionStatusBuilder.fromPurchaserInfo(entitlementId, purchaserInfo),
                        purchase
                )

            }
    }

    /**
     * The callback gets supported as it is at that moment, which can still be false right after
     * the first call, because configurePurchases only starts the asynchronous support check.
     */
    fun initialize(callback: ValueCallback<Boolean>?) {
        if (!configured) {
            configured = true
            // configured is set before this call, so later calls never configure again, even if
            // this one returned early.
            configurePurchases()
            callback?.accept(supported)
        } else {
            callback?.accept(supported)
        }
    }

    private fun configurePurchases() {
        // Returning here leaves the SDK unconfigured and supported false.
        if (apiKey.isEmpty()) {
            return
        }
        if (context == null) {
            return
        }
        // The debug flag comes from a boolean resource and is set before configure.
        Purchases.debugLogsEnabled = context.resources.getBoolean(R.bool.purchases_debugging_enabled)
        Purchases.configure(context, apiKey)
        // The result arrives asynchronously and is the only place supported is updated.
        Purchases.isBillingSupported(context, { isSupported ->
            supported = isSupported
        })

    }
}
