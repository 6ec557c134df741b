/*
 * Gson model of a single chat message as JSON, using PascalCase keys matched through
 * SerializedName. It can carry text, an image, audio, a sticker or a gift, each flagged by its own
 * Boolean. It also holds event fields and the public profiles of sender and receiver. The two
 * constructors fill different subsets and leave every other field at its initializer.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class Chat_Old {

    @SerializedName("ChatMessageType")
    var chatMessageType: String? = null

    @SerializedName("Image")
    var image: Image? = null

    @SerializedName("IsImage")
    var isImage: Boolean = false

    @SerializedName("FromUserId")
    var fromUserId: Long? = null

    @SerializedName("ToUserId")
    var toUserId: Long? = null

    @SerializedName("Status")
    var status: Long? = null

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("Id")
    var id: Long? = null

    @SerializedName("IsAudio")
    var isAudio: Boolean = false

    @SerializedName("Audio")
    var audio: Audio? = null

    @SerializedName("IsSticker")
    var isSticker: Boolean = false

    @SerializedName("EventStatusTyped")
    var eventStatusTyped: String? = null

    @SerializedName("EventTypeTyped")
    var eventTypeTyped: String? = null

    @SerializedName("EventDate")
    var eventDate: Long? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("SubTitle")
    var subTitle: String? = null

    @SerializedName("Blurred")
    var isBlurred: Boolean = false

    @SerializedName("WithUserId")
    var withUserId: Long? = null

    @SerializedName("StickerId")
    var stickerId: Long? = null

    @SerializedName("Sticker")
    var sticker: Sticker? = null

    @SerializedName("GiftId")
    var giftId: Long? = null

    @SerializedName("Gift")
    var gift: Gift? = null

    @SerializedName("IsGift")
    var isGift: Boolean = false

    @SerializedName("FromUser")
    var fromUser: PublicProfile? = null

    @SerializedName("ToUser")
    var toUser: PublicProfile? = null

    /**
     * positionInChatRoom, testDate and testAudio have no SerializedName. Gson therefore binds them
     * only to JSON keys spelled exactly like these Kotlin names.
     */
    var positionInChatRoom: Int = 0

    var testDate: String? = null

    var testAudio: String? = null


    /**
     * Only this constructor sets testDate and testAudio. It leaves eventDate, stickerId and every
     * attachment field null, and all flags false.
     */
    constructor(chatMessageType: String?, testDate: String?, fromUserId: Long?, toUserId: Long?, status: Long?,
                message: String?, id: Long?, testAudio: String?) {
        this.chatMessageType = chatMessageType
        this.testDate = testDate
        this.fromUserId = fromUserId
        this.toUserId = toUserId
        this.status = status
        this.message = message
        this.id = id
        this.testAudio = testAudio
    }

    /**
     * eventTime is stored in eventDate. Because id follows parameters that have defaults, a call
     * that skips message or stickerId must use named arguments. For example, Chat_Old("Text", 1,
     * 2, 0, id = 5, eventTime = 1000) gives message null, stickerId null, isSticker false and
     * eventDate 1000.
     */
    constructor(chatMessageType: String?, fromUserId: Long?, toUserId: Long?, status: Long?, message: String? = null, stickerId: Long? = null, id: Long?, eventTime: Long?, isSticker: Boolean = false)  {
        this.chatMessageType = chatMessageType
        this.fromUserId = fromUserId
        this.toUserId = toUserId
        this.status = status
        this.message = message
        this.id = id
        this.eventDate = eventTime
        this.stickerId = stickerId
        this.isSticker = isSticker
    }
}
