/*
 * Holds four badge counts that Gson fills from JSON; each starts at zero, though a JSON null can
 * override it.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class ActivityLineBadges() {

    @SerializedName("Chats")
    var chats: Int? = 0

    @SerializedName("Total")
    var total: Int? = 0

    @SerializedName("All")
    var all: Int? = 0

    @SerializedName("Matches")
    var matches: Int? = 0
}
