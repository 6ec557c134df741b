/*
 * Models one chat message with its attached ChatObject, which Gson reads from and writes to JSON;
 * the helper accessors read through to that object.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class Chat(
        id: Long?,
        fromUserId: Long?,
        toUserId: Long?,
        eventTime: Long?,
        obj: ChatObject?,
        status:Long,
) {
    @SerializedName("Id")
    var id: Long? = id

    @SerializedName("FromUserId")
    var fromUserId: Long? = fromUserId

    @SerializedName("ToUserId")
    var toUserId: Long? = toUserId

    @SerializedName("EventDate")
    var eventDate: Long? = eventTime

    @SerializedName("Object")
    var obj: ChatObject? = obj

    @SerializedName("WithBlur")
    var isBlurred: Boolean = false

    @SerializedName("Status")
    var status:Long? = status

    /**
     * Kotlin's nullable equals gives false when obj or its type is null, so only a type of exactly
     * Gift matches.
     */
    fun isGift(): Boolean {
        return obj?.type.equals(ChatObject.TYPE_GIFT)
    }

    fun message(): String? {
        return obj?.text
    }

    /**
     * Turns a missing obj or url into the text "null" rather than returning null; subTitle and
     * eventTitle do the same.
     */
    val url: String get() {
        return obj?.url.toString()
    }

    val subTitle: String get() {
        return obj?.title.toString()
    }

    val eventTitle: String get() {
        return obj?.eventTitle.toString()
    }

    // Location values of the attached object; throw if there is none
    fun lon(): Double {
        return obj?.lon!!
    }

    fun lat(): Double {
        return obj?.lat!!
    }

    fun map(): Int {
        return obj?.map!!
    }

    /**
     * These fields are set by the nine-argument constructor and are separate from lon(), lat() and
     * map(), which read obj instead.
     */
    @SerializedName("lon")
    var lon: Double = 0.0
    @SerializedName("lat")
    var lat: Double = 0.0
    @SerializedName("map1")
    var map: Int = 0

    constructor(id: Long?, fromUserId: Long?, toUserId: Long?, eventTime: Long?,  obj: ChatObject?, status:Long, lon: Double, lat: Double,map:Int) : this(id, fromUserId, toUserId, eventTime,  obj, status){
        this.lon = lon
        this.lat = lat
        this.map = map
    }



}
