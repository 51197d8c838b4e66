/*
 * Gives, when invoked, the fixed text for a failed database region read.
 */
package com.salesforce.marketingcloud.storage.db

object RegionReadFailureMessage : () -> String {
    override fun invoke(): String = "Unable to read region from DB"
}
