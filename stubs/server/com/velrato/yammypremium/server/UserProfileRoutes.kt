// Part of the backend stand-in (see YammyServer): another user's profile as its viewer sees it
// (View2's contact, like and sharing flags; ViewPrivate's access level per block), reports of
// users, and reviews of the app (the chat's send reply asks for one, once, after some messages).
// Contacts are LineRoutes', blocks ChatRoutes' and SettingsRoutes', king likes HotRoutes'.
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class UserProfileState {
    class Report(val from: Long, val userId: Long, val note: String)
    class Review(val userId: Long, val rating: Int, val note: String)

    val reports = CopyOnWriteArrayList<Report>()
    val reviews = CopyOnWriteArrayList<Review>()
    /** The accounts the chat already asked for a review. */
    val askedForReview: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    /** Messages an account sends before the chat asks it for a review. */
    var reviewAfterMessages = 20
}

/** The private profile's blocks, in LevelState order: the flag that hides each, and its answers. */
private val privateBlocks = listOf(
    // The photos are sent whatever the level: the app shows them blurred (effect=blur).
    "IsHidden" to emptyList(),
    "GeneralInfoHidden" to listOf("FirstSexWith", "FirstSexWhen", "FirstSexWhere", "ReadyToNewSexHorizons", "PenisLengthOrBreastSize"),
    "PrivateInterestsHidden" to listOf("VirtualSex", "SexFrequency", "SexPassions", "ReadyToFirstSex", "HaveFilmedHomeSex"),
    "PrivatePreferencesHidden" to listOf("PrivatePreferences"))

/**
 * The viewer's access to one block of the owner's private profile (the app's PrivateProfileStates):
 * 2 open (my own, or opened to me by an accepted request), 0 hidden by its owner (ask for it),
 * else 2 with YaMax and 1 (get YaMax) without.
 */
fun YammyServer.privateLevel(owner: YammyServer.Account, viewer: YammyServer.Account, hiddenFlag: String): Int = when {
    hasPrivateAccess(owner, viewer) -> 2
    owner.privateProfile.get(hiddenFlag)?.let { !it.isJsonNull && it.asString.equals("true", true) } == true -> 0
    isYaMax(viewer) -> 2
    else -> 1
}

/** ViewPrivate: the owner's private profile with the viewer's level per block; a closed block's answers left out. */
fun YammyServer.privateView(viewer: YammyServer.Account, owner: YammyServer.Account): JsonObject {
    val view = owner.privateProfile.deepCopy()
    if (!view.has("Photos")) view.add("Photos", JsonArray())
    privateBlocks.forEachIndexed { i, (hiddenFlag, answers) ->
        val level = privateLevel(owner, viewer, hiddenFlag)
        view.addProperty("LevelState${i + 1}", level)
        if (level != 2) answers.forEach { view.remove(it); view.remove(it + "Id") }
    }
    // The app reads the preferences as a list, an empty one where there are none or they are closed.
    if (!view.has("PrivatePreferences")) view.add("PrivatePreferences", JsonArray())
    // The general block's text: its answers, where the viewer may read them.
    if (view["LevelState2"].asInt == 2) view.addProperty("LevelValue1",
        privateBlocks[1].second.mapNotNull { owner.privateProfile[it]?.takeIf { v -> !v.isJsonNull }?.asString }.joinToString(", "))
    return view
}

/** What another user's profile (View2) tells its viewer: in my contacts, liked or king-liked by me, shareable. */
fun YammyServer.viewerFlags(viewer: YammyServer.Account, other: YammyServer.Account, profile: JsonObject) {
    profile.addProperty("IsMyContact", line.contacts.any { it.ownerId == viewer.id && it.userId == other.id })
    profile.addProperty("IsLikedByMe", hot.likes.any { it.from == viewer.id && it.to == other.id })
    profile.addProperty("IsSuperLikedByMe", hot.likes.any { it.from == viewer.id && it.to == other.id && it.isSuper })
    profile.addProperty("SharingAllowed", other.settings.get("AllowToShareProfile")?.asBoolean ?: true)
}

/** Whether this sent message is the one after which the chat asks the sender to review the app (once, unless reviewed). */
fun YammyServer.asksForReview(sender: YammyServer.Account): Boolean =
    userProfiles.reviews.none { it.userId == sender.id } &&
        chats.messages.count { it.from == sender.id } >= userProfiles.reviewAfterMessages &&
        userProfiles.askedForReview.add(sender.id)

fun YammyServer.userProfileRoutes() {
    route("api/Profiles/Report") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val user = account(call.long("Id"))?.takeIf { it.id != me.id } ?: return@route fail(404, "No such user")
        val note = call.str("Note")?.trim().orEmpty()
        if (note.isEmpty()) return@route fail(400, "Say what is wrong")
        userProfiles.reports.add(UserProfileState.Report(me.id, user.id, note))
        ok(true)
    }
    route("api/Profiles/Review") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val rating = call.int("Rating")
        if (rating !in 1..5) return@route fail(400, "The rating is 1 to 5 stars")
        userProfiles.reviews.add(UserProfileState.Review(me.id, rating, call.str("Note").orEmpty()))
        ok(true)
    }
}
