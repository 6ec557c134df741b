/*
 * Stores a live-with dictionary entry as a Realm row, with Gson mapping JSON Id and Title onto
 * private fields reached through Titleable.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LiveWith : RealmObject(), Titleable {

    /**
     * Primary key, defaulting to 0 if Id is missing.
     */
    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    override fun getId(): Long {
        return id
    }

    override fun setId(id: Long) {
        this.id = id
    }

    override fun getTitle(): String? {
        return title
    }

    override fun setTitle(title: String?) {
        this.title = title
    }

}
