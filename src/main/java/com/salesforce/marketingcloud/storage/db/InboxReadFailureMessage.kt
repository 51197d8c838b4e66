/*
 * Gives, when invoked, the fixed text for a failed local inbox message read.
 */
package com.salesforce.marketingcloud.storage.db

object InboxReadFailureMessage : () -> String {
    override fun invoke(): String = "Failed to read InboxMessage from our local storage."
}
