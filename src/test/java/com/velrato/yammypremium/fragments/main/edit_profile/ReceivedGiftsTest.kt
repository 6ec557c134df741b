/*
 * Robolectric tests of the received-gifts screen against a local test server. Each test signs in
 * through Mine.signedIn, has a second account send a gift through server.giveGift, then opens the
 * gifts screen by tapping R.id.layoutMyGifts on the profile tab's NewMyPublicFragment page. The
 * first test checks the filled list, the send-a-gift button and the sender link for a user who has
 * a primary photo. The second checks the empty-list label, then that the sender link leads to
 * GetYamaxFragment when the user has no photo.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.view.View
import com.google.gson.JsonObject
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.FragmentForGifts
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.createAccount
import com.velrato.yammypremium.server.giveGift
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The gifts I received. */
@RunWith(RobolectricTestRunner::class)
class ReceivedGiftsTest {

    /**
     * JUnit builds one instance per test method, so each test gets its own server, and stop() ends
     * it after that test.
     */
    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    /** Bob sends me a rose (he has the credits for it). */
    private fun roseFromBob(me: YammyServer.Account) {
        // The balance is set before giveGift so the sender can pay, and the status assertion fails
        // the test at once if the server refuses the gift.
        val bob = server.createAccount("bob", "secret2").apply { profile.addProperty("Balance", 100) }
        assertTrue(server.giveGift(bob, me, 21).status)
    }

    private fun myGifts(main: MainActivity): View {
        Mine.tap(Mine.profileTab(main).page<NewMyPublicFragment>().requireView(), R.id.layoutMyGifts)
        // Whatever Mine.top returns after the tap must be a FragmentForGifts, or the cast fails
        // the test here.
        return (Mine.top(main) as FragmentForGifts).requireView()
    }

    @Test
    fun myGiftsListsWhoSentMeAGiftAndOffersAGiftBack() {
        val (me, main) = Mine.signedIn(server) {
            // The primary photo and the HasPrimaryPhoto flag are what set this test apart from the
            // second one, where the same sender link opens GetYamaxFragment instead of a profile.
            profile.add("PrimaryPhoto", JsonObject().apply { addProperty("Id", 5); addProperty("Url", "api/Media/5/") })
            profile.addProperty("HasPrimaryPhoto", true)
        }
        roseFromBob(me)
        val gifts = myGifts(main)
        assertEquals(View.GONE, gifts.findViewById<View>(R.id.tvNoGifts).visibility)
        assertEquals("bob", Mine.text(gifts, R.id.user_full_name))
        Mine.tap(gifts, R.id.send_a_gift)
        assertTrue(Mine.top(main) is NewGiftsFragment)
        main.onBackPressed()
        AppHost.idle()
        // After going back from NewGiftsFragment, the gifts screen's view is fetched again from
        // Mine.top rather than reusing the earlier gifts view.
        Mine.tap((Mine.top(main) as FragmentForGifts).requireView(), R.id.layoutInfo)
        assertTrue(Mine.top(main) is NewUserProfileFragment)
    }

    @Test
    fun withoutGiftsTheListSaysSoAndWithoutAPhotoASenderOpensTheYaMaxOffer() {
        val (me, main) = Mine.signedIn(server)
        assertEquals(View.VISIBLE, myGifts(main).findViewById<View>(R.id.tvNoGifts).visibility)
        main.onBackPressed()
        AppHost.idle()
        // The gift is sent only after backing out, so the empty state is checked first and the
        // gift is already there when myGifts opens the screen again.
        roseFromBob(me)
        Mine.tap(myGifts(main), R.id.layoutInfo)
        assertTrue(Mine.top(main) is GetYamaxFragment)
    }
}
