/*
 * Top-level verification reply parsed by Gson, wrapping Data with server time fields and a status
 * flag; any missing key stays null.
 */
package com.velrato.yammypremium.models.verification

import com.google.gson.annotations.SerializedName

data class VerificationResponse(
    @SerializedName("data")
    val `data`: Data? = null,
    @SerializedName("serverTime")
    val serverTime: Int? = null,
    @SerializedName("serverTimeDebug")
    val serverTimeDebug: String? = null,
    @SerializedName("status")
    val status: Boolean? = null
)
