/*
 * Tests the Matches page of the activity line, the third page of its pager, against the test
 * server. Each test creates two accounts and a server-side match, opens the line through the bell
 * tab as the first user and taps parts of the other user's row. Outcomes are read from the
 * server's event list, toasts and the fragment back stack. What the start button does depends on
 * the signed-in user's SexId and the server's YaMax flag: it sends a private-access request, opens
 * the YaMax screen or opens the match's profile.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.addMatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The "Matches" tab: chat, profile, and a private-access request without a gift. */
@RunWith(RobolectricTestRunner::class)
class MatchesTest {

    private val server = AppHost.startServer()
    /**
     * SexId 2 for the requesting account; the other one keeps Line.user's default of 1.
     */
    private val ann = Line.user(server, "ann", sex = 2)
    private val bob = Line.user(server, "bob")

    private fun matches(line: FragmentActivityLineNew) =
        line.childFragmentManager.fragments.first { it is MatchesFragment }.requireView()

    /** Both chose the same private preference, so the match shows it. */
    private fun sharePreference(vararg users: YammyServer.Account) = users.forEach {
        // Each account gets the same one-item PrivatePreferences array, so the match has a
        // preference in common.
        it.privateProfile.add("PrivatePreferences", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("Id", 7)
                addProperty("Title", "Candles")
                add("Icon", JsonObject().apply { addProperty("Url", "p/7/") })
            })
        })
    }

    @Test
    fun aWomanRequestsPrivateAccessFromAMatchWithoutAGift() {
        sharePreference(ann, bob)
        server.addMatch(ann, bob)
        val line = Line.bell(AppHost.signedIn(server, ann), page = 2)
        Line.row(matches(line), "bob").findViewById<View>(R.id.textStart).performClick()
        AppHost.idle()
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast())
        // The request is stored as an event owned by the matched user, with type 5 and the
        // requester as sender.
        val request = server.line.events.last { it.ownerId == bob.id }
        assertEquals(5, request.type)
        assertEquals(ann.id, request.fromId)
    }

    @Test
    fun aRequestTheServerRefusesForYaMaxOpensTheYaMaxScreen() {
        sharePreference(ann, bob)
        server.addMatch(ann, bob)
        val main = AppHost.signedIn(server, ann)
        val line = Line.bell(main, page = 2)
        // This is set after the line has loaded, so only the server's answer to the tap sees it:
        // the request is refused and no event is stored.
        ann.profile.addProperty("IsYaMaxRequired", true)
        Line.row(matches(line), "bob").findViewById<View>(R.id.textStart).performClick()
        AppHost.idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is GetYamaxFragment })
        assertTrue(server.line.events.none { it.ownerId == bob.id && it.type == 5 })
    }

    @Test
    fun aManOpensTheMatchsPrivateProfile() {
        // Overriding SexId to 1 turns the same tap into opening the match's profile instead of
        // sending a request.
        ann.profile.addProperty("SexId", 1)
        sharePreference(ann, bob)
        server.addMatch(ann, bob)
        val main = AppHost.signedIn(server, ann)
        Line.row(matches(Line.bell(main, page = 2)), "bob").findViewById<View>(R.id.textStart).performClick()
        AppHost.idle()
        val profile = main.supportFragmentManager.fragments.last { it is NewUserProfileFragment }
        assertEquals(bob.id, profile.requireArguments().getLong("id"))
        assertTrue(server.line.events.none { it.ownerId == bob.id && it.type == 5 })
    }

    @Test
    fun aMatchRowOpensTheChatAndTheProfile() {
        server.addMatch(ann, bob)
        val main = AppHost.signedIn(server, ann)
        val line = Line.bell(main, page = 2)
        Line.row(matches(line), "bob").findViewById<TextView>(R.id.subTitle).performClick()
        AppHost.idle()
        assertEquals(bob.id, main.supportFragmentManager.fragments.last { it is NewUserProfileFragment }.requireArguments().getLong("id"))
        // Back to the line, so the row is found again before the chat button is tapped.
        main.supportFragmentManager.popBackStackImmediate()
        AppHost.idle()

        Line.row(matches(line), "bob").findViewById<View>(R.id.layoutStartChat).performClick()
        AppHost.idle()
        val chat = main.supportFragmentManager.fragments.last { it is ChatRoomFragment }
        assertEquals(bob.id, chat.requireArguments().getLong("u_id"))
    }
}
