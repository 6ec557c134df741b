package com.velrato.yammypremium.chat

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.createAccount
import com.velrato.yammypremium.server.postMessage
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the chat tests share: a server with ann and bob, and bob's "hi ann" to her. The phone has
 * granted the permissions the chat room asks for, and no chat an earlier test left open is still
 * marked open (or sending) in ChatRoomFragment's statics.
 */
abstract class ChatSetup {
    lateinit var server: YammyServer
    lateinit var ann: YammyServer.Account
    lateinit var bob: YammyServer.Account

    @Before
    fun start() {
        ChatRoomFragment.chatWithUser = 0
        ChatRoomFragment.sending = false
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server = AppHost.startServer()
        ann = server.user("ann")
        bob = server.user("bob")
        server.text(bob, ann, "hi ann")
    }

    @After
    fun stop() = server.stop()
}

/** Runs the app until [what] gives a value (as long as AppHost.await allows). */
fun <T : Any> until(what: () -> T?): T {
    AppHost.await { what() != null }
    return what() ?: error("Timed out")
}

/** An account the app opens on Home (it has a name, a birth date and a sex). */
fun YammyServer.user(name: String): YammyServer.Account =
    createAccount(name, "secret1").apply { profile.addProperty("BirthDate", 631152000L) }

/** A text another user sent (what their Chats/Send stores). */
fun YammyServer.text(from: YammyServer.Account, to: YammyServer.Account, text: String) =
    postMessage(from, to, JsonObject().apply { addProperty("Type", "Text"); addProperty("Text", text) })

/** What the conversation of [a] with [b] holds on the server, as "Type:Text-or-Url". */
fun YammyServer.stored(a: YammyServer.Account, b: YammyServer.Account) =
    chats.messages.filter { setOf(it.from, it.to) == setOf(a.id, b.id) }
        .map { it.obj.get("Type").asString + ":" + (it.obj.get("Text") ?: it.obj.get("Title") ?: it.obj.get("Url"))?.asString }

/** Signs [me] in and opens the chat tab. */
fun openChats(server: YammyServer, me: YammyServer.Account): MainActivity {
    val activity = AppHost.signedIn(server, me)
    activity.findViewById<View>(R.id.imgChat).performClick()
    AppHost.idle()
    return activity
}

/** Lets time pass on the main looper (debounces, a held record button). */
fun elapse(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The first view under [root] that shows exactly [text]. */
fun viewWithText(root: View, text: String): View? {
    if (root is TextView && root.text.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Opens the chat with [other] by tapping its row in the chat list. */
fun openRoom(server: YammyServer, me: YammyServer.Account, other: YammyServer.Account): MainActivity {
    val activity = openChats(server, me)
    val list = activity.findViewById<RecyclerView>(R.id.rvAllChats)
    // Another account's list, cached on this phone, shows until the server's arrives.
    var row = until { viewWithText(list, other.userName) }
    while (row.parent !== list) row = row.parent as View
    row.performClick()
    AppHost.idle()
    return activity
}

fun room(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("frag1") as ChatRoomFragment

/** A finger's tap on a list row (down, then up), as RecyclerItemClickListener reads touches. */
fun tapItem(list: RecyclerView, position: Int) {
    val row = list.layoutManager!!.findViewByPosition(position)!!
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val time = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    AppHost.idle()
}
