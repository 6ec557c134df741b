// Part of the backend stand-in (see YammyServer): the Hot page's cards, likes and matches, and the
// replies to its popups (motivations and private-preference matches). A like is an event of the
// other's activity line, and a like back makes a match there (LineRoutes' addEvent, addMatch).
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The Hot page's state: who liked whom and the answers to the popups (the matches are the line's). */
class HotState {
    class Like(val from: Long, val to: Long, val isSuper: Boolean, val time: Long = System.currentTimeMillis())
    /** An answer to a popup (ReplyMotivation): false is a refusal; withUserId is 0 without a match. */
    class Reply(val userId: Long, val adType: Int, val withUserId: Long, val answer: Boolean)

    val likes = CopyOnWriteArrayList<Like>()
    val replies = CopyOnWriteArrayList<Reply>()
    /** The popup an account's next pages ask for, where the operator fixed one. */
    val adTypes = ConcurrentHashMap<Long, Int>()
    /** Plain likes a day without YaMax; king likes always need YaMax. */
    var freeLikesPerDay = 100
    val pageSize = 12
}

/**
 * The free-credits questions (the popup of type 11): each dictionary (Dictionaries/Get<name>List)
 * with the private profile field its answer fills (<field>Id and <field>) and its answers.
 */
private val QUESTIONS = listOf(
    Triple("FirstSexWith", "FirstSexWith", listOf("A friend", "A partner", "A stranger")),
    Triple("FirstSexWhen", "FirstSexWhen", listOf("Before 16", "16 to 18", "After 18")),
    Triple("FirstSexWhere", "FirstSexWhere", listOf("At home", "On holiday", "Somewhere unusual")),
    Triple("ReadyToNewSexHorizon", "ReadyToNewSexHorizons", listOf("Yes", "Maybe", "No")),
    Triple("HaveFilmedHomeSex", "HaveFilmedHomeSex", listOf("Yes", "No")),
    Triple("ReadyToFirstSex", "ReadyToFirstSex", listOf("On the first date", "After a few dates", "When in love")),
    Triple("SexPassion", "SexPassions", listOf("Tenderness", "Passion", "Experiments")),
    Triple("SexFrequency", "SexFrequency", listOf("Every day", "Every week", "Rarely")),
    Triple("VirtualSex", "VirtualSex", listOf("I like it", "I don't mind", "Not for me"))
)

private fun JsonObject.flag(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean == true

private fun YammyServer.refused(me: YammyServer.Account, adType: Int, withUserId: Long = 0) =
    hot.replies.any { it.userId == me.id && it.adType == adType && it.withUserId == withUserId && !it.answer }

/** The private preferences of two accounts that are the same (by Id). */
private fun shared(me: YammyServer.Account, other: YammyServer.Account): List<JsonObject> {
    val mine = me.privateProfile.getAsJsonArray("PrivatePreferences")?.map { it.asJsonObject["Id"].asLong }?.toSet() ?: return emptyList()
    return other.privateProfile.getAsJsonArray("PrivatePreferences")?.map { it.asJsonObject }?.filter { it["Id"].asLong in mine } ?: emptyList()
}

/** A user with a photo who shares private preferences with me and whose match I haven't refused. */
private fun YammyServer.preferenceMatch(me: YammyServer.Account): JsonObject? {
    val other = accounts.firstOrNull {
        it !== me && !it.deleted && it.profile.has("PrimaryPhoto") && shared(me, it).isNotEmpty() && !refused(me, 10, it.id)
    } ?: return null
    val match = JsonObject()
    match.addProperty("ToUserId", other.id)
    match.addProperty("Title", other.profile["FirstName"]?.asString ?: other.userName)
    match.add("ToUser", other.profile)
    match.add("PrivatePreferences", JsonArray().apply { shared(me, other).forEach { add(it) } })
    return match
}

/**
 * The popup of a page: the operator's choice, else the first that applies and was not refused:
 * upload a photo (1), a private-preference match (10), associate the private profile (3), YaMax (4);
 * 8 shows nothing.
 */
private fun YammyServer.adType(me: YammyServer.Account, match: JsonObject?): Int {
    hot.adTypes[me.id]?.let { return it }
    return when {
        !me.profile.flag("HasPrimaryPhoto") && !refused(me, 1) -> 1
        match != null -> 10
        (me.privateProfile.getAsJsonArray("PrivatePreferences")?.size() ?: 0) == 0 && !refused(me, 3) -> 3
        !isYaMax(me) -> 4
        else -> 8
    }
}

private fun YammyServer.matchJson(id: Long, from: YammyServer.Account, to: YammyServer.Account): JsonObject {
    val match = JsonObject()
    match.addProperty("Id", id)
    match.addProperty("FromUserId", from.id)
    match.addProperty("ToUserId", to.id)
    match.addProperty("Title", "You and ${to.profile["FirstName"]?.asString ?: to.userName} like each other")
    match.addProperty("SubTitle", "It's a match!")
    match.add("FromUser", from.profile)
    match.add("ToUser", to.profile)
    return match
}

fun YammyServer.hotRoutes() {
    // The profiles I have not liked yet, a page of pageSize per Step, with the page's popup.
    route("api/HotPage/List") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val unrated = accounts.filter { other -> other !== me && !other.deleted && hot.likes.none { it.from == me.id && it.to == other.id } }
        val data = JsonObject()
        data.add("Profiles", JsonArray().apply { unrated.drop(call.int("Step") * hot.pageSize).take(hot.pageSize).forEach { add(it.profile) } })
        val match = preferenceMatch(me)
        val ad = JsonObject()
        ad.addProperty("Type", adType(me, match))
        data.add("Ad", ad)
        if (match != null) data.add("Match", match)
        ok(data)
    }
    // A like; when the other side liked me before, the match is stored and returned.
    route("api/Likes/Send") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val to = account(call.long("ToUserId"))?.takeIf { !it.deleted } ?: return@route fail(404, "No such user")
        val isSuper = call.bool("IsSuper")
        val today = System.currentTimeMillis() - 24 * 3600 * 1000L
        if (!isYaMax(me) && (isSuper || hot.likes.count { it.from == me.id && it.time > today } >= hot.freeLikesPerDay)) {
            return@route fail(531, "YaMax is required")
        }
        hot.likes.removeIf { it.from == me.id && it.to == to.id }
        hot.likes.add(HotState.Like(me.id, to.id, isSuper))
        addEvent(if (isSuper) 15 else 14, me, to)
        if (hot.likes.none { it.from == to.id && it.to == me.id }) return@route ok(null)
        val match = line.matches.firstOrNull { (it.a == me.id && it.b == to.id) || (it.a == to.id && it.b == me.id) } ?: addMatch(me, to)
        ok(matchJson(match.id, me, to))
    }
    for ((name, _, answers) in QUESTIONS) route("api/Dictionaries/Get${name}List") {
        ok(JsonArray().apply {
            answers.forEachIndexed { i, title -> add(JsonObject().apply { addProperty("Id", i + 1); addProperty("Title", title) }) }
        })
    }
    // The private profile's answers: a question's answer by its Id (0 declines it, a blank one is left unanswered),
    // PrivatePreferences as "3, 7"; ReplyMotivation answers the free-credits popup (11).
    route("api/v2/Profiles/UpdatePrivate") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        for ((k, v) in call.params) {
            val question = QUESTIONS.firstOrNull { it.second == k }
            when {
                k == "Token" -> {}
                k == "ReplyMotivation" -> hot.replies.add(HotState.Reply(me.id, 11, 0, v.toBoolean()))
                k == "PrivatePreferences" -> me.privateProfile.add(k, JsonArray().apply {
                    v.split(',').mapNotNull { it.trim().toLongOrNull() }.forEach { id -> add(dictionaryItem("PrivatePreference", id) ?: JsonObject().apply { addProperty("Id", id) }) }
                })
                // 0: the question was declined (closed unanswered), and is not asked again.
                question != null && v.trim() == "0" -> me.privateProfile.addProperty("${k}Id", 0)
                question != null -> question.third.getOrNull((v.trim().toIntOrNull() ?: 0) - 1)?.let { title ->
                    me.privateProfile.addProperty("${k}Id", v.trim().toInt())
                    me.privateProfile.addProperty(k, title)
                }
                else -> me.privateProfile.addProperty(k, v)
            }
        }
        syncPrivateFlags(me)
        ok(true)
    }
    // The answer to a popup; a refusal (Answer=false) keeps that popup (or that match) from coming back.
    route("api/ActivityLine/ReplyMotivation") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        hot.replies.add(HotState.Reply(me.id, call.int("AdType"), call.long("WithUserId"), call.bool("Answer")))
        ok(true)
    }
}
