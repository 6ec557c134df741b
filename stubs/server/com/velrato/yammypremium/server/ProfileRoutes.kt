// Part of the backend stand-in (see YammyServer): accounts, sign-in, profiles and settings.
package com.velrato.yammypremium.server

import com.google.gson.JsonObject
import java.util.UUID

/** Creates an account and its profile; the first name defaults to the user name. */
fun YammyServer.createAccount(userName: String, password: String, email: String? = null, phone: String? = null): YammyServer.Account {
    val account = YammyServer.Account(nextId(), userName, password, email, phone)
    account.profile.addProperty("UserId", account.id)
    account.profile.addProperty("FirstName", userName)
    account.profile.addProperty("SexId", 1)
    account.privateProfile.addProperty("UserId", account.id)
    accounts.add(account)
    return account
}

/** A fresh session token for the account, as sign-in and registration hand out. */
fun YammyServer.signIn(account: YammyServer.Account): JsonObject {
    account.token = UUID.randomUUID().toString()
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
            val login = call.str("UserName") ?: call.str("Email") ?: call.str("Phone")
            accounts.firstOrNull { (it.userName == login || it.email == login || it.phone == login) && it.password == call.str("Password") }
        }
        when {
            account == null -> fail(513, "Wrong login or password")
            account.deleted -> fail(503, "The account was deleted")
            else -> ok(signIn(account))
        }
    }
    route("api/Profiles/Register") { call ->
        val type = call.str("Type") ?: "Native"
        val social = call.str("SocialToken")
        val userName = if (type != "Native" && !social.isNullOrEmpty()) "$type:$social"
        else call.str("UserName") ?: call.str("Email") ?: call.str("Phone") ?: ""
        if (userName.isEmpty()) fail(400, "No login given")
        else if (accounts.any { it.userName == userName }) fail(525, "The account exists")
        else ok(signIn(createAccount(userName, call.str("Password") ?: "", call.str("Email"), call.str("Phone"))))
    }
    route("api/Profiles/SubscribeNotifications") { call ->
        val account = account(call) ?: return@route fail(401, "Not signed in")
        account.deviceToken = call.str("DeviceToken")
        ok(true)
    }
    route("api/Profiles/SignOut") { call ->
        val account = account(call) ?: return@route fail(401, "Not signed in")
        account.token = null
        ok(true)
    }
    route("api/Profiles/View2") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val id = call.long("Id")
        val account = if (id == 0L) me else account(id) ?: return@route fail(404, "No such user")
        ok(encodeProfile(account.profile))
    }
    route("api/Profiles/ViewPrivate") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val id = call.long("Id")
        val account = if (id == 0L) me else account(id) ?: return@route fail(404, "No such user")
        ok(account.privateProfile)
    }
    route("api/Profiles/Update") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        for ((k, v) in call.params) if (k != "Token") me.profile.addProperty(k, v)
        ok(true)
    }
    route("api/UserSettings/Set") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        for ((k, v) in call.params) if (k != "Token") me.settings.addProperty(k, v)
        ok(true)
    }
    route("api/UserSettings/Get") { call ->
        ok(account(call)?.settings ?: return@route fail(401, "Not signed in"))
    }
    route("api/Stats/Event") { ok(true) }
}
