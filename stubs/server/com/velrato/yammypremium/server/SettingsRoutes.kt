// Part of the backend stand-in (see YammyServer): user settings, languages, linked social
// accounts, blocked users, hiding/erasing/deleting the account, and the help pages.
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The languages the server knows: id, code, English and native name. */
private val languageList = listOf(
    Triple(1L, "en", "English" to "English"), Triple(2L, "ru", "Russian" to "русский"),
    Triple(3L, "de", "German" to "Deutsch"), Triple(4L, "fr", "French" to "français"),
    Triple(5L, "es", "Spanish" to "español"), Triple(6L, "it", "Italian" to "italiano"),
    Triple(7L, "nl", "Dutch" to "Nederlands"))

private fun language(id: Long): JsonObject? = languageList.firstOrNull { it.first == id }?.let { (id, code, names) ->
    JsonObject().apply {
        addProperty("Id", id); addProperty("Name", code)
        addProperty("EnglishName", names.first); addProperty("NativeName", names.second)
    }
}

/** Help topics and their articles (question, answer). */
private val helpTopics = linkedMapOf(
    "Account" to listOf(
        "How do I change my password?" to "Open Settings, Account, and tap \"Forgot password\": a code is sent to your login.",
        "How do I hide my profile?" to "Open Settings, Account parameters, Delete profile, and turn on \"Hide profile\"."),
    "Payments" to listOf(
        "What does YaMax give?" to "Unlimited chats, king likes, private profiles and a place at the top.",
        "Where do I enter a promo code?" to "Open Settings, Billing, and tap the button at the top right."))

/** Day count before a requested deletion is carried out. */
const val DELETE_AFTER_DAYS = 14

/** Every setting the app reads, with the value a new account has. */
private val settingDefaults = mapOf(
    "VisibleToSearchEngines" to true, "AllowToShareProfile" to true, "NotifyOnChat" to true,
    "NotifyOnLike" to true, "NotifyOnSuperLike" to true, "NotifyOnFollower" to true, "Subscribed" to true,
    "NotifyOnGift" to true, "HideLinkedAccounts" to false, "Hidden" to false, "TranslateChats" to false,
    "DeleteRequested" to false)

fun YammyServer.settingsRoutes() {
    route("api/UserSettings/Get") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val data = me.settings.deepCopy()
        for ((k, v) in settingDefaults) if (!data.has(k)) data.addProperty(k, v)
        data.addProperty("UserId", me.id)
        data.addProperty("DeleteAfter", if (me.deleted) DELETE_AFTER_DAYS else 0)
        if (data.has("LanguageId")) language(data.get("LanguageId").asLong)?.let { data.add("Language", it) }
        ok(data)
    }
    route("api/UserSettings/Set") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        // 46 is what the app sends when it can't tell the device's language (the server's default).
        if (call.str("LanguageId") != null && call.long("LanguageId") != 46L && language(call.long("LanguageId")) == null) return@route fail(400, "No such language")
        for ((k, v) in call.params) when {
            k == "Token" -> {}
            v == "true" || v == "false" -> me.settings.addProperty(k, v == "true")
            v.toLongOrNull() != null -> me.settings.addProperty(k, v.toLong())
            else -> me.settings.addProperty(k, v)
        }
        ok(true)
    }
    route("api/Dictionaries/GetLanguageList") {
        ok(JsonArray().apply { languageList.forEach { add(language(it.first)) } })
    }
    route("api/UserLanguages/List") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        ok(JsonArray().apply { me.languages.forEach { add(language(it)) } })
    }
    route("api/UserLanguages/Add") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        // The whole choice, as "id, id": it replaces the list.
        val ids = (call.str("LanguageId") ?: "").split(',').mapNotNull { it.trim().toLongOrNull() }
        if (ids.any { language(it) == null }) return@route fail(400, "No such language")
        me.languages.retainAll(ids)
        me.languages.addAll(ids)
        ok(true)
    }
    route("api/UserLanguages/Delete") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        ok(me.languages.remove(call.long("LanguageId")))
    }
    route("api/UserSettings/LinkAccount") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val type = call.str("Type") ?: ""
        val token = call.str("SocialToken") ?: ""
        when {
            type !in listOf("FB", "VK", "OK", "GG", "TW", "IG") || token.isEmpty() -> fail(400, "No social account given")
            accounts.any { it !== me && it.linked[type] == token } -> fail(527, "This social account is linked to another profile")
            else -> { me.linked[type] = token; ok(true) }
        }
    }
    route("api/Profiles/Verifications") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val user = if (call.long("UserId") == 0L) me else account(call.long("UserId")) ?: return@route fail(404, "No such user")
        val hidden = user !== me && user.settings.get("HideLinkedAccounts")?.asBoolean == true
        ok(JsonArray().apply { if (!hidden) user.linked.keys.sorted().forEach { add(JsonObject().apply { addProperty("Type", it) }) } })
    }
    route("api/Profiles/Blocked") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        ok(JsonArray().apply { me.blocked.mapNotNull { account(it) }.forEach { add(it.profile) } })
    }
    route("api/Profiles/UnBlock") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        ok(me.blocked.remove(call.long("Id")))
    }
    route("api/Profiles/EraseData") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        // Everything the user filled in goes; the login, name, birth date, sex and what was paid for stay.
        val kept = listOf("UserId", "UserName", "FirstName", "BirthDate", "SexId", "Balance", "IsYaMaxEnabled",
            "YaMaxEnabledServiceId", "IsYaMaxTrialAllowed", "Services")
        for (key in me.profile.keySet().toList()) if (key !in kept) me.profile.remove(key)
        for (key in me.privateProfile.keySet().toList()) if (key != "UserId") me.privateProfile.remove(key)
        ok(true)
    }
    route("api/Profiles/Delete") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        me.deleted = true
        me.settings.addProperty("DeleteRequested", true)
        ok(true)
    }
    route("api/Profiles/UnDelete") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        me.deleted = false
        me.settings.addProperty("DeleteRequested", false)
        ok(true)
    }
    route("api/Help/Topics") {
        ok(JsonArray().apply {
            helpTopics.keys.forEachIndexed { i, title -> add(JsonObject().apply { addProperty("Id", i + 1); addProperty("Title", title) }) }
        })
    }
    route("api/Help/Articles") { call ->
        val articles = helpTopics.values.elementAtOrNull(call.int("TopicId") - 1) ?: return@route fail(404, "No such topic")
        ok(JsonArray().apply { articles.forEach { (q, a) -> add(JsonObject().apply { addProperty("Title", q); addProperty("Content", a) }) } })
    }
    route("api/Chats/Support") { call ->
        account(call) ?: return@route fail(401, "Not signed in")
        ok((accounts.firstOrNull { it.userName == "support" } ?: createAccount("support", java.util.UUID.randomUUID().toString())).id)
    }
}
