/*
 * Gives, when invoked, the fixed text for a failed inbox message update.
 */
package com.salesforce.marketingcloud.storage.db

object InboxContentValuesFailureMessage : () -> String {
    override fun invoke(): String {
        return "Unable to create ContentValues for InboxMessage.  Update failed"
    }
}
