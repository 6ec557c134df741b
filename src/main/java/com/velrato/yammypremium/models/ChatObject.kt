/*
 * Holds the typed payload of a chat message as Gson maps it from JSON; type takes one of the
 * companion's string constants, and the location fields stay at zero unless set.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

open class ChatObject(
        type: String?,
        text: String? = null,
        url: String? = null,
        title: String? = null,
        eventTitle: String? = null
) {
    @SerializedName("Type")
    var type: String? = type

    @SerializedName("Text")
    var text: String? = text

    @SerializedName("Url")
    var url: String? = url

    @SerializedName("Title")
    var title: String? = title

    @SerializedName("EventTitle")
    var eventTitle: String? = eventTitle

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    @SerializedName("map1")
    var map: Int = 0

    /**
     * Chat.isGift compares type against TYPE_GIFT with exact, case-sensitive equality.
     */
    companion object {
        const val TYPE_TEXT = "Text"
        const val TYPE_PHOTO = "Photo"
        const val TYPE_MAP = "Map"
        const val TYPE_GIFT = "Gift"
        const val TYPE_STICKER = "Sticker"
        const val TYPE_AUDIO = "Audio"
        const val TYPE_SERVICE = "Service"
        const val TYPE_COINS = "Coins"
    }
}
