// Part of the backend stand-in (see YammyServer): sign-up, confirmation codes, password recovery,
// and the outside lookups the sign-up screens make (the device's IP address, its country and its
// city), which the app reaches through settings pointing at this server (the city search is
// MyProfileRoutes').
package com.velrato.yammypremium.server

import com.google.gson.JsonObject
import java.net.InetAddress
import java.util.Random

/** Where an IP address is, as the geo lookups answer it (filled by a test for its caller). */
class Geo(val iso: String, val phone: String, val countryName: String, val city: String, val lat: Double, val lon: Double)

private val random = Random()

/**
 * Sends a 4-digit code under [key] ("available:<login>", "confirm:<id>", "recover:<id>") to
 * [to], as an SMS or mail gateway would: it is printed so a person can type it. A code not used
 * yet is sent again unchanged.
 */
fun YammyServer.sendCode(key: String, to: String): String {
    val code = codes[key]?.first ?: String.format("%04d", random.nextInt(10000))
    codes[key] = Pair(code, System.currentTimeMillis())
    println("[YammyServer] code $code sent to $to")
    return code
}

private fun YammyServer.codeMatches(key: String, code: String?) = code != null && codes[key]?.first == code

/** The account whose user name, e-mail or phone is [login] (deleted ones too), or null. */
fun YammyServer.findLogin(login: String?): YammyServer.Account? =
    login?.takeIf { it.isNotEmpty() }?.let { l -> accounts.firstOrNull { it.userName.equals(l, true) || it.email.equals(l, true) || it.phone == l } }

private fun YammyServer.newAccount(userName: String, password: String, email: String?, phone: String?): YammyServer.Account {
    val account = createAccount(userName, password, email, phone)
    // A new profile is empty until the user fills it in.
    account.profile.remove("FirstName")
    account.profile.remove("SexId")
    return account
}

private fun YammyServer.wrongCode() = fail(526, "Wrong confirmation code")

fun YammyServer.regRoutes() {
    // By UserName: a free login gets a confirmation code (the data); by Email/Phone: true when free.
    route("api/Profiles/Available") { call ->
        val userName = call.str("UserName")
        val account = findLogin(userName) ?: findLogin(call.str("Email")) ?: findLogin(call.str("Phone"))
        when {
            account?.deleted == true -> fail(503, "This account was deleted")
            account != null -> fail(512, "This login is already taken")
            userName != null -> ok(sendCode("available:${userName.lowercase()}", userName))
            else -> ok(true)
        }
    }
    route("api/Profiles/Register") { call ->
        val type = call.str("Type") ?: "Native"
        val social = call.str("SocialToken").orEmpty()
        val userName = call.str("UserName").orEmpty()
        val email = call.str("Email").orEmpty()
        val phone = call.str("Phone").orEmpty()
        val password = call.str("Password").orEmpty()
        when {
            type != "Native" -> {
                if (social.isEmpty()) return@route fail(515, "No social token")
                // A Twitter token is checked together with its secret.
                if (type == "TW" && call.str("SessionSecretKey").isNullOrEmpty()) return@route fail(515, "No session secret key")
                if (findLogin("$type:$social") != null) return@route fail(512, "This account already exists")
                ok(signIn(newAccount("$type:$social", "", null, null)))
            }
            // The phone or e-mail of the Available check, with the code it sent.
            userName.isNotEmpty() -> {
                if (!codeMatches("available:${userName.lowercase()}", call.str("Code"))) return@route wrongCode()
                if (findLogin(userName) != null) return@route fail(512, "This login is already taken")
                if (password.length < 4) return@route fail(515, "The password is too short")
                codes.remove("available:${userName.lowercase()}")
                val isEmail = userName.contains("@")
                ok(signIn(newAccount(userName, password, if (isEmail) userName else null, if (isEmail) null else userName)))
            }
            // The profile form: the e-mail or phone is confirmed afterwards with the code sent now.
            else -> {
                val login = email.ifEmpty { phone }
                if (login.isEmpty()) return@route fail(515, "No e-mail or phone")
                if (findLogin(email) != null || findLogin(phone) != null) return@route fail(512, "This e-mail or phone is already registered")
                if (password.length < 4) return@route fail(515, "The password is too short")
                val account = newAccount(login, password, email.ifEmpty { null }, phone.ifEmpty { null })
                call.str("Name")?.let { account.profile.addProperty("FirstName", it) }
                call.str("SexId")?.toIntOrNull()?.let { account.profile.addProperty("SexId", it) }
                call.str("BirthDate")?.toLongOrNull()?.let { account.profile.addProperty("BirthDate", it) }
                call.files["PrimaryPhoto"]?.let { addPrimaryPhoto(account.profile, it) }
                sendCode("confirm:${account.id}", login)
                ok(signIn(account))
            }
        }
    }
    route("api/Profiles/Confirm") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        if (!codeMatches("confirm:${me.id}", call.str("Code"))) return@route wrongCode()
        codes.remove("confirm:${me.id}")
        ok(true)
    }
    // By UserName, or by Email/Phone; a code asked again within a minute is refused with 525.
    route("api/Profiles/Recover") { call ->
        val login = call.str("UserName") ?: call.str("Email")?.takeIf { it.isNotEmpty() } ?: call.str("Phone")
        val account = findLogin(login) ?: return@route fail(404, "No account with this login")
        val left = 60 - (System.currentTimeMillis() - (codes["recover:${account.id}"]?.second ?: 0L)) / 1000
        if (left > 0) {
            val data = JsonObject()
            data.addProperty("message", "Try again in $left seconds")
            return@route YammyServer.Reply(false, data, 525, "The code has already been sent")
        }
        sendCode("recover:${account.id}", login!!)
        ok(true)
    }
    route("api/Profiles/RecoverAllowed") { call ->
        val account = findLogin(call.str("UserName")) ?: return@route fail(404, "No account with this login")
        if (codeMatches("recover:${account.id}", call.str("Code"))) ok(true) else wrongCode()
    }
    route("api/Profiles/RecoverChangePassword") { call ->
        changePassword(findLogin(call.str("UserName")), call.str("Code"), call.str("NewPassword").orEmpty())
    }
    route("api/Profiles/ChangePassword") { call ->
        changePassword(findLogin(call.str("Email")) ?: findLogin(call.str("Phone")), call.str("Code"), call.str("NewPassword").orEmpty())
    }

    // Outside lookups, by the caller's address: the address itself (ipify), its country
    // (sypexgeo, under the path its setting adds) and its city (ipapi).
    route("") { call -> raw(JsonObject().apply { addProperty("ip", caller(call)) }) }
    route("sypexgeo/json") { call ->
        val geo = geo[caller(call)]
        val country = JsonObject()
        country.addProperty("iso", geo?.iso.orEmpty())
        country.addProperty("phone", geo?.phone.orEmpty())
        raw(JsonObject().apply { addProperty("ip", caller(call)); add("country", country) })
    }
    route("json") { call ->
        // An address it can't place: ipapi's error, with an HTTP error status.
        val geo = geo[caller(call)] ?: return@route YammyServer.Reply(false, JsonObject().apply {
            addProperty("error", true)
            addProperty("reason", "Reserved IP Address")
        }, 404, raw = true)
        raw(JsonObject().apply {
            addProperty("city", geo.city)
            addProperty("country_name", geo.countryName)
            addProperty("country_code", geo.iso)
            addProperty("latitude", geo.lat)
            addProperty("longitude", geo.lon)
        })
    }
}

private fun YammyServer.changePassword(account: YammyServer.Account?, code: String?, newPassword: String): YammyServer.Reply {
    if (account == null) return fail(404, "No account with this login")
    if (!codeMatches("recover:${account.id}", code)) return wrongCode()
    if (newPassword.length < 4) return fail(515, "The password is too short")
    codes.remove("recover:${account.id}")
    account.password = newPassword
    // Recovering the password restores a deleted account.
    account.deleted = false
    return ok(true)
}

/** The caller's address: on loopback, the one it connected to. */
private fun caller(call: YammyServer.Call): String = InetAddress.getByName(call.request.requestUrl!!.host()).hostAddress
