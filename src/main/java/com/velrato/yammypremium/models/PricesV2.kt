/*
 * Maps a price table keyed by dotted product identifiers onto named properties through Gson. Each
 * dotted key is matched as one literal JSON name, not as a nested path. Every price stays a raw
 * string and is null when its key is missing. Unlike Prices, this class is not a Realm object.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

open class PricesV2 {


    @SerializedName("com.yammydating.services.yamax.weekly")
    var yamaxWeekly: String? = null


    /**
     * The "discount" key fills yamaxMonth, so the property name does not match the key.
     */
    @SerializedName("com.yammydating.services.yamax.discount")
    var yamaxMonth: String? = null


    @SerializedName("com.yammydating.services.yamax.trial")
    var yamaxTrial: String? = null


    @SerializedName("com.yammydating.services.translator.discount")
    var TranslatorDiscount: String? = null

    @SerializedName("com.yammydating.coins.affordable")
    var Affordable: String? = null

    @SerializedName("com.yammydating.coins.profit")
    var CoinsProfit: String? = null


    @SerializedName("com.yammydating.coins.simple")
    var CoinsSimple: String? = null


    //Prices for invisibility tool
    @SerializedName("invisibility")
    var Invisibility: String? = null

}
