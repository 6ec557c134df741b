package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * A help topic; its articles are loaded by id.
 */
class Topic {

    @SerializedName("Id")
    var id: Long? = null

    @SerializedName("Title")
    var title: String? = null
}
