package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * The data of a sign-in or registration reply: the session token on success, or the error code
 * and its localized text on failure.
 */
class LoginResponse {

    @SerializedName("AccessToken")
    var accessToken: String? = null

    @SerializedName("code")
    var code: Int? = null

    @SerializedName("localized")
    var localized: String? = null
}
