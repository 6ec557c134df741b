/*
 * Holds one location record that Gson fills from capitalised JSON keys and Realm stores, one
 * object per id.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Location model stored in Realm.
 */
open class Location : RealmObject() {

    @PrimaryKey
    @SerializedName("Id")
    var id: Long = 0

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("ParentLocationId")
    var parentLocationId: Int = 0

    @SerializedName("Latitude")
    var latitude: Double? = null

    @SerializedName("Longitude")
    var longitude: Double? = null

    override fun toString(): String {
        // A null title gives the text "null", because Kotlin's toString on a nullable value does
        // not throw.
        return title.toString()
    }
}
