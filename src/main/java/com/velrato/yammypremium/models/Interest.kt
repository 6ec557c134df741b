/*
 * Realm-stored interest group: the Group string is its primary key, and Items holds the group's
 * InterestItem entries as a RealmList.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.dictionary.InterestItem

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Interest : RealmObject() {
    @PrimaryKey
    @SerializedName("Group")
    var group: String? = null

    @SerializedName("Items")
    var items: RealmList<InterestItem>? = null

}
