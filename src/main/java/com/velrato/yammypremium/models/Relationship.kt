/*
 * Record with an id and a title, stored in Realm and read from JSON by Gson. Callers reach both
 * fields through the Titleable getters and setters.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.dictionary.Titleable

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Relationship : RealmObject(), Titleable {
    /**
     * Realm primary key, so it must be unique among stored Relationship records.
     */
    @SerializedName("Id")
    @PrimaryKey
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    override fun getId() = id
    override fun setId(id: Long) { this.id = id }
    override fun getTitle() = title
    override fun setTitle(title: String?) { this.title = title }
}
