/*
 * Gson model of one sticker: its id, its group's id and its image; missing ids read 0.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class Sticker {

    @SerializedName("Id")
    var id: Long = 0

    @SerializedName("StickerGroupId")
    var stickerGroupId: Long = 0

    @SerializedName("Image")
    var image: Image? = null
}
