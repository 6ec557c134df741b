/*
 * Robolectric tests of MainActivity against a local server that each test starts for itself.
 * Home.user makes an account and Home.open signs it in and opens MainActivity. Home.current then
 * reports which fragment is shown. The tests cover the start screen, the five bottom tabs as new
 * roots, the fill-in screen for a profile without a birth date, and the bell badge, which counts
 * server events and is re-read on back.
 */
package com.velrato.yammypremium.activities

import android.view.View
import android.widget.TextView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.activity_line.FragmentActivityLineNew
import com.velrato.yammypremium.fragments.chat.ChatFragment
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.home.NewSearchFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.addEvent
import com.velrato.yammypremium.server.createAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** MainActivity: the start screen after sign-in, the five tabs, going back, the badges. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh server.
     */
    private val server = AppHost.startServer()

    @Test
    fun opensOnHomeAndEachTabOpensItsScreen() {
        val main = Home.open(server, Home.user(server, "ann"))
        assertTrue(Home.current(main) is HomeFragment)
        assertEquals(View.VISIBLE, main.bottomTabs!!.visibility)
        // The last pair shows that the search tab leads back to HomeFragment.
        for ((tab, screen) in listOf(main.imgFaces to HotPageFragment::class.java, main.imgBell to FragmentActivityLineNew::class.java,
                main.imgChat to ChatFragment::class.java, main.imgProfile to NewMyProfileFragment::class.java, main.imgSearch to HomeFragment::class.java)) {
            tab.performClick()
            AppHost.idle()
            // The screen's own short delays (HotPageFragment hides its tips 1 ms later) pass while it shows.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            // The `!!` fails the test if no fragment is current after the tap.
            assertEquals(screen, Home.current(main)!!.javaClass)
            // A tab is a new root: nothing to go back to.
            assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        }
    }

    @Test
    fun aProfileWithoutBirthDateOpensTheFillingScreenWithoutTabs() {
        // This account is made directly with createAccount rather than through Home.user; its
        // profile has no birth date, so the app routes straight to the fill-in screen.
        val main = AppHost.signedIn(server, server.createAccount("bob", "secret1"))
        assertTrue(Home.current(main) is FragmentMyNameAge2)
        assertEquals(View.GONE, main.bottomTabs!!.visibility)
    }

    @Test
    fun badgesCountUnseenEventsAndGoingBackRefreshesThem() {
        val ann = Home.user(server, "ann")
        val bob = Home.user(server, "bob")
        // Two events from bob to ann exist before the screen opens, so the bell reads "2" while
        // the chat badge stays hidden.
        server.addEvent(14, bob, ann)
        server.addEvent(7, bob, ann)
        val main = Home.open(server, ann)
        val bell = main.findViewById<TextView>(R.id.tvBellBadge)
        assertEquals(View.VISIBLE, bell.visibility)
        assertEquals("2", bell.text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvChatBadge).visibility)

        // The search screen opens over Home, without the tabs; back returns to Home with them.
        main.findViewById<View>(R.id.toolbarPublicRight).performClick()
        AppHost.idle()
        assertTrue(Home.current(main) is NewSearchFragment)
        assertEquals(View.GONE, main.bottomTabs!!.visibility)
        // This event is added while the search screen is on top. The bell shows "3" only after
        // going back, which proves that back re-reads the counts from the server.
        server.addEvent(15, bob, ann)
        main.onBackPressed()
        AppHost.idle()
        assertTrue(Home.current(main) is HomeFragment)
        assertEquals(View.VISIBLE, main.bottomTabs!!.visibility)
        assertEquals("3", bell.text.toString())
    }
}
