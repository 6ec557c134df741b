/*
 * Carries one activity-feed event as Gson parses it from JSON, including the sender profile, gift
 * and match it may refer to. Only seven of its fields cross a Parcel: writeToParcel and the Parcel
 * constructor must list them in the same order, and every other field comes back at its default
 * after unparceling.
 */
package com.velrato.yammypremium.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ActivityLineObject() : Parcelable {
    @SerializedName("EventType")
    var eventType: Long? = null

    @SerializedName("PrivateProfileRequestLevel")
    var privateProfileRequestLevel: Long? = null

    @SerializedName("EventDate")
    var eventDate: Long? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("SubTitle")
    var subTitle: String? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("FromUserId")
    var fromUserId: Long? = null

    @SerializedName("MediaUrl")
    var mediaUrl: String? = null

    @SerializedName("FromUser")
    var fromUser: PublicProfile? = null

    @SerializedName("Gift")
    var gift: Gift? = null

    @SerializedName("Match")
    var match: Match? = null

    @SerializedName("IsMatch")
    var isMatch: Boolean? = false

    @SerializedName("ToUserId")
    var toUserId: Long? = null

    @SerializedName("Id")
    var id: Long? = null

    /**
     * Unlike the other ids, this one is non-null and starts at zero.
     */
    @SerializedName("Ids")
    var ids: Long = 0

    /**
     * Reads fields in exactly the order writeToParcel wrote them; title, fromUser, gift, match,
     * isMatch, toUserId, id and ids stay at null, false or zero.
     */
    constructor(parcel: Parcel) : this() {
        eventType = parcel.readValue(Long::class.java.classLoader) as? Long
        eventDate = parcel.readValue(Long::class.java.classLoader) as? Long
        subTitle = parcel.readString()
        fromUserId = parcel.readValue(Long::class.java.classLoader) as? Long
        mediaUrl = parcel.readString()
        description = parcel.readString()
        privateProfileRequestLevel = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    /**
     * writeValue tags each Long with its type, so a null value reads back as null; adding a field
     * here needs the same slot in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(eventType)
        parcel.writeValue(eventDate)
        parcel.writeString(subTitle)
        parcel.writeValue(fromUserId)
        parcel.writeString(mediaUrl)
        parcel.writeString(description)
        parcel.writeValue(privateProfileRequestLevel)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Leaves out isMatch, toUserId, id and ids.
     */
    override fun toString(): String {
        return "ActivityLineObject(eventType=$eventType, privateProfileRequestLevel=$privateProfileRequestLevel, eventDate=$eventDate, title=$title, subTitle=$subTitle, description=$description, fromUserId=$fromUserId, mediaUrl=$mediaUrl, fromUser=$fromUser, gift=$gift, match=$match)"
    }

    companion object CREATOR : Parcelable.Creator<ActivityLineObject> {
        override fun createFromParcel(parcel: Parcel): ActivityLineObject {
            return ActivityLineObject(parcel)
        }

        override fun newArray(size: Int): Array<ActivityLineObject?> {
            return arrayOfNulls(size)
        }
    }
}
