/*
 * Stores one dictionary entry that Gson fills from the JSON keys Id, Title and Icon and that Realm
 * persists with id as its primary key. It adds an optional Image icon to the id and title that
 * Titleable exposes.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.Image

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Sex: RealmObject(), Titleable {

    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    @SerializedName("Icon")
    private var icon: Image? = null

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

    fun getIcon(): Image? {
        return icon
    }

    fun setIcon(icon: Image?) {
        this.icon = icon
    }
}
