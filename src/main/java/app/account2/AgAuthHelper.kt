/*
 * Tells whether the current user's lowercased provider id contains the ag_auth_client string
 * resource, using "ag" when no context is given.
 */
@file:JvmName("AgAuthHelper")

package app.account2

import agi.app.R
import android.content.Context
import app.client.ApiClient

fun isAgAuthUser(context: Context?, client: ApiClient): Boolean {
    val provider = client.currentUser?.providerId?.toLowerCase() ?: ""
    val ag = context?.resources?.getString(R.string.ag_auth_client) ?: "ag"
    return provider.contains(ag)
}
