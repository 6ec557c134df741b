/*
 * Gson model of a like event. It records the ids of sender and receiver, whether the like is
 * super, and its status and date. It also carries the sender's public profile. The event keys
 * EventTypeTyped, EventStatusTyped, EventDate, Title and SubTitle are the same ones Chat_Old uses.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class Like {
    @SerializedName("Id")
    var id: Long? = null

    /**
     * Stays false when the JSON has no IsSuper key.
     */
    @SerializedName("IsSuper")
    var isSuper: Boolean = false

    @SerializedName("Status")
    var status: Long? = null

    @SerializedName("EventTypeTyped")
    var eventTypeTyped: String? = null

    @SerializedName("EventStatusTyped")
    var eventStatusTyped: String? = null

    @SerializedName("EventDate")
    var eventDate: Long? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("SubTitle")
    var subTitle: String? = null

    @SerializedName("FromUserId")
    var fromUserId: Long? = null

    @SerializedName("ToUserId")
    var toUserId: Long? = null

    @SerializedName("FromUser")
    var fromUser: PublicProfile? = null
}
