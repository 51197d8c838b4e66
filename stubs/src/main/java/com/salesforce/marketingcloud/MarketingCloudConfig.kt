// Stands in for com.salesforce.marketingcloud.MarketingCloudConfig (the Salesforce Marketing Cloud
// SDK, which no registry serves): the push module's settings, as the app builds them.
package com.salesforce.marketingcloud

import android.content.Context
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions

class MarketingCloudConfig private constructor(
        val applicationId: String?,
        val accessToken: String?,
        val senderId: String?,
        val marketingCloudServerUrl: String?,
        val mid: String?,
        val notificationCustomizationOptions: NotificationCustomizationOptions?) {

    class Builder internal constructor() {
        private var applicationId: String? = null
        private var accessToken: String? = null
        private var senderId: String? = null
        private var marketingCloudServerUrl: String? = null
        private var mid: String? = null
        private var notificationCustomizationOptions: NotificationCustomizationOptions? = null

        fun setApplicationId(applicationId: String) = apply { this.applicationId = applicationId }
        fun setAccessToken(accessToken: String) = apply { this.accessToken = accessToken }
        fun setSenderId(senderId: String) = apply { this.senderId = senderId }
        fun setMarketingCloudServerUrl(url: String) = apply { this.marketingCloudServerUrl = url }
        fun setMid(mid: String) = apply { this.mid = mid }
        fun setNotificationCustomizationOptions(options: NotificationCustomizationOptions) =
                apply { this.notificationCustomizationOptions = options }

        /**
         * This stub ignores the context and checks nothing, so a config without an application id
         * or access token still builds; the SDK's build fails when required values like these are
         * missing.
         */
        fun build(context: Context) = MarketingCloudConfig(applicationId, accessToken, senderId,
                marketingCloudServerUrl, mid, notificationCustomizationOptions)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
