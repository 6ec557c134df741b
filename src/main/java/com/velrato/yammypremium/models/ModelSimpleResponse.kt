/*
 * Holds a server reply whose payload is a single value of type T, mapped by Gson from the
 * SerializedName keys. Keys missing from the JSON keep the initial values, so isStatus and
 * isReviewDialog read false and every other field reads null.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class ModelSimpleResponse<T> {

    @SerializedName("status")
    var isStatus: Boolean = false

    @SerializedName("serverTime")
    var serverTime: Long? = null

    @SerializedName("code")
    var code: Int? = null

    @SerializedName("localized")
    var localized: String? = null

    @SerializedName("data")
    var data: T? = null

    @SerializedName("isReviewDialog")
    var isReviewDialog = false

    /** Set on replies that carry the media of a notification. */
    @SerializedName("RawMediaUrl")
    var RawMediaUrl: String? = null

    @SerializedName("MatchApiObject")
    var MatchApiObject: MatchApiObjectResponse? = null

    // The call forms other files use for the properties above.
    @JvmName("isStatusValue") fun isStatus() = isStatus
    /**
     * Each JvmName gives these functions JVM names apart from the property accessors, such as
     * getCode for code, which would otherwise clash.
     */
    @JvmName("codeValue") fun getCode() = code
    @JvmName("dataValue") fun getData() = data
    @JvmName("localizedValue") fun getLocalized() = localized


    override fun toString(): String {
        return "ModelSimpleResponse(isStatus=$isStatus, serverTime=$serverTime, code=$code, data=$data, localized=$localized, isReviewDialog=$isReviewDialog)"
    }
}
