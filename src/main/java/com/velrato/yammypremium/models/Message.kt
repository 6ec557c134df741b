package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * Message model class. to and text (transient, so Gson neither reads nor writes them) carry a
 * text to send from the chat room.
 */
class Message(@Transient val to: Long = 0, @Transient val text: String = "") {
    /**
     * Stays false when the "message" key is absent from the response.
     */
    @SerializedName("message")
    var message = false
}
