/*
 * Gift model shared by Gson parsing and Realm storage; the class is open because Realm requires
 * its model classes to be subclassable.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Gift : RealmObject() {

    /**
     * Nullable with default 0f, so an absent Price stays 0f while an explicit JSON null sets it to
     * null.
     */
    @SerializedName("Price")
    var price: Float? = 0f

    @SerializedName("PriceFormatted")
    var priceFormatted: String? = null

    @SerializedName("Type")
    var type: Long = 0

    /**
     * Realm primary key, so each stored gift needs a unique id.
     */
    @SerializedName("Id")
    @PrimaryKey
    var id: Int = 0

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("GiftType")
    var giftType: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Image")
    var image: com.velrato.yammypremium.models.Image? = null


}
