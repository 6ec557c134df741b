/*
 * Carries the sending profile, its private preferences and a profile status that Gson reads from a
 * match response.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.dictionary.PrivatePreference

/**
 * Match Api Response model class
 */
class MatchApiObjectResponse {

    @SerializedName("FromUser")
    var fromUser: PublicProfile? = null

    @SerializedName("PrivatePreferences")
    var privatePreferences: List<PrivatePreference>? = null

    /**
     * Stays empty when the key is absent, since the object starts from its declared defaults.
     */
    @SerializedName("ProfileStatus")
    var ProfileStatus: String = ""
}
