package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * A profile of the activity line's top list.
 */
class ActivityLineTopItem {

    @SerializedName("UserId")
    var userId: Long = 0

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("InfoAbout")
    var infoAbout: String? = null

    @SerializedName("PrimaryPhoto")
    var primaryPhoto: Photo? = null
}
