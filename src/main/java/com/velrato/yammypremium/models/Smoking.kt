/*
 * Stores one smoking option as a Realm object keyed by id and filled from the JSON keys "Id" and
 * "Title". Its fields are private and reachable only through the Titleable getters and setters.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.dictionary.Titleable

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm needs the class open so it can subclass it.
 */
open class Smoking : RealmObject(), Titleable {

    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    override fun getId(): Long {
        return id
    }
    public override fun setId(id: Long) {
        this.id = id
    }

    override fun getTitle(): String? {
        return title
    }
    override fun setTitle(title: String?) {
        this.title = title
    }
}
