/*
 * Robolectric tests of the app's start-up and of SplashActivity's hand-off of push data. The first
 * test checks the static state that App's onCreate leaves behind. The `started` helper launches
 * SplashActivity with given string extras and asserts that it moves on to RegistrationActivity and
 * finishes. It then returns the forwarded intent, so each splash test only has to check which
 * extras survived the hand-off.
 */
package com.velrato.yammypremium

import android.content.Intent
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.activities.SplashActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start-up, and the launch screen and its push hand-off. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @Test
    fun appStartsWithItsRealOnCreate() {
        // Robolectric creates the application class named in the manifest, so an App instance here
        // means the real onCreate ran and set the statics checked below.
        val app = RuntimeEnvironment.getApplication()
        assertEquals(App::class.java, app.javaClass)
        assertEquals(app, App.applicationContext)
        assertNotNull(App.fontNormal)
        assertNotNull(App.fontBold)
        assertNotNull(App.sStrings)
        // Realm is configured: the default instance opens.
        Realm.getDefaultInstance().close()
        // No profile is cached yet, so every paid feature reads as off.
        assertFalse(App.isYaMaxEnabled())
        // With no profile cached, the user id reads as 0.
        assertEquals(0L, App.myUserId())
    }

    /**
     * Puts each map entry into the intent as a string extra. setup() drives the splash through
     * create, start and resume, and the shadow then reports the activity it started.
     */
    private fun started(extras: Map<String, String>): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        // The `!!` fails the test if the splash started an intent without a component.
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        // Back from the next screen leaves the app instead of showing an empty launch screen.
        assertTrue(splash.isFinishing)
        return next
    }

    @Test
    fun splashForwardsThePushExtrasWithTheDialogOnesOnlyFor105() {
        val dialog = mapOf("UsernameForDialog" to "Ann", "UserImageForDialog" to "img/1", "CountForDialog" to "2",
                "FirstForDialog" to "a", "SecondForDialog" to "b", "ThirdForDialog" to "c", "FourthForDialog" to "d")
        val push = mapOf("EventType" to "105", "FromUserId" to "7", "ToUserId" to "8", "Title" to "Match",
                "MatchApiObject" to "{}")
        // Merging the push and dialog maps with EventType "105" forwards the seven dialog extras
        // as well. MediaUrl is not given, yet it arrives as "0".
        val next = started(push + dialog)
        assertEquals("105", next.getStringExtra("EventType"))
        assertEquals("7", next.getStringExtra("FromUserId"))
        assertEquals("8", next.getStringExtra("ToUserId"))
        assertEquals("Match", next.getStringExtra("Title"))
        assertEquals("0", next.getStringExtra("MediaUrl"))
        assertEquals("Ann", next.getStringExtra("UsernameForDialog"))
        assertEquals("d", next.getStringExtra("FourthForDialog"))

        // Map `+` lets the right-hand map win, so this run has EventType "9" and MediaUrl "m/2".
        // Under that type the dialog extras are dropped.
        val chat = started(push + dialog + mapOf("EventType" to "9", "MediaUrl" to "m/2"))
        assertEquals("m/2", chat.getStringExtra("MediaUrl"))
        assertNull(chat.getStringExtra("UsernameForDialog"))
    }

    @Test
    fun splashStartsRegistrationPlainlyWithoutAllThreeIds() {
        // A null bundle means no extras were forwarded at all. An empty map, or one lacking
        // ToUserId, both give a plain start of registration.
        assertNull(started(emptyMap()).extras)
        assertNull(started(mapOf("EventType" to "9", "FromUserId" to "7")).extras)
    }
}
