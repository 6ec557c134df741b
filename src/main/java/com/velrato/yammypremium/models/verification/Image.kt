/*
 * Gson target for an image's Id and Url; absent keys stay null.
 */
package com.velrato.yammypremium.models.verification

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("Id")
    val id: Int? = null,
    @SerializedName("Url")
    val url: String? = null
)
