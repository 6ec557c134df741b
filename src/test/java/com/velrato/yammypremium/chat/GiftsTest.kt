/*
 * Covers gifts sent from the chat and private-profile requests between ann and bob from ChatSetup.
 * It checks balances, stored messages and activity-line events on the server. The gift picker and
 * the private-profile section sit inside other fragments, so a recursive walk over every fragment
 * manager finds them. Gifts are chosen by a touch tap on the first row of the picker. The balance
 * checks follow from that gift taking 10 off a balance of 100.
 */
package com.velrato.yammypremium.chat

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.dialog.RequestWithGiftDialog
import com.velrato.yammypremium.fragments.gifts.GiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserPrivateFragment
import com.velrato.yammypremium.fragments.activity_line.Line
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.balance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Gifts, credits and services to a user, and private-profile requests and their replies. */
@RunWith(RobolectricTestRunner::class)
class GiftsTest : ChatSetup() {

    /**
     * Depth-first: each fragment, then everything under its child manager, so fragments nested
     * inside dialogs or pagers are found too.
     */
    private fun all(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** The gifts tab of the gift picker that is open. */
    private fun gifts(activity: MainActivity) =
        all(activity.supportFragmentManager).filterIsInstance<GiftsFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvServices)

    /** Opens the gift picker from the chat's add-action popup. */
    private fun giftsFromChat(): MainActivity {
        val activity = openRoom(server, ann, bob)
        activity.findViewById<View>(R.id.actionAddContent).performClick()
        // The same climb as tapRow in the room tests: from the matching label up to the first
        // ancestor that takes clicks.
        var row = viewWithText(room(activity).popup!!.contentView, activity.getString(R.string.send_a_g))!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        AppHost.idle()
        return activity
    }

    @Test
    fun aGiftFromTheChatLowersTheBalanceByItsPrice() {
        ann.profile.addProperty("Balance", 100)
        val activity = giftsFromChat()
        // The picker's rows react to touches read by RecyclerItemClickListener, so tapItem sends a
        // down and an up instead of performClick.
        tapItem(gifts(activity), 0)

        // 100 minus the first gift's price leaves 90.
        assertEquals(90f, server.balance(ann))
        assertEquals("Gift:Rose", server.stored(ann, bob).last())
        assertEquals(activity.getString(R.string.success_send_gift), ShadowToast.getTextOfLatestToast())
        // After the gift is sent, the picker is gone and only the chat room remains.
        assertEquals(listOf("ChatRoomFragment"), AppHost.fragments(activity))
    }

    @Test
    fun aGiftBeyondTheBalanceOffersATopUp() {
        // No balance is set, so it is too low for the first gift.
        val activity = giftsFromChat()
        tapItem(gifts(activity), 0)

        // Nothing new is stored in the conversation.
        assertEquals(listOf("Text:hi ann"), server.stored(ann, bob))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.match_no_credit), dialog.findViewById<TextView>(R.id.title).text.toString())
        dialog.findViewById<View>(R.id.secondButtonText).performClick()
        AppHost.idle()
        assertTrue(AppHost.fragments(activity).contains("NewBillingServicesFragment"))
    }

    /** Ann's events to bob but her visits (7). */
    private fun requests() = server.line.events.filter { it.ownerId == bob.id && it.fromId == ann.id && it.type != 7 }.map { it.type }

    /** The request dialog of bob's locked private photos, from his profile opened in the chat. */
    private fun requestDialog(activity: MainActivity): RequestWithGiftDialog {
        // single fails unless the private section is open exactly once.
        val private = all(activity.supportFragmentManager).filterIsInstance<NewUserPrivateFragment>().single()
        elapse(2000) // the section drops taps within 2 s of the last (and of the clock's start)
        private.requireView().findViewById<View>(R.id.text_hidden).performClick()
        AppHost.idle()
        // last takes the newest dialog, because a test can open it more than once.
        return all(activity.supportFragmentManager).filterIsInstance<RequestWithGiftDialog>().last()
    }

    @Test
    fun aPrivateProfileIsRequestedWithoutAndWithAGift() {
        ann.profile.addProperty("Balance", 100)
        ann.profile.addProperty("HasPrimaryPhoto", true)
        bob.privateProfile.addProperty("IsHidden", true) // bob hid his photos: they are asked for
        val activity = openRoom(server, ann, bob)
        // Tapping the name opens bob's profile here because ann has a primary photo.
        activity.findViewById<View>(R.id.userName).performClick()
        AppHost.idle()

        requestDialog(activity).requireView().findViewById<View>(R.id.send_without_gift).performClick()
        AppHost.idle()
        assertEquals(activity.getString(R.string.request_sended), ShadowToast.getTextOfLatestToast())
        // The request without a gift records one event, of type 5, for bob from ann.
        assertEquals(listOf(5), requests())

        // looks_data_hiden opens the gift picker, making this a request with a gift.
        requestDialog(activity).requireView().findViewById<View>(R.id.looks_data_hiden).performClick()
        AppHost.idle()
        tapItem(gifts(activity), 0)
        assertEquals(listOf(5, 6), requests())
        // The gift took 10 off ann's 100.
        assertEquals(90f, server.balance(ann))
    }

    @Test
    fun aRequestTheServerHoldsToYaMaxOpensTheOffer() {
        ann.profile.addProperty("HasPrimaryPhoto", true)
        bob.privateProfile.addProperty("IsHidden", true) // bob hid his photos: they are asked for
        ann.profile.addProperty("IsYaMaxRequired", true)
        val activity = openRoom(server, ann, bob)
        // Back closes the offer shown over the room, leaving the chat open for the header tap.
        activity.onBackPressed()
        AppHost.idle()
        activity.findViewById<View>(R.id.userName).performClick()
        AppHost.idle()
        requestDialog(activity).requireView().findViewById<View>(R.id.send_without_gift).performClick()
        AppHost.idle()
        assertTrue(AppHost.fragments(activity).contains("GetYamaxFragment"))
    }

    @Test
    fun aRequestIsAnsweredWithAGiftFromTheActivityLine() {
        bob.profile.addProperty("Balance", 100)
        // The index the request below will take in the event list, so that event can be checked
        // afterwards.
        val request = server.line.events.size
        // The request is made as ann straight through the API, not through the UI.
        assertTrue(Line.call(server, ann, "api/Profiles/RequestPrivateProfile?UserId=${bob.id}&Level=0").get("status").asBoolean)
        val main = AppHost.signedIn(server, bob)
        val line = Line.bell(main)
        // The row is found by its event text, and its gift button answers the request.
        Line.row(line.requireView(), "asks to see your private profile").findViewById<View>(R.id.textGift).performClick()
        AppHost.idle()
        tapItem(gifts(main), 0)

        // Sending the gift marks that request event as answered.
        assertTrue(server.line.events[request].answered)
        assertEquals(90f, server.balance(bob))
    }
}
