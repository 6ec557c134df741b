package com.velrato.yammypremium.chat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.github.signalr4j.client.Connection
import com.github.signalr4j.client.MessageReceivedHandler
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velrato.yammypremium.R
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.service.ChatService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J5: ChatService turns the hub's events 9, 17 and 18 into the broadcasts the open chat follows.
 * The events are handed to the handler the service registers on its hub connection, as the
 * SignalR client does when the hub pushes one.
 */
@RunWith(RobolectricTestRunner::class)
class ChatEventsTest : ChatSetup() {

    /** Starts the service as ChatRoomFragment asks for it; returns what the hub calls with a message. */
    private fun service(showNotification: Boolean): MessageReceivedHandler {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatService::class.java).putExtra("showNotification", showNotification)
        val service = Robolectric.buildService(ChatService::class.java, intent).create().startCommand(0, 1).get()
        val connection = ChatService::class.java.getDeclaredField("connection").apply { isAccessible = true }.get(service)
        return Connection::class.java.getDeclaredField("mOnReceived").apply { isAccessible = true }.get(connection) as MessageReceivedHandler
    }

    /** A hub invocation: the event, an ActivityLineObject, as a JSON string in A[0]. */
    private fun event(type: Int, ids: Long = 0) = JsonObject().apply {
        addProperty("H", "directNotificationsHub")
        addProperty("M", "notify")
        val event = JsonObject().apply {
            addProperty("EventType", type)
            addProperty("FromUserId", bob.id)
            addProperty("Ids", ids)
            addProperty("Title", "bob")
        }
        add("A", JsonArray().apply { add(event.toString()) })
    }

    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun aMessageEventBringsTheNewMessageIntoTheOpenChatAndNotifiesWhenAsked() {
        val activity = openRoom(server, ann, bob)
        val hub = service(showNotification = true)

        server.text(bob, ann, "are you there?")
        hub.onMessageReceived(event(9))
        AppHost.idle()

        assertTrue(AppHost.texts(activity).contains("are you there?"))
        assertEquals("New message!", notifications().single().extras.getString("android.text"))
    }

    @Test
    fun deliveredAndSeenEventsMarkMyMessages() {
        val mine = server.text(ann, bob, "hello bob")
        val activity = openRoom(server, ann, bob)
        val hub = service(showNotification = false)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun status(): Int {
            val icon = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.statusOfMessage)
            return shadowOf(icon.drawable).createdFromResId
        }

        hub.onMessageReceived(event(17, mine.id))
        AppHost.idle()
        assertEquals(R.drawable.chat_delivered_status, status())

        hub.onMessageReceived(event(18))
        AppHost.idle()
        assertEquals(R.drawable.chat_readed_status, status())
        assertEquals(0, notifications().size)
    }
}
