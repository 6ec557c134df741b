/*
 * Groups a list of ChatNewAll items under a Long group key, filled from JSON by Gson and passable
 * through a Parcel. Writing and reading share one field order, with the list handed to
 * ChatNewAll's own creator.
 */
package com.velrato.yammypremium.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ActivityLineChatGroup() : Parcelable {
    @SerializedName("Group")
    var group: Long? = null
    @SerializedName("Items")
    var items: MutableList<ChatNewAll>? = null

    constructor(parcel: Parcel) : this() {
        group = parcel.readValue(Long::class.java.classLoader) as? Long
        // Gives back null when writeTypedList was given a null list.
        items = parcel.createTypedArrayList(ChatNewAll)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(group)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActivityLineChatGroup> {
        override fun createFromParcel(parcel: Parcel): ActivityLineChatGroup {
            return ActivityLineChatGroup(parcel)
        }

        override fun newArray(size: Int): Array<ActivityLineChatGroup?> {
            return arrayOfNulls(size)
        }
    }
}
