/*
 * Language entry stored in Realm and read by Gson that satisfies Titleable. The id field stays
 * private and is exposed through the overridden accessors.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.dictionary.Titleable

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Language: RealmObject(),
    Titleable {


    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    override fun getId() = id
    override fun setId(id: Long) { this.id = id }

    @SerializedName("Name")
    var code: String? = null

    @SerializedName("CultureCode")
    var cultureCode: Int = 0

    @SerializedName("EnglishName")
    var titleEnglish: String? = null

    @SerializedName("NativeName")
    var titleNative: String? = null

    /**
     * The title always reads NativeName, and setTitle discards its argument. Setting a title
     * through Titleable therefore has no effect, and toString shows the native name.
     */
    override fun getTitle() = titleNative
    override fun setTitle(title: String?) {}

    override fun toString(): String {
        return "Language(title=$title, code=$code)"
    }
}
