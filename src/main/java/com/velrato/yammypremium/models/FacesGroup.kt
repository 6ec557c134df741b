/*
 * Reads the same JSON keys as FaceData, but "Ad" becomes a CustomActionBlock and every field is
 * publicly settable.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

open class FacesGroup {
    @SerializedName("Profiles")
    var profiles: List<PublicProfile>? = null

    @SerializedName("Ad")
    var customActionBlock: CustomActionBlock? = null

    @SerializedName("Match")
    var match: Match? = null

}
