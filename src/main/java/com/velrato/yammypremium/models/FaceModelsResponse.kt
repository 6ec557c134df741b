/*
 * Response envelope: Gson fills data, a "status" flag, and serverTime.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class FaceModelsResponse {

    @SerializedName("data")
    var data: FaceData? = null

    @SerializedName("status")
    var isStatus = false

    @SerializedName("serverTime")
    var serverTime: Long? = null
}
