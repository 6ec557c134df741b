// Part of the backend stand-in (see YammyServer): the live notifications ChatService follows, over
// SignalR's long-polling transport (protocol 1.3, as the signalr4j client speaks it) under
// directnotifications, hub directNotificationsHub. negotiate opens a connection for the session
// the query's Token names; connect answers at once, poll and reconnect wait (POLL_WAIT_SECONDS at
// most) for what was pushed to the connection; abort ends it. ChatRoutes pushes events 9, 17 and
// 18 as the users send, fetch and read. A stopping server answers every poll with a disconnect.
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class HubState {
    /** One client connection: its account and the hub invocations waiting for its next poll. */
    class Link(val account: Long) {
        val queue = LinkedBlockingQueue<JsonObject>()
    }

    /** The open connections by connection token. */
    val links = ConcurrentHashMap<String, Link>()
    /** Set by YammyServer.stop: every poll answers with a disconnect. */
    @Volatile var closing = false
}

/** Under the client's 15 s read timeout and the KeepAliveTimeout its heartbeat watches. */
const val POLL_WAIT_SECONDS = 5L

/** Queued to a waiting poll to end its wait (the server is stopping). */
private val WAKE = JsonObject()

/** Pushes an event (an ActivityLineObject's JSON, as a string in A[0]) to each connection of the account. */
fun YammyServer.push(to: Long, event: JsonObject) {
    val invocation = JsonObject().apply {
        addProperty("H", "directNotificationsHub")
        addProperty("M", "notify")
        add("A", JsonArray().apply { add(event.toString()) })
    }
    hub.links.values.filter { it.account == to }.forEach { it.queue.add(invocation) }
}

/** Tells every open poll to disconnect and waits (bounded) till each connection has been told. */
fun YammyServer.closeHub() {
    hub.closing = true
    hub.links.values.forEach { it.queue.add(WAKE) }
    val end = System.nanoTime() + 2_000_000_000
    while (hub.links.isNotEmpty() && System.nanoTime() < end) Thread.sleep(10)
}

/**
 * What a connection's connect (at once), poll or reconnect (after a wait) answers: the invocations
 * pushed to it. The client aborts before it reconnects: reconnect opens the connection again.
 */
private fun YammyServer.receive(call: YammyServer.Call, wait: Boolean, reopen: Boolean = false): YammyServer.Reply {
    val token = call.str("connectionToken") ?: ""
    val me = account(call)
    val link = (if (reopen && me != null) hub.links.getOrPut(token) { HubState.Link(me.id) } else hub.links[token])
        ?.takeIf { it.account == me?.id }
    val first = if (wait) link?.queue?.poll(POLL_WAIT_SECONDS, TimeUnit.SECONDS) else null
    if (link == null || hub.closing) {
        hub.links.remove(token)
        return raw(JsonObject().apply { addProperty("D", 1) })
    }
    val messages = JsonArray()
    (listOfNotNull(first) + generateSequence { link.queue.poll() }).filter { it !== WAKE }.forEach { messages.add(it) }
    return raw(JsonObject().apply {
        addProperty("C", nextId().toString())
        if (!wait) addProperty("S", 1)
        add("M", messages)
    })
}

fun YammyServer.hubRoutes() {
    route("directnotifications/negotiate") { call ->
        val me = account(call) ?: return@route YammyServer.Reply(false, null, 401, raw = true)
        val token = UUID.randomUUID().toString()
        hub.links[token] = HubState.Link(me.id)
        raw(JsonObject().apply {
            addProperty("Url", "/directnotifications")
            addProperty("ConnectionToken", token)
            addProperty("ConnectionId", token)
            addProperty("KeepAliveTimeout", 20.0)
            addProperty("DisconnectTimeout", 30.0)
            addProperty("TryWebSockets", false)
            addProperty("ProtocolVersion", "1.3")
        })
    }
    route("directnotifications/connect") { call -> receive(call, false) }
    route("directnotifications/reconnect") { call -> receive(call, true, reopen = true) }
    route("directnotifications/poll") { call -> receive(call, true) }
    route("directnotifications/start") { raw(JsonObject().apply { addProperty("Response", "started") }) }
    route("directnotifications/ping") { raw(JsonObject().apply { addProperty("Response", "pong") }) }
    route("directnotifications/abort") { call ->
        hub.links.remove(call.str("connectionToken") ?: "")
        raw(true)
    }
}
