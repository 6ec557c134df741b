/*
 * Wraps one billing data object with the server's time and a status flag that stays false unless
 * set.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class ModelBillingResponse<T> {
    @SerializedName("data")
    var data: ModelBillingData? = null
    @SerializedName("serverTime")
    var serverTime: Long? = null

    @SerializedName("status")
    var isStatus: Boolean = false
}
