/*
 * Stores a dictionary entry with only an id and a title, filled by Gson from Id and Title and
 * persisted by Realm with id as its primary key.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Trait : RealmObject(), Titleable {

    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    override fun getId(): Long {
        return id
    }

    override fun setId(id: Long)
    {
        this.id = id
    }

    override fun getTitle(): String? {
        return title
    }

    override fun setTitle(title: String?) {
        this.title = title
    }

}
