/*
 * Describes one chat list entry that Gson parses from JSON and that moves between components as a
 * Parcel. The Parcel constructor and writeToParcel form a pair that must read and write the same
 * fields in the same order. checkTheSameData lets callers test whether two entries differ in the
 * fields it compares.
 */
package com.velrato.yammypremium.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ChatNewAll() : Parcelable {

    @SerializedName("Title")
    var title: String? = null
    @SerializedName("SubTitle")
    var subTitle: String? = null
    @SerializedName("EventDate")
    var eventDate: Long? = null
    @SerializedName("WithUserId")
    var withUserId: Long? = null
    @SerializedName("OpponentIsOnline")
    var opponentIsOnline: Boolean = false
    @SerializedName("IsBlocked")
    var isBlocked: Boolean = false
    @SerializedName("UnSeen")
    var unSeen: Long? = null

    @SerializedName("ChatStatus")
    var chatStatus:Long? = null
    @SerializedName("OpponentUserHasYaMax")
    var isOpponentUserHasYaMax:Boolean? = false

    @SerializedName("WithBlur")
    var withBlur:Boolean = false

    @SerializedName("IsIncoming")
    var isIncoming = false

    @SerializedName("OpponentUserPhoto")
    var opponentUserPhoto: Photo? = null

    /**
     * Mirrors the order of writeToParcel. withBlur, isIncoming and opponentUserPhoto are not
     * parceled and come back at their defaults.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        subTitle = parcel.readString()
        eventDate = parcel.readValue(Long::class.java.classLoader) as? Long
        withUserId = parcel.readValue(Long::class.java.classLoader) as? Long
        // Booleans travel as single bytes, 1 for true and 0 for false.
        opponentIsOnline = parcel.readByte() != 0.toByte()
        isBlocked = parcel.readByte() != 0.toByte()
        unSeen = parcel.readValue(Long::class.java.classLoader) as? Long
        chatStatus = parcel.readValue(Long::class.java.classLoader) as? Long
        // A null isOpponentUserHasYaMax was written as 0, so it returns as false, not null.
        isOpponentUserHasYaMax = parcel.readByte() != 0.toByte()
    }

    /**
     * Each writeValue pairs with a readValue and each writeByte with a readByte in the
     * constructor; a mismatched order shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeValue(eventDate)
        parcel.writeValue(withUserId)
        parcel.writeByte(if (opponentIsOnline) 1 else 0)
        parcel.writeByte(if (isBlocked) 1 else 0)
        parcel.writeValue(unSeen)
        parcel.writeValue(chatStatus)
        parcel.writeByte(if (isOpponentUserHasYaMax == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares only title, subTitle, unSeen, opponentIsOnline, isBlocked and chatStatus; two
     * entries that differ just in eventDate, withUserId, withBlur or the photo still return true.
     */
    fun checkTheSameData(other: ChatNewAll): Boolean{

        return (title == other.title && subTitle == other.subTitle &&
                unSeen == other.unSeen && opponentIsOnline == other.opponentIsOnline &&
                isBlocked == other.isBlocked && chatStatus == other.chatStatus

                )

    }

    companion object CREATOR : Parcelable.Creator<ChatNewAll> {
        override fun createFromParcel(parcel: Parcel): ChatNewAll {
            return ChatNewAll(parcel)
        }

        override fun newArray(size: Int): Array<ChatNewAll?> {
            return arrayOfNulls(size)
        }
    }
}
