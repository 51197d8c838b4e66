// Stands in for the callback forms of com.revenuecat.purchases.Purchases (the RevenueCat SDK, which
// no registry serves): each answers at once from the stand-in store (see Purchases.kt).
package com.revenuecat.purchases

import android.app.Activity
import com.android.billingclient.api.Purchase

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) {
    // onError is never called here, where the SDK calls it when a request fails.
    onSuccess(offerings())
}

fun Purchases.purchasePackageWith(activity: Activity, packageToPurchase: Package,
                                  onError: (PurchasesError, Boolean) -> Unit,
                                  onSuccess: (Purchase, PurchaserInfo) -> Unit) {
    purchase(activity, packageToPurchase, onError, onSuccess)
}

fun Purchases.getPurchaserInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    onSuccess(purchaserInfo())
}

/** Purchases from now on are made for this app user. */
fun Purchases.identifyWith(appUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    identify(appUserID)
    onSuccess(purchaserInfo())
}
