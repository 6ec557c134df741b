/*
 * Service record stored in Realm and read from JSON by Gson. It carries plain and localized
 * titles, descriptions and details, a numeric and a formatted price, status flags, a type, a gift
 * type and an Android product id. The class is open, as Realm model classes require.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Service : RealmObject() {

    /**
     * Realm primary key, separate from serviceId below; the two are not linked here.
     */
    @PrimaryKey
    @SerializedName("Id")
    var id = 0

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("TitleLocalized")
    var titleLocalized: String? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("DescriptionLocalized")
    var descriptionLocalized: String? = null

    /**
     * Nullable, and not tied to priceFormatted, which is read from its own JSON key.
     */
    @SerializedName("Price")
    var price: Long? = null

    @SerializedName("PriceFormatted")
    var priceFormatted: String? = null

    @SerializedName("ServiceId")
    var serviceId: Long = 0

    @SerializedName("IsActive")
    var isActive = false

    /**
     * The JSON key Icon fills this field with a nested Image object.
     */
    @SerializedName("Icon")
    var image: Image? = null

    /**
     * The serialized name must match the incoming JSON key exactly, spelling included, or Gson
     * leaves the value false.
     */
    @SerializedName("IsTiralAvailable")
    var isTiralAvailable = false

    @SerializedName("Details")
    var details: String? = null

    @SerializedName("DetailsLocalized")
    var detailsLocalized: String? = null

    @SerializedName("IsInternal")
    var isInternal = false

    @SerializedName("IsPopular")
    var isPopular = false

    @SerializedName("Autoprolongate")
    var autoprolongate = false

    @SerializedName("Type")
    var type: Long = 0

    @SerializedName("GiftType")
    var giftType: String? = null

    /**
     * Filled from the JSON key ProductIdAndroid.
     */
    @SerializedName("ProductIdAndroid")
    var productId: String? = null

    @SerializedName("SystemCode")
    var systemCode: String? = null

    @SerializedName("Enabled")
    var isEnabled = false

}
