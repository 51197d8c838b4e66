// Stands in for com.revenuecat.purchases.interfaces.GetSkusResponseListener (the RevenueCat SDK,
// which no registry serves): receives the Play products found for some SKUs.
package com.revenuecat.purchases.interfaces

import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.PurchasesError

interface GetSkusResponseListener {
    fun onReceived(skus: List<@JvmSuppressWildcards SkuDetails>)
    fun onError(error: PurchasesError)
}
