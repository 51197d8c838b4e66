package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * The result of a login.
 */
data class LoginResult @JvmOverloads constructor(
		/**
		 * The new access token.
		 */
		val accessToken: AccessToken,

		/**
		 * The new authentication token; may be null.
		 */
		val authenticationToken: AuthenticationToken? = null,

		/**
		 * The set of recently granted permissions.
		 */
		val recentlyGrantedPermissions: Set<String>,

		/**
		 * The set of recently denied permissions.
		 */
		val recentlyDeniedPermissions: Set<String>
)
