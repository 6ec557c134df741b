package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

/**
 * A reply whose data no caller reads: only the status is kept.
 */
class DataResponse {

    @SerializedName("status")
    var isStatus: Boolean = false
}
