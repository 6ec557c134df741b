/*
 * Uses the same reply envelope as ModelSimpleResponse but carries a list payload; data stays null,
 * not empty, when the key is absent.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class ModelsResponse<T> {

    @SerializedName("status")
    var isStatus: Boolean = false

    @SerializedName("serverTime")
    var serverTime: Long? = null

    @SerializedName("data")
    var data: List<T>? = null

}
