/*
 * Realm-stored dictionary entry that Gson fills from the JSON keys Id, Title and Group, with id
 * and title exposed through Titleable and group through its own accessors.
 */
package com.velrato.yammypremium.models.dictionary

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class InterestItem : RealmObject(), Titleable {

    /**
     * Primary key; stays 0 when the JSON has no Id.
     */
    @PrimaryKey
    @SerializedName("Id")
    private var id: Long = 0

    @SerializedName("Title")
    private var title: String? = null

    /**
     * Free-form group string taken as received; null if Group is absent.
     */
    @SerializedName("Group")
    private var group: String? = null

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

    fun getGroup(): String? {
        return group
    }

    fun setGroup(group: String?) {
        this.group = group
    }

}
