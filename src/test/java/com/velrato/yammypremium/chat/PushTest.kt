package com.velrato.yammypremium.chat

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import com.velrato.yammypremium.App
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.network.MyFirebaseMessagingService
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * J3: push messages, delivered to MyFirebaseMessagingService as Firebase delivers them (a
 * RemoteMessage of the message's bundle), and the dismissal receiver.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : ChatSetup() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val broadcasts = ArrayList<Intent>()

    @Before
    fun listen() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts.add(intent) }
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("custom-event-name").apply { addAction("message-chated") })
    }

    private fun signInAnn() = app.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit()
        .putString("access_token", server.signIn(ann).get("AccessToken").asString).commit()

    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** A message with a notification payload, as FCM hands it over: its data and the notification's keys in one bundle. */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        putString("from", "1234567890")
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "Yammy")
        putString("gcm.n.body", "body")
        data.forEach { (k, v) -> putString(k, v) }
    })

    private fun fromBob(type: Int, vararg more: Pair<String, String>) = push("EventType" to "$type", "FromUserId" to "${bob.id}",
        "ToUserId" to "${ann.id}", "Title" to "bob", "SubTitle" to "wrote to you", "Id" to "77", "Icon" to "media/5/", *more)

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun aNewTokenIsSubscribedOnlyForASignedInUser() {
        service().onNewToken("token-1")
        AppHost.idle()
        assertTrue(server.log.none { it.contains("SubscribeNotifications") })

        signInAnn()
        service().onNewToken("token-2")
        AppHost.idle()
        assertEquals("token-2", ann.deviceToken)
    }

    @Test
    fun aProfileEventRefreshesTheCachedProfiles() {
        signInAnn()
        ann.profile.addProperty("Balance", 42)
        service().onMessageReceived(fromBob(50))
        AppHost.idle()
        assertTrue(server.log.containsAll(listOf("GET /api/Profiles/ViewPrivate", "GET /api/Profiles/View2")))
        assertEquals(42f, App.publicProfile.balance)
    }

    @Test
    fun noNotificationWhileTheChatWithTheSenderIsOpen() {
        signInAnn()
        ChatRoomFragment.chatWithUser = bob.id.toInt()
        service().onMessageReceived(fromBob(9))
        AppHost.idle()
        assertEquals(0, notifications().size)
        assertEquals("message-chated", broadcasts.first().action)
    }

    @Test
    fun aDismissedNotificationIsLoggedWithItsEvent() {
        signInAnn()
        service().onMessageReceived(fromBob(9))
        AppHost.idle()
        notifications().single().deleteIntent.send()
        AppHost.idle()
        assertTrue(ShadowLog.getLogsForTag("AMPLITUDE_LOG").any { it.msg.startsWith("log: Push skip") && it.msg.contains("CHATED") })
    }
}
