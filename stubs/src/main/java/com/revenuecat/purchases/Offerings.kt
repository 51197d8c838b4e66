// Stands in for com.revenuecat.purchases.Offerings, Offering and Package (the RevenueCat SDK, which
// no registry serves): what the store offers now, as packages of Play products.
package com.revenuecat.purchases

import com.android.billingclient.api.SkuDetails

class Offerings(val current: Offering?)

class Offering(val availablePackages: List<Package>)

class Package(val product: SkuDetails)
