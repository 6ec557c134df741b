package com.velrato.yammypremium.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.activity_line.FragmentActivityLineNew
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.fragments.settings.VerificationFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import com.google.android.material.R as MaterialR

/** A push shows a snackbar in MainActivity whose tap opens the event's screen. */
@RunWith(RobolectricTestRunner::class)
class NotificationSnackTest {

    private val server = AppHost.startServer()

    /** An in-app push (MyFirebaseMessagingService's local broadcast) of an event type. */
    private fun push(main: MainActivity, type: String) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("custom-event-name").putExtra("EventType", type).putExtra("FromUserId", "7"))
        AppHost.idle()
    }

    /** Taps the action of the snackbar shown last and returns the screen then shown. */
    private fun tapSnack(main: MainActivity): Fragment? {
        val actions = ArrayList<TextView>()
        Home.find(main.window.decorView) { if (it.id == MaterialR.id.snackbar_action) actions.add(it as TextView); false }
        actions.last().performClick()
        AppHost.idle()
        return Home.current(main)
    }

    private fun page(screen: Fragment?) = (screen as FragmentActivityLineNew).requireView().findViewById<ViewPager>(R.id.viewpager).currentItem

    @Test
    fun theSnackbarOfANotificationOpensItsScreenOnceIn3Seconds() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (id in listOf(5, 6)) notifications.notify(id, NotificationCompat.Builder(app, "yammy").setSmallIcon(R.drawable.app_icon).build())
        // A tap on the system notification of a "go to faces" event, id 5.
        val intent = Intent(app, MainActivity::class.java).putExtra("EventType", "101").putExtra("FromUserId", "7")
                .putExtra("Title", "New faces for you").putExtra("Id", "5")
        val main = Home.open(server, Home.user(server, "ann"), intent = intent)
        val text = ArrayList<String>()
        Home.find(main.window.decorView) { if (it.id == MaterialR.id.snackbar_text) text.add((it as TextView).text.toString()); false }
        assertEquals(listOf("New faces for you"), text)

        assertTrue(tapSnack(main) is HotPageFragment)
        assertNull(shadowOf(notifications).getNotification(5))
        assertNotNull(shadowOf(notifications).getNotification(6))

        // The next tap, within 3 s, is ignored (and starts the 3 s again); one 3 s later goes through.
        push(main, "7")
        assertTrue(tapSnack(main) is HotPageFragment)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        push(main, "7")
        assertTrue(tapSnack(main) is HotPageFragment)
        ShadowSystemClock.advanceBy(Duration.ofMillis(3100))
        push(main, "7")
        assertTrue(tapSnack(main) is FragmentActivityLineNew)
    }

    @Test
    fun eachEventTypeOpensItsScreen() {
        val main = Home.open(server, Home.user(server, "ann"))
        fun open(type: String): Fragment? {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
            push(main, type)
            val before = Home.current(main)
            tapSnack(main)
            // Events 9 and 50-99 read the server before their screen opens: a busy machine takes longer.
            AppHost.await { Home.current(main) !== before }
            return Home.current(main)
        }
        assertEquals(2, page(open("12")))
        assertEquals(1, page(open("14")))
        assertEquals(0, page(open("5")))
        assertTrue(open("9") is VerificationFragment)
        assertTrue(open("1") is HomeFragment)
        // A profile event (50-99) reads both profiles again first.
        val before = server.log.size
        open("50")
        val requests = server.log.drop(before)
        assertTrue(requests.toString(), "GET /api/Profiles/ViewPrivate" in requests && "GET /api/Profiles/View2" in requests)
        // The answer carries no match object: the screen that fills the profile in again.
        assertTrue(Home.current(main) is FragmentMyNameAge2)
    }
}
