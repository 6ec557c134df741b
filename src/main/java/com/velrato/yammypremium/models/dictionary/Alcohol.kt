/*
 * Stores one alcohol dictionary entry as a Realm row, filled by Gson from the JSON keys Id and
 * Title and read through the Titleable accessors.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Alcohol : RealmObject(), Titleable {

    /**
     * Realm primary key; stays 0 when the JSON carries no Id.
     */
    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    override fun getId(): Long = id

    override fun setId(id: Long) {
        this.id = id
    }

    override fun getTitle(): String? = title

    override fun setTitle(title: String?) {
        this.title = title
    }
}
