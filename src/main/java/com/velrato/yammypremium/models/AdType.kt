/*
 * Gson target for a single integer Type, zero when the JSON lacks it.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class AdType() {

    @SerializedName("Type")
    val type = 0
}
