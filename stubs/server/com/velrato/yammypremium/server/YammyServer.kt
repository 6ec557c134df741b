// Stand-in for the app's backend, which can't be had here: a small HTTP server on a loopback port
// (okhttp's MockWebServer with a Dispatcher) keeping accounts, profiles and the rest in memory.
// The tests and the start command run it; the app reaches it through its API address setting
// (APIUtils' current_api preference). Each area's endpoints are in the *Routes.kt files beside it.
package com.velrato.yammypremium.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicLong

class YammyServer : Dispatcher() {

    /** One request as the handlers see it: its query and form (or multipart text) fields. */
    class Call(val request: RecordedRequest, val params: Map<String, String>, val files: Map<String, ByteArray>) {
        val token: String? get() = params["Token"] ?: params["token"]
        fun str(name: String): String? = params[name] ?: params.entries.firstOrNull { it.key.equals(name, true) }?.value
        fun long(name: String): Long = str(name)?.toLongOrNull() ?: 0L
        fun int(name: String): Int = str(name)?.toIntOrNull() ?: 0
        fun bool(name: String): Boolean = str(name)?.equals("true", true) == true
    }

    /** What a handler returns: the body's status and data, or a failure with a code. */
    class Reply(val status: Boolean, val data: Any?, val code: Int? = null, val localized: String? = null, val raw: Boolean = false) {
        /** The reply asks the app to show its review dialog (ModelSimpleResponse.isReviewDialog). */
        var reviewDialog = false
    }

    class Account(val id: Long, var userName: String, var password: String, var email: String?, var phone: String?) {
        var token: String? = null
        val profile = JsonObject()
        val privateProfile = JsonObject()
        val settings = JsonObject()
        var deviceToken: String? = null
        var deleted = false
        /** When the account registered (the "new users" search filter reads it). */
        var created = System.currentTimeMillis()
        /** Every live session token (one per signed-in device); token is the latest. */
        val tokens = CopyOnWriteArraySet<String>()
        /** Ids of the users this account blocked. */
        val blocked = CopyOnWriteArraySet<Long>()
        /** Linked social accounts: type (FB, VK, OK, GG, TW, IG) to its token. */
        val linked = ConcurrentHashMap<String, String>()
        /** Ids of the languages the account speaks (UserLanguages). */
        val languages = CopyOnWriteArraySet<Long>()
    }

    val gson = Gson()
    private val web = MockWebServer()
    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()
    private val ids = AtomicLong(100)
    val accounts = CopyOnWriteArrayList<Account>()
    /** Every request the app sent, in order ("METHOD path"), for tests to check. */
    val log = CopyOnWriteArrayList<String>()
    /** The Hot page's likes, matches and popup answers (HotRoutes). */
    val hot = HotState()
    /** The activity line's events, matches, contacts and private access (LineRoutes). */
    val line = LineState()
    /** The conversations, and the files sent in them (ChatRoutes.kt). */
    val chats = ChatState()
    /** The live notifications' connections (HubRoutes.kt). */
    val hub = HubState()
    /** The card processor stand-in's payments by id, and the promo codes with their credits (BillingRoutes.kt). */
    val payments = ConcurrentHashMap<Int, JsonObject>()
    val promoCodes = ConcurrentHashMap<String, Int>()
    /** Uploaded profile photos' bytes by media id (MyProfileRoutes.kt). */
    val media = ConcurrentHashMap<Long, ByteArray>()
    /** Confirmation codes sent, by "purpose:login or id": the code and when it was sent (RegRoutes.kt). */
    val codes = ConcurrentHashMap<String, Pair<String, Long>>()
    /** Where the IP lookups place an address (RegRoutes.kt); a test fills it for its caller. */
    val geo = ConcurrentHashMap<String, Geo>()
    /** Reports of users and reviews of the app (UserProfileRoutes.kt). */
    val userProfiles = UserProfileState()

    init {
        profileRoutes()
        hotRoutes()
        settingsRoutes()
        billingRoutes()
        lineRoutes()
        chatRoutes()
        myProfileRoutes()
        homeRoutes()
        regRoutes()
        userProfileRoutes()
        hubRoutes()
    }

    fun nextId() = ids.incrementAndGet()

    /** Starts on a free loopback port; returns the base address to store as the app's API. */
    fun start(): String {
        web.dispatcher = this
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        return web.url("/").toString()
    }

    /** Stops; the live notifications' connections are told to disconnect first (HubRoutes.kt). */
    fun stop() {
        closeHub()
        web.shutdown()
    }

    fun route(path: String, handler: (Call) -> Reply) {
        routes[path.trim('/').lowercase()] = handler
    }

    fun ok(data: Any? = true) = Reply(true, data)
    fun fail(code: Int, localized: String) = Reply(false, null, code, localized)
    /** A reply of another service's API (QuickPay's): the data itself, without the envelope. */
    fun raw(data: Any) = Reply(true, data, raw = true)

    /**
     * The signed-in account of a call, found by its token. A deleted account keeps its open
     * sessions while the deletion is pending (it may be cancelled there); sign-in refuses it.
     */
    fun account(call: Call): Account? = call.token?.let { t -> accounts.firstOrNull { it.token == t || t in it.tokens } }

    fun account(id: Long): Account? = accounts.firstOrNull { it.id == id }

    /** The app reads View2's data as Base64 of the profile's JSON. */
    fun encodeProfile(profile: JsonObject): String = Base64.getEncoder().encodeToString(gson.toJson(profile).toByteArray(Charsets.UTF_8))

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath().trim('/').lowercase()
        log.add("${request.method} ${url.encodedPath()}")
        val params = LinkedHashMap<String, String>()
        for (name in url.queryParameterNames()) params[name] = url.queryParameter(name) ?: ""
        val files = LinkedHashMap<String, ByteArray>()
        val body = request.body.readByteArray()
        val type = request.getHeader("Content-Type") ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (pair in String(body, Charsets.UTF_8).split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
                params[k] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
            }
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        }
        val handler = routes[path] ?: return MockResponse().setResponseCode(404)
        val call = Call(request, params, files)
        val reply = try {
            handler(call)
        } catch (e: Exception) {
            fail(500, e.toString())
        }
        return json(reply)
    }

    private fun json(reply: Reply): MockResponse {
        if (reply.raw) return MockResponse().setResponseCode(if (reply.status) 200 else reply.code ?: 500)
            .setHeader("Content-Type", "application/json").setBody(gson.toJson(toJson(reply.data)))
        val root = JsonObject()
        root.addProperty("status", reply.status)
        root.addProperty("serverTime", System.currentTimeMillis())
        if (reply.reviewDialog) root.addProperty("isReviewDialog", true)
        if (reply.status) {
            root.add("data", toJson(reply.data))
        } else {
            val data = JsonObject()
            data.addProperty("code", reply.code)
            data.addProperty("localized", reply.localized)
            // What else a failure tells (e.g. 525's "message" with the seconds left).
            (reply.data as? JsonObject)?.entrySet()?.forEach { data.add(it.key, it.value) }
            root.add("data", data)
            root.addProperty("code", reply.code)
            root.addProperty("localized", reply.localized)
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(root))
    }

    fun toJson(value: Any?): JsonElement = if (value is JsonElement) value else gson.toJsonTree(value)

    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = part.substring(0, headerEnd)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (headers.contains("filename=")) files[name] = content
            else params[name] = String(content, Charsets.UTF_8)
        }
    }
}
