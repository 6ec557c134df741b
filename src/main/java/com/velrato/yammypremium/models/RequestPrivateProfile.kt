/*
 * Error-style response read by Gson. All five fields are nullable and default to null when their
 * key is absent.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

data class RequestPrivateProfile(
	@SerializedName("userInfo")
	val userInfo: Any? = null,

	@SerializedName("stack")
	val stack: String? = null,

	@SerializedName("code")
	val code: Int? = null,

	@SerializedName("localized")
	val localized: String? = null,

	@SerializedName("message")
	val message: String? = null
){
	override fun toString(): String {
		return "RequestPrivateProfile(userInfo=$userInfo, stack=$stack, code=$code, localized=$localized, message=$message)"
	}
}
