/*
 * Holds billing fields read from snake_case keys: an order id, an end time kept as text, and a
 * redirect URL.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class ModelBillingData {
    @SerializedName("order_id")
    var orderId: String? = null

    @SerializedName("ends_at")
    var endsAt: String? = null

    @SerializedName("redirect_url")
    var redirectUrl: String? = null
}
