/*
 * Realm dictionary entry built by Gson from the JSON keys Id, Title and Icon. The Titleable
 * overrides expose id and title, and the icon keeps the nested Image object parsed from Icon.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.Image

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Gender : RealmObject(), Titleable {

    /**
     * Realm primary key, left at 0 if Id is missing.
     */
    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    /**
     * Null when the JSON has no Icon object.
     */
    @SerializedName("Icon")
    private var icon: Image? = null

    override fun getId(): Long = id

    override fun setId(id: Long) {
        this.id = id
    }

    override fun getTitle(): String? = title

    override fun setTitle(title: String?) {
        this.title = title
    }

    fun getIcon(): Image? = icon

    fun setIcon(icon: Image?) {
        this.icon = icon
    }
}
