/*
 * Image reference stored in Realm and read by Gson; the Id is the primary key.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Image : RealmObject() {

    @SerializedName("Url")
    var url: String? = null

    @SerializedName("Id")
    @PrimaryKey
    var id: Int = 0

}
