package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * Message model class
 */
class Message {
    /**
     * Stays false when the "message" key is absent from the response.
     */
    @SerializedName("message")
    var message = false
}
