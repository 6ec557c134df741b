/*
 * Stores three price strings as a Realm object so they can be persisted; the class is open because
 * Realm requires its model classes to be subclassable.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Prices : RealmObject() {

    @SerializedName("YaMaxLong")
    var YaMaxLong: String? = null

    @SerializedName("YaMaxShort")
    var YaMaxShort: String? = null

    @SerializedName("YaMaxOld")
    var YaMaxOld: String? = null

}
