/*
 * Covers the bell screen, FragmentActivityLineNew, and its All feed against the test server.
 * Events come from endpoints called as another user through Line.call, or directly from
 * server.addEvent. Ann then signs in, Line.bell opens the bell, and Line.row finds feed rows by
 * their text. Assertions read each owner's event types through eventsOf, private access through
 * hasPrivateAccess, and the fragments or dialogs that taps open. Profile flags set after sign-in
 * change the server's next answer, which some tests use to refuse or allow an action midway.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.tabs.TabLayout
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.addEvent
import com.velrato.yammypremium.server.hasPrivateAccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The bell screen (tabs, badges, the push-105 match dialog) and the "All" feed. */
@RunWith(RobolectricTestRunner::class)
class ActivityLineTest {

    private val server = AppHost.startServer()
    /**
     * Ann is created with sex = 2, which the push-105 test treats as a woman; the man test
     * switches her SexId to 1.
     */
    private val ann = Line.user(server, "ann", sex = 2)
    private val bob = Line.user(server, "bob")

    /**
     * The All tab's child view; first throws if that fragment is not yet in the bell's child
     * manager.
     */
    private fun feed(line: FragmentActivityLineNew) =
        line.childFragmentManager.fragments.first { it is ActivityLineAllFragment }.requireView()

    /**
     * Types of the events owned by the account, in the server's stored order.
     */
    private fun eventsOf(account: YammyServer.Account) = server.line.events.filter { it.ownerId == account.id }.map { it.type }

    @Test
    fun bellShowsTheTabsTheFeedAndTheBadgeOfNewEvents() {
        // Bob viewing ann's profile creates one event, so the badge reads 1 right after sign-in.
        Line.call(server, bob, "api/Profiles/View2?Id=${ann.id}&nopush=0")
        val main = AppHost.signedIn(server, ann)
        assertEquals("1", main.findViewById<TextView>(R.id.tvBellBadge).text.toString())

        val line = Line.bell(main)
        val tabs = line.requireView().findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("All", "Top", "Matches"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        Line.row(feed(line), "visited your profile")

        // Two gifts arrive while the screen is open; the push refreshes the counter.
        server.addEvent(11, bob, ann)
        server.addEvent(11, Line.user(server, "carol"), ann)
        // The broadcast carries push-style extras for event type 11; after idle, allCount shows
        // the two gifts added above.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("custom-event-name")
            .putExtra("EventType", "11").putExtra("FromUserId", "${bob.id}").putExtra("ToUserId", "${ann.id}"))
        AppHost.idle()
        val allCount = line.requireView().findViewById<TextView>(R.id.allCount)
        assertEquals(View.VISIBLE, allCount.visibility)
        assertEquals("2", allCount.text.toString())
    }

    /**
     * Starts MainActivity with push-105 extras that fill the match dialog (name bob, count 2). The
     * Open button is found by its text in the window, and the clock moves four seconds before it
     * is clicked.
     */
    private fun push105(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("EventType", "105").putExtra("FromUserId", "${bob.id}").putExtra("ToUserId", "${ann.id}")
            .putExtra("UsernameForDialog", "bob").putExtra("UserImageForDialog", "img/1/").putExtra("CountForDialog", "2")
            .putExtra("FirstForDialog", "p/1/").putExtra("SecondForDialog", "p/2/").putExtra("ThirdForDialog", "")
            .putExtra("FourthForDialog", "")
        val main = AppHost.signedIn(server, ann, intent)
        val open = Line.find(main.window.decorView) { it is Button && it.text.toString() == "Open" }!!
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
        open.performClick()
        AppHost.idle()
        return main
    }

    @Test
    fun push105ShowsTheMatchDialogAndAWomanSendsTheRequest() {
        push105()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("bob", dialog.findViewById<TextView>(R.id.nameTextView).text.toString())
        assertEquals("2", dialog.findViewById<TextView>(R.id.text).text.toString())
        dialog.findViewById<TextView>(R.id.textStart).performClick()
        AppHost.idle()
        assertFalse(dialog.isShowing)
        // A woman's start sends bob exactly one event, of type 5.
        assertEquals(listOf(5), eventsOf(bob))
    }

    @Test
    fun push105ForAManOpensTheProfile() {
        ann.profile.addProperty("SexId", 1)
        val main = push105()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textStart).performClick()
        AppHost.idle()
        assertEquals(bob.id, main.supportFragmentManager.fragments.last { it is NewUserProfileFragment }.requireArguments().getLong("id"))
        // For a man, the dialog opens bob's profile by id and sends no type-5 event.
        assertFalse(5 in eventsOf(bob))
    }

    @Test
    fun acceptingARequestOpensMyPrivateProfileToTheRequester() {
        Line.call(server, bob, "api/Profiles/RequestPrivateProfile?UserId=${ann.id}&Level=0")
        val line = Line.bell(AppHost.signedIn(server, ann))
        // Accepting grants bob access, sends him event 3 and removes the request row from the
        // feed.
        Line.row(feed(line), "asks to see your private profile").findViewById<View>(R.id.textObtain).performClick()
        AppHost.idle()
        assertTrue(server.hasPrivateAccess(ann, bob))
        assertEquals(listOf(3), eventsOf(bob))
        assertNull(Line.find(feed(line)) { it is TextView && it.text == "asks to see your private profile" })
    }

    @Test
    fun decliningARequestKeepsThePrivateProfileClosed() {
        Line.call(server, bob, "api/Profiles/RequestPrivateProfile?UserId=${ann.id}&Level=0")
        val line = Line.bell(AppHost.signedIn(server, ann))
        Line.row(feed(line), "asks to see your private profile").findViewById<View>(R.id.textDecline).performClick()
        AppHost.idle()
        assertFalse(server.hasPrivateAccess(ann, bob))
        // Declining sends bob event 19 and grants no access.
        assertEquals(listOf(19), eventsOf(bob))
    }

    @Test
    fun anAcceptTheServerRefusesForYaMaxOpensTheYaMaxScreenAndKeepsTheRow() {
        Line.call(server, bob, "api/Profiles/RequestPrivateProfile?UserId=${ann.id}&Level=0")
        val main = AppHost.signedIn(server, ann)
        val line = Line.bell(main)
        // The flag is set after the feed loaded, so only the accept is refused: GetYamaxFragment
        // opens and bob gets no event.
        ann.profile.addProperty("IsYaMaxRequired", true)
        Line.row(feed(line), "asks to see your private profile").findViewById<View>(R.id.textObtain).performClick()
        AppHost.idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is GetYamaxFragment })
        assertFalse(server.hasPrivateAccess(ann, bob))
        assertEquals(emptyList<Int>(), eventsOf(bob))
    }

    @Test
    fun anExchangeNeedsYaMaxToAcceptAndThenOpensBothProfiles() {
        // Bob's event 21 to ann is the exchange offer. Without YaMax, the first accept only shows
        // a dialog titled with bob's name.
        server.addEvent(21, bob, ann)
        val line = Line.bell(AppHost.signedIn(server, ann))
        Line.row(feed(line), "offers to exchange private profiles").findViewById<View>(R.id.textObtain).performClick()
        AppHost.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("bob offers to exchange private profiles", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertFalse(server.hasPrivateAccess(ann, bob))

        ann.profile.addProperty("IsYaMaxEnabled", true)
        dialog.findViewById<TextView>(R.id.closeText).performClick()
        Line.row(feed(line), "offers to exchange private profiles").findViewById<View>(R.id.textObtain).performClick()
        // With YaMax enabled, the second accept runs two requests one after the other. The wait
        // lasts until hasPrivateAccess(bob, ann) holds, and then both directions are checked.
        AppHost.await { server.hasPrivateAccess(bob, ann) } // two requests in turn
        assertTrue(server.hasPrivateAccess(ann, bob) && server.hasPrivateAccess(bob, ann))
        assertEquals(listOf(23), eventsOf(bob))
    }

    @Test
    fun acceptingARequestWithAGiftOffersTheExchange() {
        // A balance of 10 lets bob's request carry gift 21. Accepting grants access, sends bob
        // event 4 and leaves event 25 as ann's latest event.
        bob.profile.addProperty("Balance", 10f)
        Line.call(server, bob, "api/Profiles/RequestPrivateProfile?UserId=${ann.id}&Level=0&GiftId=21")
        val line = Line.bell(AppHost.signedIn(server, ann))
        Line.row(feed(line), "offers a gift to see your private profile").findViewById<View>(R.id.textObtain).performClick()
        AppHost.idle()
        assertTrue(server.hasPrivateAccess(ann, bob))
        assertEquals(listOf(4), eventsOf(bob))
        assertEquals(25, eventsOf(ann).last())
    }

    @Test
    fun feedRowsOpenTheProfileTheGiftPickerAndTheChat() {
        val carol = Line.user(server, "carol")
        Line.call(server, bob, "api/Profiles/View2?Id=${ann.id}&nopush=0")
        Line.call(server, carol, "api/Profiles/RequestPrivateProfile?UserId=${ann.id}&Level=0")
        // Event 9 from bob gives the "wrote to you" row.
        server.addEvent(9, bob, ann)
        val main = AppHost.signedIn(server, ann)
        val line = Line.bell(main)

        Line.row(feed(line), "visited your profile").performClick()
        AppHost.idle()
        val profile = main.supportFragmentManager.findFragmentByTag("profile_tag") as NewUserProfileFragment
        assertEquals(bob.id, profile.requireArguments().getLong("id"))
        // Popping the profile brings the bell back, so its next row can be tapped.
        main.supportFragmentManager.popBackStackImmediate()

        Line.row(feed(line), "asks to see your private profile").findViewById<View>(R.id.textGift).performClick()
        AppHost.idle()
        val gifts = main.supportFragmentManager.findFragmentByTag("gift_reply_tag") as NewGiftsFragment
        assertEquals("GIFT_REPLY_REQUEST", gifts.requireArguments().getString("sourceFragment"))
        // The picker's activityId is the id of the first type-5 event on the server.
        assertEquals(server.line.events.first { it.type == 5 }.id, gifts.requireArguments().getLong("activityId"))
        main.supportFragmentManager.popBackStackImmediate()
        AppHost.idle()

        Line.row(feed(line), "wrote to you").performClick()
        AppHost.idle()
        val chat = main.supportFragmentManager.findFragmentByTag("chat_room_tag") as ChatRoomFragment
        assertEquals(bob.id, chat.requireArguments().getLong("u_id"))
    }

    @Test
    fun withoutAPrimaryPhotoAProfileTapOffersYaMax() {
        // With HasPrimaryPhoto false, tapping a visit row opens GetYamaxFragment and no profile.
        ann.profile.addProperty("HasPrimaryPhoto", false)
        Line.call(server, bob, "api/Profiles/View2?Id=${ann.id}&nopush=0")
        val main = AppHost.signedIn(server, ann)
        Line.row(feed(Line.bell(main)), "visited your profile").performClick()
        AppHost.idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is GetYamaxFragment })
        assertTrue(main.supportFragmentManager.fragments.none { it is NewUserProfileFragment })
    }
}
