// Stands in for the push module of the Salesforce Marketing Cloud SDK (PushModuleInterface,
// PushModuleReadyListener, its PushMessageManager and RegistrationManager; no registry serves the
// SDK): the module holds its configuration and the device's registration, whose tags change when an
// edit is committed. No push service runs here, so there is no push token.
package com.salesforce.marketingcloud.sfmcsdk.modules.push

import com.salesforce.marketingcloud.MarketingCloudConfig

class PushModuleInterface internal constructor(val config: MarketingCloudConfig) {
    val pushMessageManager = PushMessageManager()
    val registrationManager = RegistrationManager()
}

fun interface PushModuleReadyListener {
    fun ready(pmi: PushModuleInterface)
}

class PushMessageManager internal constructor() {
    /** The token a push service gives the device; there is none here. */
    val pushToken: String? = null
}

class RegistrationManager internal constructor() {
    /**
     * Nothing here reads these tags back or removes any, whereas the SDK's RegistrationManager
     * also offers getTags and its editor removeTags.
     */
    private val tags = LinkedHashSet<String>()

    fun edit() = Editor()

    /** Changes staged on an editor apply to the registration only on commit. */
    inner class Editor internal constructor() {
        private val added = ArrayList<String>()

        fun addTags(vararg tags: String) = apply { added.addAll(tags) }

        fun commit(): Boolean {
            synchronized(tags) { tags.addAll(added) }
            return true
        }
    }
}
