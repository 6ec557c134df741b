/*
 * Short public profile read from JSON by Gson. The name and photo getters turn nullable fields
 * into non-null strings.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

data class PublicProfileShort(

    @SerializedName("UserId")
    var userId: Long = 0,

    @SerializedName("FirstName")
    var firstName: String? = null,

    @SerializedName("UserName")
    var userName: String? = null,

    @SerializedName("LastName")
    var lastname: String? = null,

    @SerializedName("SexId")
    var sexId: Int = 0,

    @SerializedName("IsOnline")
    var isOnline: Boolean = false,

    @SerializedName("Img")
    var photoUrl: String? = null,

    @SerializedName("IsPassive")
    var isPassive: Boolean = false,

    @SerializedName("IsJannet")
    var isJannet: Boolean = false,

    @SerializedName("NeedBomg")
    var needBomg: Boolean = false
) {
    /**
     * Uses the first name if it is non-null, then the user name, then an empty string; an empty
     * but non-null first name is still returned.
     */
    val name: String
        get() = firstName
            ?: userName
            ?: ""

    /**
     * Calling toString on a null String? gives the text "null", so this never returns null.
     */
    val photo: String
        get() = photoUrl.toString()

    /**
     * Prints only four fields, replacing the data class's generated form that would list all ten.
     */
    override fun toString() =
        "(userId=$userId, firstName=$firstName, " +
                " photoUrl=$photoUrl, " +
                " isPassive=$isPassive)"
}
