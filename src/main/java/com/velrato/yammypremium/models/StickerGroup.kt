/*
 * Gson model of a sticker group: its id and image; a missing id reads 0.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class StickerGroup {

    @SerializedName("Id")
    var id: Long = 0

    @SerializedName("Image")
    var image: Image? = null
}
