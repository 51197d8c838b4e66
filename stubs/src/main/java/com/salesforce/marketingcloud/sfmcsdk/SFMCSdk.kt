// Stands in for com.salesforce.marketingcloud.sfmcsdk.SFMCSdk, SFMCSdkModuleConfig,
// SFMCSdkReadyListener and InitializationStatus (the Salesforce Marketing Cloud SDK, which no
// registry serves): configure() sets the SDK up with its push module and completes at once, then
// hands the SDK to the listeners that asked for it; later requests get it straight away.
package com.salesforce.marketingcloud.sfmcsdk

import android.content.Context
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener

class SFMCSdk private constructor(private val pushModule: PushModuleInterface?) {

    /** Hands the push module to the listener, if the configuration had one. */
    fun mp(listener: PushModuleReadyListener) {
        pushModule?.let { listener.ready(it) }
    }

    companion object {
        private var instance: SFMCSdk? = null
        private val waiting = ArrayList<SFMCSdkReadyListener>()

        @JvmStatic
        fun configure(context: Context, config: SFMCSdkModuleConfig, listener: ((InitializationStatus) -> Unit)? = null) {
            val sdk = SFMCSdk(config.pushModuleConfig?.let { PushModuleInterface(it) })
            val ready: List<SFMCSdkReadyListener>
            synchronized(this) {
                instance = sdk
                ready = ArrayList(waiting)
                waiting.clear()
            }
            // Here setup always reports SUCCESS and ends before configure returns, so every
            // listener runs on the calling thread; the SDK sets up its modules in the background
            // and can report FAILURE.
            listener?.invoke(InitializationStatus(InitializationStatus.Status.SUCCESS))
            ready.forEach { it.ready(sdk) }
        }

        @JvmStatic
        fun requestSdk(listener: SFMCSdkReadyListener) {
            val sdk = synchronized(this) {
                if (instance == null) {
                    waiting.add(listener)
                }
                instance
            }
            sdk?.let { listener.ready(it) }
        }
    }
}

fun interface SFMCSdkReadyListener {
    fun ready(sdk: SFMCSdk)
}

class SFMCSdkModuleConfig private constructor(val pushModuleConfig: MarketingCloudConfig?) {

    class Builder {
        var pushModuleConfig: MarketingCloudConfig? = null

        fun build() = SFMCSdkModuleConfig(pushModuleConfig)
    }
}

class InitializationStatus(val status: Status) {
    enum class Status { SUCCESS, FAILURE }
}
