/*
 * Realm-persisted dictionary entry that Gson builds from JSON, holding an id, a title and separate
 * male and female formatted strings. The Titleable overrides cover id and title, while the two
 * formatted strings have their own plain accessors.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class FirstSexWhen : RealmObject(), Titleable {

    /**
     * Defaults to 0 when the JSON lacks Id.
     */
    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    /**
     * Gson writes these two fields directly by reflection, not through the setters below, so a
     * missing key leaves the field null.
     */
    @SerializedName("MaleFormatted")
    private var maleFormatted: String? = null

    @SerializedName("FemaleFormatted")
    private var femaleFormatted: String? = null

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

    /**
     * May return null when the source JSON had no MaleFormatted value.
     */
    fun getMaleFormatted(): String? {
        return maleFormatted
    }

    fun setMaleFormatted(maleFormatted: String?) {
        this.maleFormatted = maleFormatted
    }

    fun getFemaleFormatted(): String? {
        return femaleFormatted
    }

    fun setFemaleFormatted(femaleFormatted: String?) {
        this.femaleFormatted = femaleFormatted
    }

}
