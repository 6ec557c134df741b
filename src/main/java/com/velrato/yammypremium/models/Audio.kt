package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * A voice message attached to a chat message.
 */
class Audio {

    @SerializedName("Url")
    var url: String? = null
}
