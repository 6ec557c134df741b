// Part of the backend stand-in (see YammyServer): my profile and its edits. Profile fields (with the
// dictionary objects the profile view shows for the ids), photos (upload, delete, avatar, moves
// between the public and the private profile), the private profile's photos and the flags the
// public profile shows of it, the gifts I received, the dictionaries the edit screens offer, and
// the place search (nominatim's /search) the city field uses. The private answers' dictionaries and
// Profiles/v2/UpdatePrivate are HotRoutes'.
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** The dictionaries, by name: id to title. */
val dictionaries: Map<String, List<Pair<Long, String>>> = mapOf(
    "Sex" to listOf(1L to "Man", 2L to "Woman"),
    "Gender" to listOf(1L to "Straight", 2L to "Gay", 3L to "Bisexual"),
    "Relationship" to listOf(1L to "Single", 2L to "In a relationship", 3L to "Married"),
    "LiveWith" to listOf(1L to "With parents", 2L to "Separately", 3L to "With roommates", 4L to "In my own apartment"),
    "Kid" to listOf(1L to "No kids", 2L to "Have kids", 3L to "Want kids"),
    "BodyType" to listOf(1L to "Slim", 2L to "Athletic", 3L to "Average", 4L to "Curvy"),
    "Smoking" to listOf(1L to "Never", 2L to "Sometimes", 3L to "Often"),
    "Alcohol" to listOf(1L to "Never", 2L to "Socially", 3L to "Often"),
    "Job" to listOf(1L to "Student", 2L to "Employee", 3L to "Own business", 4L to "Looking for work"),
    "Trait" to listOf(1L to "Kind", 2L to "Funny", 3L to "Calm", 4L to "Curious", 5L to "Shy"),
    "PrivatePreference" to listOf(1L to "Candles", 2L to "Massage", 3L to "Role play", 4L to "Lingerie", 5L to "Outdoors")
)

/** The interests, by group. */
val interestGroups: List<Pair<String, List<Pair<Long, String>>>> = listOf(
    "Sport" to listOf(101L to "Running", 102L to "Swimming", 103L to "Yoga"),
    "Music" to listOf(201L to "Rock", 202L to "Jazz", 203L to "Pop"),
    "Travel" to listOf(301L to "Mountains", 302L to "Sea", 303L to "Cities")
)

/** The places the search finds: name, country, country code, latitude, longitude. */
val places = listOf(
    listOf("Moscow", "Russia", "ru", 55.7558, 37.6173),
    listOf("Saint Petersburg", "Russia", "ru", 59.9343, 30.3351),
    listOf("Berlin", "Germany", "de", 52.52, 13.405),
    listOf("Bern", "Switzerland", "ch", 46.948, 7.4474),
    listOf("Paris", "France", "fr", 48.8566, 2.3522)
)

/** Which profile field names the dictionary object of an id field. */
private val dictionaryFields = mapOf(
    "SexId" to ("Sex" to "Sex"), "GenderId" to ("Gender" to "Gender"),
    "RelationshipId" to ("Relationship" to "Relationship"), "KidId" to ("Kid" to "Kid"),
    "BodyTypeId" to ("BodyType" to "BodyType"), "SmokingId" to ("Smoking" to "Smoking"),
    "AlcoholId" to ("Alcohol" to "Alcohol"), "JobId" to ("Job" to "Job")
)

private val generalAnswers = listOf("FirstSexWith", "FirstSexWhen", "FirstSexWhere", "ReadyToNewSexHorizons", "PenisLengthOrBreastSize")
private val interestAnswers = listOf("VirtualSex", "SexFrequency", "SexPassions", "ReadyToFirstSex", "HaveFilmedHomeSex")

fun dictionaryItem(name: String, id: Long): JsonObject? {
    val title = dictionaries[name]?.firstOrNull { it.first == id }?.second ?: return null
    val item = JsonObject()
    item.addProperty("Id", id)
    item.addProperty("Title", title)
    // A private preference is shown by its picture.
    if (name == "PrivatePreference") item.add("Icon", JsonObject().apply { addProperty("Url", "api/Media/preference$id/") })
    return item
}

private fun ids(list: String): List<Long> = list.split(',').mapNotNull { it.trim().toLongOrNull() }

private fun items(name: String, list: String): JsonArray {
    val array = JsonArray()
    ids(list).mapNotNull { dictionaryItem(name, it) }.forEach { array.add(it) }
    return array
}

private fun interestItems(list: String): JsonArray {
    val array = JsonArray()
    for (id in ids(list)) {
        val (group, entries) = interestGroups.firstOrNull { g -> g.second.any { it.first == id } } ?: continue
        val item = JsonObject()
        item.addProperty("Id", id)
        item.addProperty("Title", entries.first { it.first == id }.second)
        item.addProperty("Group", group)
        array.add(item)
    }
    return array
}

/** A form value as JSON: numbers and booleans typed, the rest as text. */
private fun value(text: String): JsonElement = when {
    text.equals("true", true) || text.equals("false", true) -> JsonPrimitive(text.toBoolean())
    text.toLongOrNull() != null -> JsonPrimitive(text.toLong())
    text.toDoubleOrNull() != null -> JsonPrimitive(text.toDouble())
    else -> JsonPrimitive(text)
}

private fun photos(profile: JsonObject): JsonArray =
    profile.getAsJsonArray("Photos") ?: JsonArray().also { profile.add("Photos", it) }

/** Stores an uploaded photo and adds it to the given photo list of a profile. */
private fun YammyServer.addPhoto(profile: JsonObject, bytes: ByteArray) {
    val id = nextId()
    media[id] = bytes
    photos(profile).add(JsonObject().apply { addProperty("Id", id); addProperty("Url", "api/Media/$id/") })
}

private fun removePhoto(profile: JsonObject, id: Long): JsonElement? {
    val list = photos(profile)
    val photo = list.firstOrNull { it.asJsonObject["Id"].asLong == id } ?: return null
    list.remove(photo)
    return photo
}

/** The avatar is the chosen public photo while it stays public, else the first one, else none. */
private fun syncPrimaryPhoto(profile: JsonObject) {
    val list = photos(profile)
    if (list.none { it == profile["PrimaryPhoto"] }) {
        if (list.size() > 0) profile.add("PrimaryPhoto", list[0]) else profile.remove("PrimaryPhoto")
    }
    profile.addProperty("HasPrimaryPhoto", list.size() > 0)
}

/** The public profile tells which blocks of the private profile are filled and which are hidden. */
fun syncPrivateFlags(account: YammyServer.Account) {
    val secret = account.privateProfile
    val profile = account.profile
    fun has(names: List<String>) = names.any { secret.has(it) && !secret[it].isJsonNull && secret[it].asString.isNotEmpty() }
    fun flag(name: String) = secret[name]?.asBoolean ?: false
    profile.addProperty("HasPrivateProfile", photos(secret).size() > 0)
    profile.addProperty("IsPrivateProfileHidden", flag("IsHidden"))
    profile.addProperty("HasPrivateProfileGeneralInfo", has(generalAnswers))
    profile.addProperty("IsPrivateProfileGeneralInfoHidden", flag("GeneralInfoHidden"))
    profile.addProperty("HasPrivateProfilePrivateInteresets", has(interestAnswers))
    profile.addProperty("IsPrivateProfilePrivateInteresetsHidden", flag("PrivateInterestsHidden"))
    profile.addProperty("HasPrivateProfilePrivatePreferences", (secret.getAsJsonArray("PrivatePreferences")?.size() ?: 0) > 0)
    profile.addProperty("IsPrivateProfilePrivatePreferencesHidden", flag("PrivatePreferencesHidden"))
}

/**
 * Profiles/Update: each field is stored typed; an id field also stores its dictionary object, and
 * the id lists (Traits, Interests, InterestedGenderIds) the objects they name. A "Photos" file joins
 * the public photos (the first becomes the avatar).
 */
fun YammyServer.updateProfile(me: YammyServer.Account, call: YammyServer.Call) {
    val profile = me.profile
    for ((k, v) in call.params) {
        when (k) {
            "Token" -> {}
            "Traits" -> profile.add("Traits", items("Trait", v))
            "Interests" -> profile.add("Interests", interestItems(v))
            "InterestedGenderIds" -> {
                profile.addProperty(k, v)
                profile.add("InterestedGenders", items("Gender", v))
            }
            "City", "FirstName", "InfoAbout", "InfoAboutLove", "InfoAboutFamily", "InfoAboutSex" -> profile.addProperty(k, v)
            else -> {
                profile.add(k, value(v))
                val (dictionary, field) = dictionaryFields[k] ?: continue
                dictionaryItem(dictionary, v.toLongOrNull() ?: 0)?.let { profile.add(field, it) } ?: profile.remove(field)
            }
        }
    }
    call.files["Photos"]?.let {
        addPhoto(profile, it)
        syncPrimaryPhoto(profile)
    }
    call.files["PrimaryPhoto"]?.let { addPrimaryPhoto(profile, it) }
}

/** A photo uploaded as the avatar (part PrimaryPhoto: the sign-up screens) becomes the primary one. */
fun YammyServer.addPrimaryPhoto(profile: JsonObject, bytes: ByteArray) {
    addPhoto(profile, bytes)
    profile.add("PrimaryPhoto", photos(profile).last())
    syncPrimaryPhoto(profile)
}

fun YammyServer.myProfileRoutes() {
    // The private profile's photo upload (part Photos); its other fields are stored as sent.
    route("api/Profiles/UpdatePrivate") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        for ((k, v) in call.params) if (k != "Token") me.privateProfile.add(k, value(v))
        call.files["Photos"]?.let { addPhoto(me.privateProfile, it) }
        syncPrivateFlags(me)
        ok(true)
    }
    route("api/Profiles/RemoveMedia") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val id = call.long("Id")
        if (removePhoto(me.profile, id) == null && removePhoto(me.privateProfile, id) == null) return@route fail(404, "No such photo")
        media.remove(id)
        syncPrimaryPhoto(me.profile)
        syncPrivateFlags(me)
        ok(true)
    }
    route("api/Profiles/SetMediaPrimaryPhoto") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val photo = photos(me.profile).firstOrNull { it.asJsonObject["Id"].asLong == call.long("Id") }
            ?: return@route fail(404, "No such photo")
        me.profile.add("PrimaryPhoto", photo)
        ok(true)
    }
    route("api/Profiles/MoveMediaPrivate") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val photo = removePhoto(me.profile, call.long("Id")) ?: return@route fail(404, "No such photo")
        photos(me.privateProfile).add(photo)
        syncPrimaryPhoto(me.profile)
        syncPrivateFlags(me)
        ok(true)
    }
    route("api/Profiles/MoveMediaPublic") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val photo = removePhoto(me.privateProfile, call.long("Id")) ?: return@route fail(404, "No such photo")
        photos(me.profile).add(photo)
        syncPrimaryPhoto(me.profile)
        syncPrivateFlags(me)
        ok(true)
    }
    // The gifts I received: the gift events of my activity line (ChatRoutes' giveGift records them),
    // dated in seconds as the gift list reads them.
    route("api/Gifts/List") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        ok(JsonArray().apply {
            line.events.filter { it.ownerId == me.id && it.type == 11 }.forEach { add(it.json.deepCopy().apply { addProperty("EventDate", it.date / 1000) }) }
        })
    }

    for (name in dictionaries.keys) {
        route("api/Dictionaries/Get${name}List") {
            ok(JsonArray().apply { dictionaries.getValue(name).forEach { add(dictionaryItem(name, it.first)) } })
        }
    }
    route("api/Dictionaries/GetInterestList") {
        val list = JsonArray()
        for ((group, entries) in interestGroups) {
            val item = JsonObject()
            item.addProperty("Group", group)
            item.add("Items", interestItems(entries.joinToString { it.first.toString() }))
            list.add(item)
        }
        ok(list)
    }
    // nominatim's search: the places whose name starts with the query, as a bare JSON list.
    route("search") { call ->
        val query = call.str("city")?.trim() ?: ""
        val found = JsonArray()
        for (entry in places) {
            val name = entry[0] as String
            if (query.isEmpty() || !name.startsWith(query, true)) continue
            val place = JsonObject()
            place.addProperty("lat", entry[3] as Double)
            place.addProperty("lon", entry[4] as Double)
            place.addProperty("display_name", "$name, ${entry[1]}")
            val address = JsonObject()
            address.addProperty("city", name)
            address.addProperty("country", entry[1] as String)
            address.addProperty("country_code", entry[2] as String)
            place.add("address", address)
            found.add(place)
        }
        raw(found)
    }
}
