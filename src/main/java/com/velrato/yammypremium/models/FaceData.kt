/*
 * Gson payload of profiles, an ad type and a match. Private setters mean only reflection-based
 * deserialization or this class fills them.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class FaceData {
    @SerializedName("Profiles")
    var dataProfile: List<PublicProfile>? = null
        private set

    @SerializedName("Ad")
    var adType: AdType? = null
        private set

    @SerializedName("Match")
    var match: Match? = null
        private set
}
