// Part of the backend stand-in (see YammyServer): the Home people grid's searches. Each search
// pages the other accounts (not deleted, not blocked either way), SEARCH_PAGE profiles per Step, as
// one group; a full page carries the motivation block (Ad) the account's state calls for. A page
// past the end is a group with no profiles (the app stops paging on it).
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Profiles per page: the grid's block of 25 places, the last of which is the motivation block. */
const val SEARCH_PAGE = 24

/** "New" users (Filter=2) are those registered in the last week. */
private const val NEW_USER_MS = 7 * 24 * 3600 * 1000L

private fun ids(list: String?): List<Long> = list?.split(',')?.mapNotNull { it.trim().toLongOrNull() } ?: emptyList()

private fun JsonObject.isTrue(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean == true

private fun YammyServer.others(me: YammyServer.Account) =
    accounts.filter { it.id != me.id && !it.deleted && it.id !in me.blocked && me.id !in it.blocked }

/** The people of the genders asked for (the Gender dictionary's ids: InterestedGenderIds); none asked means all. */
private fun List<YammyServer.Account>.ofGenders(genderIds: String?): List<YammyServer.Account> {
    val wanted = ids(genderIds)
    return if (wanted.isEmpty()) this else filter { it.profile.get("GenderId")?.takeIf { g -> !g.isJsonNull }?.asLong in wanted }
}

private fun preferenceIds(account: YammyServer.Account) =
    account.privateProfile.getAsJsonArray("PrivatePreferences")?.map { it.asJsonObject["Id"].asLong } ?: emptyList()

/**
 * The motivation the account's state calls for: upload a photo (1), answer the free-credits
 * questions when it has a private profile with something unanswered (11), YaMax (4), YaStar (5).
 */
private fun YammyServer.motivation(me: YammyServer.Account): Int = when {
    !me.profile.isTrue("HasPrimaryPhoto") -> 1
    me.profile.isTrue("HasPrivateProfile") && (preferenceIds(me).isEmpty() ||
        listOf("FirstSexWithId", "FirstSexWhenId", "FirstSexWhereId", "ReadyToNewSexHorizonsId", "HaveFilmedHomeSexId",
            "ReadyToFirstSexId", "SexPassionsId", "SexFrequencyId", "VirtualSexId").any { me.privateProfile.get(it)?.isJsonNull != false }) -> 11
    !isYaMax(me) -> 4
    else -> 5
}

/** Step's page of found, as the list of FacesGroup the app reads. */
private fun YammyServer.facesPage(me: YammyServer.Account, found: List<YammyServer.Account>, call: YammyServer.Call): JsonArray {
    val page = found.drop(call.int("Step") * SEARCH_PAGE).take(SEARCH_PAGE)
    val group = JsonObject()
    group.add("Profiles", JsonArray().apply { page.forEach { add(it.profile) } })
    if (page.size == SEARCH_PAGE) group.add("Ad", JsonObject().apply { addProperty("Type", motivation(me)) })
    return JsonArray().apply { add(group) }
}

fun YammyServer.homeRoutes() {
    // By the genders asked for and the user status: 0 all, 1 online, 2 new.
    route("api/Search/General") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val now = System.currentTimeMillis()
        val found = others(me).ofGenders(call.str("GenderId")).filter {
            when (call.int("Filter")) {
                1 -> it.profile.isTrue("IsOnline")
                2 -> now - it.created < NEW_USER_MS
                else -> true
            }
        }
        ok(facesPage(me, found, call))
    }
    // The people who have the private preferences asked for: all of them (MatchMax), or any.
    route("api/Search/Preferences") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val wanted = ids(call.str("PrivatePreferences"))
        val found = others(me).ofGenders(call.str("GenderId")).filter {
            val theirs = preferenceIds(it)
            if (call.bool("MatchMax")) theirs.containsAll(wanted) else wanted.any { id -> id in theirs }
        }
        ok(facesPage(me, found, call))
    }
    route("api/Search/Default") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        ok(facesPage(me, others(me), call))
    }
}
