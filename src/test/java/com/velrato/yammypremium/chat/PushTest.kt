/*
 * Feeds push messages into MyFirebaseMessagingService in the shape Firebase delivers them. It
 * checks the resulting notifications, local broadcasts, server calls and the screens a tap leads
 * to. A local receiver registered before each test collects every intent carrying either of the
 * service's two actions, in arrival order. Ann counts as signed in only after signInAnn writes an
 * access token into the preferences the app reads. Each test builds a fresh service instance.
 */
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
import android.widget.TextView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.home.Home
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
import com.google.android.material.R as MaterialR

/**
 * Push messages, delivered to MyFirebaseMessagingService as Firebase delivers them (a
 * RemoteMessage of the message's bundle), and the dismissal receiver.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : ChatSetup() {

    /**
     * A getter, so it returns the application of whichever test is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the receiver registered in listen, in arrival order.
     */
    private val broadcasts = ArrayList<Intent>()

    @Before
    fun listen() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts.add(intent) }
        }
        // Both actions share one filter, so a single receiver records every broadcast and their
        // relative order.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("custom-event-name").apply { addAction("message-chated") })
    }

    /**
     * commit rather than apply, so the token is on disk before the service runs.
     */
    private fun signInAnn() = app.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit()
        .putString("access_token", server.signIn(ann).get("AccessToken").asString).commit()

    /**
     * create runs the service's onCreate, as the system does before delivering a message.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** A message with a notification payload, as FCM hands it over: its data and the notification's keys in one bundle. */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        // The gcm.n keys carry the notification payload, which FCM puts in the same bundle as the
        // data.
        putString("from", "1234567890")
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "Yammy")
        putString("gcm.n.body", "body")
        data.forEach { (k, v) -> putString(k, v) }
    })

    /**
     * The extra pairs are put after the defaults, so a repeated key such as Title replaces the
     * default in the bundle.
     */
    private fun fromBob(type: Int, vararg more: Pair<String, String>) = push("EventType" to "$type", "FromUserId" to "${bob.id}",
        "ToUserId" to "${ann.id}", "Title" to "bob", "SubTitle" to "wrote to you", "Id" to "77", "Icon" to "media/5/", *more)

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * The intent stored in the notification's PendingIntent, which is what a tap would start.
     */
    private fun tapIntent(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    /**
     * Searches the whole window for the view with this id, which finds the snackbar's text or
     * action.
     */
    private fun snack(main: MainActivity, id: Int) = Home.find(main.window.decorView) { it.id == id } as TextView

    @Test
    fun aNewTokenIsSubscribedOnlyForASignedInUser() {
        // No token is saved yet, so nothing is sent to the server.
        service().onNewToken("token-1")
        AppHost.idle()
        assertTrue(server.log.none { it.contains("SubscribeNotifications") })

        signInAnn()
        service().onNewToken("token-2")
        AppHost.idle()
        // With a token saved, the new device token reaches ann's account.
        assertEquals("token-2", ann.deviceToken)
    }

    @Test
    fun aProfileEventRefreshesTheCachedProfiles() {
        signInAnn()
        ann.profile.addProperty("Balance", 42)
        // This event makes the service fetch both profiles again; the balance of 42 set on the
        // server shows the fresh copy was stored.
        service().onMessageReceived(fromBob(50))
        AppHost.idle()
        assertTrue(server.log.containsAll(listOf("GET /api/Profiles/ViewPrivate", "GET /api/Profiles/View2")))
        assertEquals(42f, App.publicProfile.balance)
    }

    @Test
    fun anEventNotifiesAndItsTapOpensMainWhoseSnackbarLeadsToTheEventsScreen() {
        signInAnn()
        service().onMessageReceived(fromBob(12, "Title" to "You have a match"))
        AppHost.idle()

        val notification = notifications().single()
        assertEquals("You have a match", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("wrote to you", notification.extras.getString(Notification.EXTRA_TEXT))
        // A notified event sends both broadcasts, with message-chated first.
        assertEquals(listOf("message-chated", "custom-event-name"), broadcasts.map { it.action })

        val tap = tapIntent(notification)
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("12", tap.getStringExtra("EventType"))
        assertEquals("${bob.id}", tap.getStringExtra("FromUserId"))
        // Opens main as ann with the tap's intent, as launching from the notification would.
        val main = Home.open(server, ann, intent = tap)
        assertEquals("You have a match", snack(main, MaterialR.id.snackbar_text).text.toString())
        snack(main, MaterialR.id.snackbar_action).performClick()
        // The snackbar action opens the events screen asynchronously, so the test waits for it.
        AppHost.await { "FragmentActivityLineNew" in AppHost.fragments(main) }
        assertTrue(AppHost.fragments(main).contains("FragmentActivityLineNew"))
    }

    @Test
    fun aPrivatePreferenceMatchCarriesWhatItsDialogShows() {
        signInAnn()
        val match = """{"FromUser":{"FirstName":"bob","PrimaryPhoto":{"Url":"photos/1/"}},
            "PrivatePreferences":[{"Icon":{"Url":"prefs/1/"}},{"Icon":{"Url":"prefs/2/"}}]}"""
        service().onMessageReceived(fromBob(105, "MatchApiObject" to match))
        AppHost.idle()

        val tap = tapIntent(notifications().single())
        assertEquals("bob", tap.getStringExtra("UsernameForDialog"))
        assertEquals("photos/1/", tap.getStringExtra("UserImageForDialog"))
        assertEquals("2", tap.getStringExtra("CountForDialog"))
        assertEquals("prefs/1/", tap.getStringExtra("FirstForDialog"))
        assertEquals("prefs/2/", tap.getStringExtra("SecondForDialog"))
        // The match has only two preferences, so the third extra is the empty string.
        assertEquals("", tap.getStringExtra("ThirdForDialog"))
        // The broadcast carries the same fields as the tap's intent.
        assertEquals("bob", broadcasts.last().getStringExtra("UsernameForDialog"))
    }

    @Test
    fun noNotificationWhileTheChatWithTheSenderIsOpen() {
        signInAnn()
        // Marks bob's chat as open through the same static the room sets.
        ChatRoomFragment.chatWithUser = bob.id.toInt()
        service().onMessageReceived(fromBob(9))
        AppHost.idle()
        // No notification is posted, but the message-chated broadcast still goes out.
        assertEquals(0, notifications().size)
        assertEquals("message-chated", broadcasts.first().action)
    }

    @Test
    fun aDismissedNotificationIsLoggedWithItsEvent() {
        signInAnn()
        service().onMessageReceived(fromBob(9))
        AppHost.idle()
        // Sending the delete intent does what swiping the notification away does.
        notifications().single().deleteIntent.send()
        AppHost.idle()
        // The skip is logged under the AMPLITUDE_LOG tag, and the message names the event.
        assertTrue(ShadowLog.getLogsForTag("AMPLITUDE_LOG").any { it.msg.startsWith("log: Push skip") && it.msg.contains("CHATED") })
    }
}
