/*
 * Gson model of a credit pack; each field reads the JSON key named in its annotation, and a
 * missing key leaves the default: 0, false or null.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * A credit pack offered for sale.
 */
class Credit {

    @SerializedName("Id")
    var id: Int = 0

    @SerializedName("Type")
    var type: Long? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("Details")
    var details: String? = null

    @SerializedName("Price")
    var price: Float? = null

    @SerializedName("ProductId")
    var productId: String? = null

    @SerializedName("IsPopular")
    var isPopular: Boolean = false

    @SerializedName("Image")
    var image: Image? = null
}
