/*
 * Realm entry parsed by Gson into public properties rather than Titleable accessors.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.Image

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PrivatePreference : RealmObject() {

    @PrimaryKey
    @SerializedName("Id")
    var id: Long = 0

    @SerializedName("Title")
    var title: String? = null

    /**
     * Reads the JSON key Icon into the property named image.
     */
    @SerializedName("Icon")
    var image: Image? = null
}
