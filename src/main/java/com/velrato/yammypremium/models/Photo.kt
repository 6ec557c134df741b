/*
 * Holds one photo entry; when Gson finds no matching key, id defaults to 0 and url to null.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

data class Photo(
    @SerializedName("Id")
    var id: Int = 0,

    @SerializedName("Url")
    var url: String? = null
)
