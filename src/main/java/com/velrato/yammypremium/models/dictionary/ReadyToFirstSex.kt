/*
 * Holds one dictionary entry that Gson fills from the JSON keys Id, Title, MaleFormatted and
 * FemaleFormatted and that Realm stores with id as its primary key. The Titleable overrides expose
 * id and title, while the two formatted texts are reached through this class's own accessors.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Declared open so that Realm can generate its proxy subclass.
 */
open class ReadyToFirstSex : RealmObject(), Titleable {

    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    @SerializedName("MaleFormatted")
    private var maleFormatted: String? = null

    @SerializedName("FemaleFormatted")
    private var femaleFormatted: String? = null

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

    fun getMaleFormatted(): String? {
        return maleFormatted
    }

    fun setMaleFormatted(formatted: String?) {
        maleFormatted = formatted
    }

    fun getFemaleFormatted(): String? {
        return femaleFormatted
    }

    fun setFemaleFormatted(formatted: String?) {
        femaleFormatted = formatted
    }
}
