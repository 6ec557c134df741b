/*
 * Gson target pairing a Long group key with its list of ActivityLineObject items.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class ActivityLineGroup() {
    @SerializedName("Group")
    var group: Long? = null
    @SerializedName("Items")
    var items: MutableList<ActivityLineObject>? = null
}
