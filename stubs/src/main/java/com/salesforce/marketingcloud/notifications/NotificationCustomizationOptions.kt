// Stands in for com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions (the
// Salesforce Marketing Cloud SDK, which no registry serves): how push notifications look.
package com.salesforce.marketingcloud.notifications

class NotificationCustomizationOptions private constructor(val smallIconResId: Int) {

    companion object {
        @JvmStatic
        fun create(smallIconResId: Int) = NotificationCustomizationOptions(smallIconResId)
    }
}
