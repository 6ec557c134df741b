// Part of the backend stand-in (see YammyServer): accounts, sign-in and profiles (settings: SettingsRoutes.kt).
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/** Creates an account and its profile; the first name defaults to the user name. */
fun YammyServer.createAccount(userName: String, password: String, email: String? = null, phone: String? = null): YammyServer.Account {
    val account = YammyServer.Account(nextId(), userName, password, email, phone)
    account.profile.addProperty("UserId", account.id)
    account.profile.addProperty("FirstName", userName)
    account.profile.addProperty("UserName", userName)
    account.profile.addProperty("SexId", 1)
    account.privateProfile.addProperty("UserId", account.id)
    accounts.add(account)
    return account
}

/** A fresh session token for the account, as sign-in and registration hand out. */
fun YammyServer.signIn(account: YammyServer.Account): JsonObject {
    account.token = UUID.randomUUID().toString()
    account.tokens.add(account.token!!)
    val data = JsonObject()
    data.addProperty("AccessToken", account.token)
    return data
}

fun YammyServer.profileRoutes() {
    route("api/Profiles/SignIn") { call ->
        val social = call.str("SocialToken")
        val type = call.str("Type") ?: "Native"
        val account = if (type != "Native" && !social.isNullOrEmpty()) {
            accounts.firstOrNull { it.userName == "$type:$social" }
        } else {
            // The first of these the app filled (it sends the others empty or leaves them out).
            val login = listOf("UserName", "Email", "Phone").mapNotNull { call.str(it)?.takeIf { v -> v.isNotEmpty() } }.firstOrNull()
            accounts.firstOrNull { (it.userName == login || it.email == login || it.phone == login) && it.password == call.str("Password") }
        }
        when {
            account == null -> fail(513, "Wrong login or password")
            account.deleted -> fail(503, "The account was deleted")
            else -> ok(signIn(account))
        }
    }
    // Register: RegRoutes.kt.
    route("api/Profiles/SubscribeNotifications") { call ->
        val account = account(call) ?: return@route fail(401, "Not signed in")
        account.deviceToken = call.str("DeviceToken")
        ok(true)
    }
    route("api/Profiles/SignOut") { call ->
        val account = account(call) ?: return@route fail(401, "Not signed in")
        // This session only, or every session of the account (EveryWhere).
        if (call.bool("EveryWhere")) account.tokens.clear() else account.tokens.remove(call.token)
        if (call.bool("EveryWhere") || account.token == call.token) account.token = null
        ok(true)
    }
    route("api/Profiles/View2") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val id = call.long("Id")
        val account = if (id == 0L) me else account(id) ?: return@route fail(404, "No such user")
        if (account.id != me.id && call.int("nopush") != 1) addEvent(7, me, account)
        // Another's profile tells whether I blocked them, and the rest of what it is to me (UserProfileRoutes.kt).
        ok(encodeProfile(if (account === me) account.profile else account.profile.deepCopy().apply { addProperty("IsBlocked", account.id in me.blocked); viewerFlags(me, account, this) }))
    }
    route("api/Profiles/ViewPrivate") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val id = call.long("Id")
        val account = if (id == 0L) me else account(id) ?: return@route fail(404, "No such user")
        // With my access level per block (UserProfileRoutes.kt).
        ok(privateView(me, account))
    }
    route("api/Profiles/Update") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        // The fields typed, with the dictionary objects they name, and a Photos part (MyProfileRoutes.kt).
        updateProfile(me, call)
        ok(true)
    }
    route("api/Stats/Event") { ok(true) }
}
