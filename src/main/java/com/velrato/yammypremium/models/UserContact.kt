package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * An entry of my contact list: the contact's profile and my note about them.
 */
class UserContact {

    @SerializedName("Id")
    var id: Long = 0

    @SerializedName("ContactUserId")
    var contactUserId: Long = 0

    @SerializedName("Note")
    var note: String? = null

    @SerializedName("ContactUser")
    var contactUser: PublicProfile? = null
}
