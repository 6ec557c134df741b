/*
 * Holds the numeric Type of an "Ad" JSON block; random is unmapped.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class CustomActionBlock {
    @SerializedName("Type")
    var type: Long? = null

    var random = 0
}
