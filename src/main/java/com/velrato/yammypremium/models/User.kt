/*
 * Maps a user's JSON record with snake_case keys, nesting the photo list and the public and
 * private profiles. Every field except id stays null when its key is absent, and id then stays 0.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

import java.util.Date

class User {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("full_name")
    var fullName: String? = null

    @SerializedName("birthday")
    var birthday: Date? = null

    @SerializedName("gender")
    var gender: String? = null

    @SerializedName("user_photos")
    var photos: List<Photo>? = null

    @SerializedName("public_profile")
    var publicProfile: PublicProfile? = null

    @SerializedName("private_profile")
    var privateProfile: PrivateProfile? = null
}
