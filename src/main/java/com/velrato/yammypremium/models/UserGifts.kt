/*
 * Describes one gift a user received: the gift, its display texts, and the sender as both an id
 * and a public profile. Each field stays null when its key is absent.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class UserGifts {

    @SerializedName("Gift")
    var gift: Gift?=null

    @SerializedName("Title")
    var title: String?=null

    @SerializedName("FromUserId")
    var fromUserId: Long? = null

    @SerializedName("FromUser")
    var fromUser: PublicProfile? = null

    @SerializedName("EventDate")
    var eventDate: Long?= null

    @SerializedName("SubTitle")
    var subTitle: String?=null
}
