package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * A help article: a question and its answer.
 */
class Article {

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Content")
    var content: String? = null
}
