/*
 * Sets up Marketing Cloud push and tags the device once the SDK is ready. initPush builds the
 * module config from string resources and calls SFMCSdk.configure. requestSdk registers the
 * SdkReadyListener singleton, which passes the shared DeviceTagReadyListener to mp when its ready
 * callback fires. That listener's callback logs the push token and commits a fixed tag through the
 * registration manager.
 */
package com.callelin

import android.content.Context
import android.util.Log
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener

class SalesforcePush {

	companion object {

		fun requestSdk() {
			SFMCSdk.requestSdk(SdkReadyListener.instance)
		}

		fun initPush(context: Context) {

			val config = SFMCSdkModuleConfig.Builder(

			).apply {
				pushModuleConfig = MarketingCloudConfig.builder().apply {
					// Every value is read from string resources. A missing resource id makes
					// getString throw Resources.NotFoundException.
					setApplicationId(context.resources.getString(R.string.mc_application_id))
					setAccessToken(context.resources.getString(R.string.mc_access_token))
					setSenderId(context.resources.getString(R.string.fcm_sender_id))
					setMarketingCloudServerUrl(context.resources.getString(R.string.marketing_cloud_url))
					setMid(context.resources.getString(R.string.mid))
					setNotificationCustomizationOptions(NotificationCustomizationOptions
							.create(R.drawable.ic_notification))
				}.build(context)
			}.build()

			// Initialize the SDK by providing the SDKModuleConfig
			SFMCSdk.configure(context, config) { initStatus -> Log.w("PUSH INIT SUCCESS", initStatus.status.toString()) }
		}

	}

	internal class SdkReadyListener private constructor() : SFMCSdkReadyListener {
		override fun ready(smfcsdk: SFMCSdk) {
			smfcsdk.mp(DeviceTagReadyListener.instance)
		}

		companion object {

			/**
			 * The private constructor means this is the only instance.
			 */
			internal val instance = SdkReadyListener()
		}

		internal class DeviceTagReadyListener : PushModuleReadyListener {
			override fun ready(pmi: PushModuleInterface) {
				val pushToken = pmi.pushMessageManager.pushToken
				// A null token is logged as an empty string.
				Log.w("PUSH_TOKEN", pushToken ?: "")
				// Tags added through edit() are staged, and commit() applies them.
				pmi.registrationManager.edit().apply {
					addTags("Acme Test Device")
					commit()
				}
			}

			companion object {

				val instance = DeviceTagReadyListener()
			}
		}
	}


}
