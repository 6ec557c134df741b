/*
 * Country entry read by Gson: JSON "name" fills country and "code" fills phone.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CountryPhone(
    @Expose
    @SerializedName("name")
    val country: String,

    @Expose
    @SerializedName("code")
    val phone: String
)
