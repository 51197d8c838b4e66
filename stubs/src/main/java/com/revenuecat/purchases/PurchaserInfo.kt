// Stands in for com.revenuecat.purchases.PurchaserInfo and EntitlementInfo (the RevenueCat SDK,
// which no registry serves): the entitlements of the account, by id.
package com.revenuecat.purchases

import java.util.Date

class PurchaserInfo(val entitlements: Map<String, EntitlementInfo>)

/** An expiration date of null means the entitlement does not expire. */
class EntitlementInfo(val isActive: Boolean, val expirationDate: Date?)
