package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.dictionary.PrivatePreference

/**
 * Match model
 */
data class Match(

    @SerializedName("Id")
    var id: Long? = null,
    @SerializedName("FromUserId")
    var fromUserId: Long? = null,
    @SerializedName("ToUserId")
    var toUserId: Long? = null,
    @SerializedName("Status")
    var status: Long? = null,
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("SubTitle")
    var subTitle: String? = null,
    @SerializedName("FromUser")
    var fromUser: PublicProfile? = null,
    @SerializedName("ToUser")
    var toUser: PublicProfile? = null,
    @SerializedName("EventDate")
    var eventDate: Long? = null,
    @SerializedName("EventStatusTyped")
    var eventStatusTyped: String? = null,
    @SerializedName("EventTypeTyped")
    var eventTypeTyped: String? = null,
    @SerializedName("EventType")
    var eventType: Long? = null,
    @SerializedName("PrivatePreferences")
    var privatePreferences: List<PrivatePreference>? = null,
    @SerializedName("code")
    var code: Int? = null,
    @SerializedName("localized")
    var localized: String? = null
)
