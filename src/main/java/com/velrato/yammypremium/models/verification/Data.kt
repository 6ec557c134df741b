/*
 * Holds the verification payload parsed by Gson; any missing key leaves its field null.
 */
package com.velrato.yammypremium.models.verification

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("Title")
    val title: String? = null,
    @SerializedName("Id")
    val id: Int? = null,
    @SerializedName("Image")
    val image: Image? = null
)
