/*
 * Robolectric tests of the chat's live events, using the server, accounts and `openRoom` that
 * ChatSetup provides. Each test first waits until ann's ChatService has a link in the server's
 * hub. bob then acts through Line.call on the HTTP API, and the test waits with AppHost.await for
 * the app's reaction. The reactions are a message appearing in the open room, the status icon
 * going from delivered to read, or a notification from a service started with showNotification.
 */
package com.velrato.yammypremium.chat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.activity_line.Line
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.service.ChatService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * While ann's chat with bob is open, ChatService (which the room starts) holds a live
 * connection to the server, which pushes events 9, 17 and 18 as bob sends, fetches and reads.
 * Bob acts from his own device, through the server's HTTP API.
 */
@RunWith(RobolectricTestRunner::class)
class ChatEventsTest : ChatSetup() {

    /** Runs the app until the ChatService of [me] has connected to the server's live notifications. */
    private fun connected(me: YammyServer.Account) = AppHost.await { server.hub.links.values.any { it.account == me.id } }

    /**
     * Lists every notification the app has posted, via the shadow of the system
     * NotificationManager.
     */
    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun aMessageBobSendsShowsInTheOpenChat() {
        val activity = openRoom(server, ann, bob)
        // Waiting for the connection ensures the service is listening before bob sends, so the
        // push is not missed.
        connected(ann)

        // The message is URL-encoded: %20 is a space and %3F a question mark.
        Line.call(server, bob, "api/Chats/Send?ToUserId=${ann.id}&Message=are%20you%20there%3F")

        AppHost.await { "are you there?" in AppHost.texts(activity) }
        assertTrue("are you there?" in AppHost.texts(activity))
        // While the room is open, the message shows in the list and no notification is posted.
        assertEquals(0, notifications().size)
    }

    @Test
    fun myMessageShowsDeliveredThenSeenAsBobFetchesAndReadsIt() {
        // The message to bob exists before the room opens, so it is already in the list when the
        // room loads.
        server.text(ann, bob, "hello bob")
        val activity = openRoom(server, ann, bob)
        connected(ann)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the status icon of the row at adapter position 1 by the resource id of its
        // drawable; it is null until that row is bound.
        fun status() = list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<ImageView>(R.id.statusOfMessage)
            ?.let { shadowOf(it.drawable).createdFromResId }

        // bob fetching his chat list marks ann's message as delivered.
        Line.call(server, bob, "api/Chats/ListByPage?page=1")
        AppHost.await { status() == R.drawable.chat_delivered_status }
        assertEquals(R.drawable.chat_delivered_status, status())

        // bob opening the chat with ann marks the message as read.
        Line.call(server, bob, "api/Chats/ChatByPage?WithUserId=${ann.id}")
        AppHost.await { status() == R.drawable.chat_readed_status }
        assertEquals(R.drawable.chat_readed_status, status())
    }

    @Test
    fun aServiceAskedToNotifyShowsANotificationForANewMessage() {
        val activity = AppHost.signedIn(server, ann)
        // The service is started directly with the notify flag and without a room, so a new
        // message must surface as a notification.
        activity.startService(Intent(activity, ChatService::class.java).putExtra("showNotification", true))
        AppHost.idle()
        connected(ann)

        Line.call(server, bob, "api/Chats/Send?ToUserId=${ann.id}&Message=hi")

        AppHost.await { notifications().isNotEmpty() }
        // `single()` also fails if more than one notification was posted; "android.text" is the
        // notification's text extra.
        assertEquals("New message!", notifications().single().extras.getString("android.text"))
    }
}
