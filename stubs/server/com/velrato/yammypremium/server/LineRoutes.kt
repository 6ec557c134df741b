// Part of the backend stand-in (see YammyServer): the activity line. Events are recorded as they
// happen (addEvent: this file records private-profile requests, their answers and profile visits;
// the routes of likes, gifts and chats call it too), grouped by day and paged for
// ActivityLine/List; the badges; the top list of YaMax users; matches (addMatch); contacts with
// notes; an accepted request opens the private profile to the requester (hasPrivateAccess).
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class LineState {
    /** One event shown in the feed of [ownerId]; [json] is the ActivityLineObject the app reads. */
    class Event(val id: Long, val type: Int, val ownerId: Long, val fromId: Long, val date: Long, val json: JsonObject) {
        var seen = false
        var answered = false
    }

    class Match(val id: Long, val a: Long, val b: Long, val date: Long) {
        val seenBy: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    }

    class Contact(val id: Long, val ownerId: Long, val userId: Long, var note: String?)

    val events = CopyOnWriteArrayList<Event>()
    val matches = CopyOnWriteArrayList<Match>()
    val contacts = CopyOnWriteArrayList<Contact>()
    /** "owner:viewer": the viewer may see the owner's private profile. */
    val privateAccess: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** The Chats count of ActivityLine/Stats, per user id; the chat routes give it. */
    var unreadChats: (Long) -> Int = { 0 }
    private var lastDate = 0L

    /** Event dates in milliseconds, strictly increasing so that Before/After paging never ties. */
    @Synchronized
    fun nextDate(): Long {
        lastDate = maxOf(System.currentTimeMillis(), lastDate + 1)
        return lastDate
    }
}

const val LINE_PAGE = 20

/** Event types of the app's ActivityLineObjectAdapter, with the subtitle shown under the sender's name. */
val LINE_TEXTS = mapOf(
    3 to "opened the private profile to you", 4 to "opened the private profile to you for your gift",
    5 to "asks to see your private profile", 6 to "offers a gift to see your private profile",
    7 to "visited your profile", 9 to "wrote to you", 11 to "sent you a gift", 12 to "You have a match!",
    13 to "You match in private preferences", 14 to "liked you", 15 to "sent you a king like",
    19 to "declined your request", 20 to "declined your request with a gift",
    21 to "offers to exchange private profiles", 22 to "declined the exchange of private profiles",
    23 to "accepted the exchange of private profiles", 25 to "saw your private profile for a gift: exchange profiles?"
)

fun YammyServer.isYaMax(account: YammyServer.Account) = flag(account, "IsYaMaxEnabled")

/** The server's own flag that this user must have YaMax (App.isYaMaxRequiredAntiBomg reads it too). */
fun YammyServer.yaMaxRequired(account: YammyServer.Account) = flag(account, "IsYaMaxRequired") && !isYaMax(account)

private fun flag(account: YammyServer.Account, name: String) =
    account.profile.get(name)?.let { !it.isJsonNull && it.asString.equals("true", true) } ?: false

fun YammyServer.hasPrivateAccess(owner: YammyServer.Account, viewer: YammyServer.Account) =
    owner.id == viewer.id || "${owner.id}:${viewer.id}" in line.privateAccess

/** Records an event from [from] in the feed of [to]; [fill] adds the fields of its type. */
fun YammyServer.addEvent(type: Int, from: YammyServer.Account, to: YammyServer.Account, fill: JsonObject.() -> Unit = {}): LineState.Event {
    val json = JsonObject()
    val event = LineState.Event(nextId(), type, to.id, from.id, line.nextDate(), json)
    json.addProperty("Id", event.id)
    json.addProperty("EventType", type)
    json.addProperty("FromUserId", from.id)
    json.addProperty("ToUserId", to.id)
    json.addProperty("EventDate", event.date)
    json.addProperty("Title", from.profile.get("FirstName")?.asString ?: from.userName)
    json.addProperty("SubTitle", LINE_TEXTS[type] ?: "")
    (from.profile.get("PrimaryPhoto") as? JsonObject)?.get("Url")?.let { json.add("MediaUrl", it) }
    json.add("FromUser", from.profile.deepCopy())
    json.fill()
    line.events.add(event)
    return event
}

/** The private preferences both users chose (their private profiles' PrivatePreferences, by Id), or null. */
private fun commonPreferences(a: YammyServer.Account, b: YammyServer.Account): JsonArray? {
    val theirs = (b.privateProfile.get("PrivatePreferences") as? JsonArray)?.map { it.asJsonObject.get("Id").asLong } ?: return null
    val common = JsonArray()
    (a.privateProfile.get("PrivatePreferences") as? JsonArray)?.filter { it.asJsonObject.get("Id").asLong in theirs }?.forEach { common.add(it) }
    return if (common.size() == 0) null else common
}

/** A match of two users (both liked): it shows in both Matches lists and as an event to both. */
fun YammyServer.addMatch(a: YammyServer.Account, b: YammyServer.Account): LineState.Match {
    val match = LineState.Match(nextId(), a.id, b.id, line.nextDate())
    line.matches.add(match)
    for ((me, partner) in listOf(a to b, b to a)) {
        val json = matchJson(match, me, partner)
        // The row opens and chats with ToUserId, so a match event names the partner there.
        addEvent(if (json.has("PrivatePreferences")) 13 else 12, partner, me) {
            addProperty("ToUserId", partner.id)
            add("Match", json)
        }
    }
    return match
}

private fun YammyServer.matchJson(match: LineState.Match, me: YammyServer.Account, partner: YammyServer.Account) = JsonObject().apply {
    addProperty("Id", match.id)
    addProperty("FromUserId", me.id)
    addProperty("ToUserId", partner.id)
    add("FromUser", me.profile.deepCopy())
    add("ToUser", partner.profile.deepCopy())
    addProperty("EventDate", match.date)
    addProperty("EventType", 12)
    addProperty("Title", partner.profile.get("FirstName")?.asString ?: partner.userName)
    addProperty("SubTitle", LINE_TEXTS[12])
    commonPreferences(me, partner)?.let { add("PrivatePreferences", it) }
}

/** A page by the date cursors: the newest page, the one before Before, or all after After. */
private fun <T> page(all: List<T>, call: YammyServer.Call, date: (T) -> Long): List<T> {
    val newestFirst = all.sortedByDescending(date)
    val before = call.long("Before")
    val after = call.long("After")
    return when {
        before > 0 -> newestFirst.filter { date(it) < before }.take(LINE_PAGE)
        after > 0 -> newestFirst.filter { date(it) > after }
        else -> newestFirst.take(LINE_PAGE)
    }
}

/** Profiles/RequestPrivateProfile: a request to see the target's private profile (type 5, or 6 with a gift). */
fun YammyServer.requestPrivateProfile(call: YammyServer.Call): YammyServer.Reply {
    val me = account(call) ?: return fail(401, "Not signed in")
    val target = account(call.long("UserId"))?.takeIf { !it.deleted } ?: return fail(404, "No such user")
    if (target.id == me.id) return fail(400, "This is your own profile")
    if (yaMaxRequired(me)) return fail(531, "YaMax is required")
    val giftId = call.long("GiftId")
    if (giftId != 0L && !charge(me, giftPrice(giftId) ?: return fail(404, "No such gift"))) return fail(530, "Not enough credits")
    addEvent(if (giftId != 0L) 6 else 5, me, target) {
        addProperty("PrivateProfileRequestLevel", call.long("Level"))
        if (giftId != 0L) add("Gift", JsonObject().apply { addProperty("Id", giftId) })
    }
    return ok(true)
}

/**
 * ActivityLine/ReplyRequest: the answer (1 accepts, 0 declines) to a request in my feed. Accepting
 * an exchange (21, 25) needs YaMax (555) and opens both private profiles; accepting a request (5,
 * 6) opens mine to the requester, unless the server requires YaMax of me (531), and after a gift
 * offers me the exchange (25). The requester gets the answer as an event.
 */
fun YammyServer.replyRequest(call: YammyServer.Call): YammyServer.Reply {
    val me = account(call) ?: return fail(401, "Not signed in")
    val event = line.events.firstOrNull { it.id == call.long("ActivityId") && it.ownerId == me.id && it.type in listOf(5, 6, 21, 25) }
        ?: return fail(404, "No such request")
    if (event.answered) return fail(400, "The request was already answered")
    val requester = account(event.fromId) ?: return fail(404, "No such user")
    val exchange = event.type == 21 || event.type == 25
    val accept = call.int("Answer") == 1
    if (accept && exchange && !isYaMax(me)) return fail(555, "The exchange of private profiles needs YaMax")
    if (accept && yaMaxRequired(me)) return fail(531, "YaMax is required")
    val giftId = call.long("GiftId")
    if (giftId != 0L && !charge(me, giftPrice(giftId) ?: return fail(404, "No such gift"))) return fail(530, "Not enough credits")
    event.answered = true
    if (accept) {
        line.privateAccess.add("${me.id}:${requester.id}")
        if (exchange) line.privateAccess.add("${requester.id}:${me.id}")
    }
    val answer = when {
        exchange -> if (accept) 23 else 22
        event.type == 6 -> if (accept) 4 else 20
        else -> if (accept) 3 else 19
    }
    addEvent(answer, me, requester) { add("PrivateProfileRequestLevel", event.json.get("PrivateProfileRequestLevel")) }
    // Having opened my profile for a gift, I am offered the exchange: the requester's for mine.
    if (accept && event.type == 6) addEvent(25, requester, me)
    return ok(true)
}

fun YammyServer.lineRoutes() {
    route("api/ActivityLine/List") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val shown = page(line.events.filter { it.ownerId == me.id && !it.answered }, call) { it.date }
        shown.forEach { it.seen = true }
        val groups = JsonArray()
        for ((day, items) in shown.groupBy { it.date / 1000 / 86400 * 86400 }) {
            groups.add(JsonObject().apply {
                addProperty("Group", day)
                add("Items", JsonArray().apply { items.forEach { add(it.json) } })
            })
        }
        ok(groups)
    }
    route("api/ActivityLine/Stats") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val all = line.events.count { it.ownerId == me.id && !it.seen && !it.answered }
        val chats = line.unreadChats(me.id)
        ok(JsonObject().apply {
            addProperty("All", all)
            addProperty("Matches", line.matches.count { (it.a == me.id || it.b == me.id) && me.id !in it.seenBy })
            addProperty("Chats", chats)
            addProperty("Total", all + chats)
        })
    }
    // The most active YaMax users ("be in top" is a YaMax service), by the events they made.
    route("api/ActivityLine/Top") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        if (call.int("needCheckYAMAX") == 1 && !isYaMax(me)) return@route fail(531, "YaMax is required")
        val top = accounts.filter { it.id != me.id && !it.deleted && isYaMax(it) }
            .sortedByDescending { a -> line.events.count { it.fromId == a.id } }
        ok(JsonArray().apply { top.forEach { add(it.profile.deepCopy()) } })
    }
    route("api/ActivityLine/ReplyRequest") { call -> replyRequest(call) }
    route("api/Profiles/RequestPrivateProfile") { call -> requestPrivateProfile(call) }
    // Oldest first: the app's matches adapter shows a fresh list in reverse order.
    route("api/Matches/List") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val shown = page(line.matches.filter { it.a == me.id || it.b == me.id }, call) { it.date }
        val list = JsonArray()
        for (match in shown.reversed()) {
            match.seenBy.add(me.id)
            val partner = account(if (match.a == me.id) match.b else match.a) ?: continue
            list.add(matchJson(match, me, partner))
        }
        ok(list)
    }
    route("api/Contacts/List") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val list = JsonArray()
        for (contact in line.contacts.filter { it.ownerId == me.id }) {
            val user = account(contact.userId)?.takeIf { !it.deleted } ?: continue
            list.add(JsonObject().apply {
                addProperty("Id", contact.id)
                addProperty("ContactUserId", contact.userId)
                addProperty("Note", contact.note)
                add("ContactUser", user.profile.deepCopy())
            })
        }
        ok(list)
    }
    route("api/Contacts/Add") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val user = account(call.long("UserId"))?.takeIf { !it.deleted && it.id != me.id } ?: return@route fail(404, "No such user")
        if (line.contacts.none { it.ownerId == me.id && it.userId == user.id }) line.contacts.add(LineState.Contact(nextId(), me.id, user.id, null))
        ok(true)
    }
    route("api/Contacts/Remove") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val id = call.long("UserContactId")
        val userId = call.long("UserId")
        val removed = line.contacts.removeIf { it.ownerId == me.id && (if (id != 0L) it.id == id else it.userId == userId) }
        if (removed) ok(true) else fail(404, "No such contact")
    }
    route("api/Contacts/Update") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val contact = line.contacts.firstOrNull { it.ownerId == me.id && it.id == call.long("UserContactId") }
            ?: return@route fail(404, "No such contact")
        contact.note = call.str("Note")
        ok(true)
    }
}
