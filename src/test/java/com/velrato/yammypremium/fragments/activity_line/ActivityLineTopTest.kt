/*
 * Checks the Top tab of the bell screen. Before each test, companion state is reset and bob gets
 * YaMax plus an event of type 14 to carol, which puts bob, and not carol, in the list. Each test
 * opens the bell on page 1 and finds bob's row. With YaMax, tapping it opens the profile; without
 * YaMax, YaMaxBeInTopDialog is added to the bell's child fragments. After a failed load, the
 * dialog's cancel returns the pager to page 0.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.YaMaxBeInTopDialog
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.addEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "Top" tab lists the most active YaMax users; opening one needs YaMax. */
@RunWith(RobolectricTestRunner::class)
class ActivityLineTopTest {

    /**
     * Each test instance gets a fresh server and three users.
     */
    private val server = AppHost.startServer()
    private val ann = Line.user(server, "ann")
    private val bob = Line.user(server, "bob")
    private val carol = Line.user(server, "carol")

    @Before
    fun topUsers() {
        // The list and the dialog's shown flag live in companions, across the tests of one run.
        ActivityLineTopFragment.activeProfiles = null
        YaMaxBeInTopDialog.isShown = false
        bob.profile.addProperty("IsYaMaxEnabled", true)
        server.addEvent(14, bob, carol)
    }

    /**
     * The Top tab's child view; first throws if that fragment is not yet added.
     */
    private fun top(line: FragmentActivityLineNew) =
        line.childFragmentManager.fragments.first { it is ActivityLineTopFragment }.requireView()

    @Test
    fun withYaMaxTheTopListOpensAProfile() {
        ann.profile.addProperty("IsYaMaxEnabled", true)
        val main = AppHost.signedIn(server, ann)
        val line = Line.bell(main, page = 1)
        assertNull(Line.find(top(line)) { it is TextView && it.text == "carol" })
        Line.row(top(line), "bob").performClick()
        AppHost.idle()
        val profile = main.supportFragmentManager.findFragmentByTag("profile_tag") as NewUserProfileFragment
        assertEquals(bob.id, profile.requireArguments().getLong("id"))
    }

    @Test
    fun withoutYaMaxATapOffersToBeInTheTop() {
        val main = AppHost.signedIn(server, ann)
        val line = Line.bell(main, page = 1)
        Line.row(top(line), "bob").performClick()
        AppHost.idle()
        assertTrue(line.childFragmentManager.findFragmentByTag("YaMaxBeInTopDialog") is YaMaxBeInTopDialog)
        assertTrue(main.supportFragmentManager.fragments.none { it is NewUserProfileFragment })
    }

    @Test
    fun aFailedLoadClearsTheListOffersYaMaxAndClosingReturnsToAll() {
        val line = Line.bell(AppHost.signedIn(server, ann), page = 1)
        Line.row(top(line), "bob")
        // Once the server stops, the Top load fails, and moving the pager away and back makes the
        // tab load again.
        server.stop()
        val pager = line.requireView().findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 0
        pager.currentItem = 1
        AppHost.idle()
        // The failed load empties the list and adds the dialog to the bell's child fragments.
        assertNull(Line.find(top(line)) { it is TextView && it.text == "bob" })
        val dialog = line.childFragmentManager.findFragmentByTag("YaMaxBeInTopDialog") as YaMaxBeInTopDialog
        dialog.requireView().findViewById<View>(R.id.yamaxDialogCancel).performClick()
        AppHost.idle()
        // Cancelling the dialog moves the pager back to page 0, the All tab.
        assertEquals(0, pager.currentItem)
    }
}
