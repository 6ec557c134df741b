// Part of the backend stand-in (see YammyServer): conversations between two accounts (text,
// sticker, audio, image, gift), the chat list paged by 10 and a conversation paged by id, delivery
// and read state, deleting a chat, blocking; the sticker and gift dictionaries; sending gifts,
// credits and services. Paid items are charged from the sender's balance (530 when it is short,
// 554 for a translated text); YaMax rules are the server's: 531 when the server requires YaMax of
// the sender (IsYaMaxRequired) or the recipient is a woman who takes no first messages without
// it (SexId 2, NeedBomg false), 556 when the sender's chats need YaMax (IsYaMaxRequiredForChats:
// incoming messages are blurred for that reader too), 553 when the sender's profile has no name.
// A new message, and a message delivered or seen, are pushed to the live connection (HubRoutes).
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ChatState {
    class Message(val id: Long, val from: Long, val to: Long, val date: Long, val obj: JsonObject) {
        /** 0 sent, 1 delivered (the recipient's list fetched it), 2 seen (the recipient opened the chat). */
        @Volatile var status = 0L
    }

    val messages = CopyOnWriteArrayList<Message>()
    /** "owner:other": the newest message id the owner deleted from that chat (Chats/Delete). */
    val deletedUpTo = ConcurrentHashMap<String, Long>()
    /** The uploaded audio and images by message id. */
    val files = ConcurrentHashMap<Long, ByteArray>()
}

const val CHATS_PAGE = 10
const val CHAT_ROOM_PAGE = 20
/** Credits a text costs while the chat translator is on. */
const val TRANSLATION_PRICE = 1f

private fun image(url: String) = JsonObject().apply { addProperty("Url", url) }

private fun entry(id: Long, title: String, price: Float, groupId: Long? = null) = JsonObject().apply {
    addProperty("Id", id)
    addProperty("Title", title)
    addProperty("Price", price)
    addProperty("PriceFormatted", "${price.toInt()} credits")
    groupId?.let { addProperty("StickerGroupId", it) }
    add("Image", image(if (groupId != null) "stickers/$id/" else "gifts/$id/"))
}

/** The presents (GetGiftList Type 0; the credit packs of Type 1 are BillingRoutes' giftList). */
val presentList = listOf(entry(21, "Rose", 10f), entry(22, "Teddy bear", 50f), entry(23, "Diamond ring", 300f))
    .onEach { it.addProperty("Type", 0) }

/** Sticker groups: 1 is free, 2 costs credits per sticker. */
val stickerGroups = listOf(1L, 2L).map { JsonObject().apply { addProperty("Id", it); add("Image", image("stickers/group$it/")) } }
val stickerList = listOf(entry(101, "Smile", 0f, 1), entry(102, "Wink", 0f, 1), entry(201, "Heart", 5f, 2), entry(202, "Kiss", 5f, 2))

fun YammyServer.balance(account: YammyServer.Account) =
    account.profile.get("Balance")?.takeIf { !it.isJsonNull }?.asFloat ?: 0f

/** Takes price from the balance; false (nothing taken) when the balance is short. */
fun YammyServer.charge(account: YammyServer.Account, price: Float): Boolean {
    synchronized(account) {
        val balance = balance(account)
        if (balance < price) return false
        account.profile.addProperty("Balance", balance - price)
        return true
    }
}

private fun YammyServer.flag(account: YammyServer.Account, name: String) =
    account.profile.get(name)?.let { !it.isJsonNull && it.asString.equals("true", true) } ?: false

private fun ChatState.Message.with(me: Long) = if (from == me) to else from

/** The conversation of me with other that me has not deleted, oldest first. */
fun YammyServer.conversation(me: Long, other: Long): List<ChatState.Message> {
    val hidden = chats.deletedUpTo["$me:$other"] ?: 0L
    return chats.messages.filter { it.id > hidden && ((it.from == me && it.to == other) || (it.from == other && it.to == me)) }
}

/** Incoming messages are blurred for a reader whose chats need YaMax. */
private fun YammyServer.blurredFor(reader: YammyServer.Account) = flag(reader, "IsYaMaxRequiredForChats") && !isYaMax(reader)

private fun YammyServer.chatJson(m: ChatState.Message, reader: YammyServer.Account) = JsonObject().apply {
    addProperty("Id", m.id)
    addProperty("FromUserId", m.from)
    addProperty("ToUserId", m.to)
    addProperty("EventDate", m.date)
    add("Object", m.obj)
    addProperty("WithBlur", m.to == reader.id && blurredFor(reader))
    addProperty("Status", m.status)
}

/** What the chat list shows of a message. */
private fun preview(m: ChatState.Message) = m.obj.get("Text")?.asString ?: ""

/** The short profile of the chat header (PublicProfileShort). */
private fun YammyServer.shortProfile(account: YammyServer.Account) = JsonObject().apply {
    for (name in listOf("UserId", "FirstName", "UserName", "LastName", "SexId", "NeedBomg", "IsJannet", "IsPassive"))
        account.profile.get(name)?.let { add(name, it) }
    addProperty("IsOnline", account.token != null)
    account.profile.getAsJsonObject("PrimaryPhoto")?.get("Url")?.let { add("Img", it) }
}

/**
 * Chats/Send: one message to ToUserId, of whichever field is given (Message, StickerId, GiftId,
 * or the Audio or Image file part).
 */
private fun YammyServer.send(call: YammyServer.Call): YammyServer.Reply {
    val me = account(call) ?: return fail(401, "Not signed in")
    val to = account(call.long("ToUserId"))?.takeIf { !it.deleted && it.id != me.id } ?: return fail(404, "No such user")
    if (me.id in to.blocked) return fail(403, "${to.profile.get("FirstName")?.asString ?: to.userName} has blocked you")
    if (yaMaxRequired(me) || (!isYaMax(me) && to.profile.get("SexId")?.asInt == 2 && !flag(to, "NeedBomg")))
        return fail(531, "Chatting with this user needs YaMax")
    if (me.profile.get("FirstName")?.asString.isNullOrBlank()) return fail(553, "Fill in your profile first")
    if (!isYaMax(me) && flag(me, "IsYaMaxRequiredForChats")) return fail(556, "Unlimited chats need YaMax")
    val id = nextId()
    val obj = JsonObject()
    when {
        call.str("Message") != null -> {
            if (me.settings.get("TranslateChats")?.asString == "true" && !charge(me, TRANSLATION_PRICE))
                return fail(554, "Not enough credits for the translator")
            obj.addProperty("Type", "Text")
            obj.addProperty("Text", call.str("Message"))
        }
        call.str("StickerId") != null -> {
            val sticker = stickerList.firstOrNull { it.get("Id").asLong == call.long("StickerId") } ?: return fail(404, "No such sticker")
            if (!charge(me, sticker.get("Price").asFloat)) return fail(530, "Not enough credits")
            obj.addProperty("Type", "Sticker")
            obj.addProperty("Url", sticker.getAsJsonObject("Image").get("Url").asString)
        }
        call.str("GiftId") != null -> return giveGift(me, to, call.long("GiftId"))
        call.files["Audio"] != null || call.files["Image"] != null -> {
            val audio = call.files["Audio"] != null
            chats.files[id] = call.files[if (audio) "Audio" else "Image"]!!
            obj.addProperty("Type", if (audio) "Audio" else "Photo")
            obj.addProperty("Url", "media/$id/")
        }
        else -> return fail(400, "Nothing to send")
    }
    postMessage(me, to, obj, id)
    return ok(true).apply { reviewDialog = asksForReview(me) }
}

/** Stores a message from one account to another and tells the recipient's activity line. */
fun YammyServer.postMessage(from: YammyServer.Account, to: YammyServer.Account, obj: JsonObject, id: Long = nextId(),
                            event: JsonObject.() -> Unit = {}): ChatState.Message {
    val message = ChatState.Message(id, from.id, to.id, System.currentTimeMillis() / 1000, obj)
    chats.messages.add(message)
    push(to.id, addEvent(if (obj.get("Type").asString == "Gift") 11 else 9, from, to, event).json)
    return message
}

/** Moves a message on to 1 delivered or 2 seen, and tells its sender's live connection (event 17 or 18). */
private fun YammyServer.setStatus(m: ChatState.Message, status: Long) {
    if (m.status >= status) return
    m.status = status
    push(m.from, JsonObject().apply {
        addProperty("EventType", if (status == 1L) 17 else 18)
        addProperty("FromUserId", m.to)
        addProperty("ToUserId", m.from)
        addProperty("Ids", m.id)
        addProperty("Title", account(m.to)?.let { it.profile.get("FirstName")?.asString ?: it.userName })
    })
}

/** A present, credit pack (what it adds goes to the recipient) or, by its negated id, a service. */
fun YammyServer.giveGift(me: YammyServer.Account, to: YammyServer.Account, id: Long): YammyServer.Reply {
    if (yaMaxRequired(me)) return fail(531, "YaMax is required")
    val item = (if (id < 0) serviceList.firstOrNull { it.get("Id").asLong == -id } else (presentList + giftList).firstOrNull { it.get("Id").asLong == id })
        ?: return fail(404, "No such gift")
    if (!charge(me, giftPrice(item))) return fail(530, "Not enough credits")
    when {
        id < 0 && item.get("SystemCode").asString == "yamax" -> to.profile.addProperty("IsYaMaxEnabled", true)
        id < 0 -> (to.profile.get("Services") as? JsonArray ?: JsonArray().also { to.profile.add("Services", it) })
            .add(item.deepCopy().apply { addProperty("IsActive", true) })
        item.has("Credits") -> synchronized(to) { to.profile.addProperty("Balance", balance(to) + item.get("Credits").asInt) }
    }
    val obj = JsonObject().apply {
        addProperty("Type", "Gift")
        addProperty("Title", item.get("Title").asString)
        item.getAsJsonObject("Image")?.get("Url")?.let { add("Url", it) }
    }
    postMessage(me, to, obj) { add("Gift", item) }
    return ok(true)
}

/** What a gift costs its sender in credits: a credit pack costs the credits it gives. */
fun giftPrice(item: JsonObject) = (item.get("Credits") ?: item.get("Price")).asFloat

/** The price of a present or credit pack by id, or null for an unknown id. */
fun giftPrice(id: Long) = (presentList + giftList).firstOrNull { it.get("Id").asLong == id }?.let { giftPrice(it) }

fun YammyServer.chatRoutes() {
    line.unreadChats = { id -> chats.messages.filter { it.to == id && it.status < 2 && it.id > (chats.deletedUpTo["$id:${it.from}"] ?: 0L) }.map { it.from }.distinct().size }
    route("api/Chats/Send") { call -> send(call) }
    route("api/Chats/ListByPage") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val others = chats.messages.filter { it.from == me.id || it.to == me.id }.map { it.with(me.id) }.distinct()
        val lasts = others.mapNotNull { conversation(me.id, it).lastOrNull() }.sortedByDescending { it.id }
        val page = lasts.drop((maxOf(call.int("page"), 1) - 1) * CHATS_PAGE).take(CHATS_PAGE)
        val list = JsonArray()
        for (last in page) {
            val other = account(last.with(me.id)) ?: continue
            val messages = conversation(me.id, other.id)
            messages.filter { it.to == me.id }.forEach { setStatus(it, 1) }
            list.add(JsonObject().apply {
                addProperty("Title", other.profile.get("FirstName")?.asString ?: other.userName)
                addProperty("SubTitle", preview(last))
                addProperty("EventDate", last.date)
                addProperty("WithUserId", other.id)
                addProperty("OpponentIsOnline", other.token != null)
                addProperty("IsBlocked", other.id in me.blocked)
                addProperty("UnSeen", messages.count { it.to == me.id && it.status < 2 })
                addProperty("ChatStatus", last.status)
                addProperty("OpponentUserHasYaMax", isYaMax(other))
                addProperty("WithBlur", messages.any { it.to == me.id } && blurredFor(me))
                addProperty("IsIncoming", last.to == me.id)
                other.profile.getAsJsonObject("PrimaryPhoto")?.let { add("OpponentUserPhoto", it) }
            })
        }
        ok(list)
    }
    route("api/Chats/ChatByPage") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val other = account(call.long("WithUserId")) ?: return@route fail(404, "No such user")
        val all = conversation(me.id, other.id)
        val older = call.long("OlderThanId")
        val newer = call.long("NewerThanId")
        val page = when {
            older > 0 -> all.filter { it.id < older }.takeLast(CHAT_ROOM_PAGE)
            newer > 0 -> all.filter { it.id > newer }.take(CHAT_ROOM_PAGE)
            else -> all.takeLast(CHAT_ROOM_PAGE)
        }
        // Opening the chat reads what was sent to me (unless it is blurred for me).
        if (!blurredFor(me)) page.filter { it.to == me.id }.forEach { setStatus(it, 2) }
        ok(JsonArray().apply { page.forEach { add(chatJson(it, me)) } })
    }
    route("api/Chats/Delete") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val other = call.long("WithUserId")
        chats.deletedUpTo["${me.id}:$other"] = conversation(me.id, other).lastOrNull()?.id ?: return@route fail(404, "No such chat")
        ok(true)
    }
    route("api/Profiles/Block") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val user = account(call.long("Id"))?.takeIf { it.id != me.id } ?: return@route fail(404, "No such user")
        ok(me.blocked.add(user.id))
    }
    route("api/Profiles/ViewShort") { call ->
        account(call) ?: return@route fail(401, "Not signed in")
        ok(shortProfile(account(call.long("Id")) ?: return@route fail(404, "No such user")))
    }
    route("api/Dictionaries/GetStickerGroupList") { call ->
        account(call) ?: return@route fail(401, "Not signed in")
        ok(JsonArray().apply { stickerGroups.forEach { add(it) } })
    }
    route("api/Dictionaries/GetStickerList") { call ->
        account(call) ?: return@route fail(401, "Not signed in")
        ok(JsonArray().apply { stickerList.filter { it.get("StickerGroupId").asLong == call.long("StickerGroupId") }.forEach { add(it) } })
    }
    route("api/Gifts/Send") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val to = account(call.long("ToUserId"))?.takeIf { !it.deleted && it.id != me.id } ?: return@route fail(404, "No such user")
        giveGift(me, to, call.long("Id"))
    }
}
