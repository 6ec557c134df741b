/*
 * Covers the motivation card that follows a full page of 24 people in Home's grid. The server
 * chooses the card from the signed-in user's state: free credits for a private profile, a photo
 * upload without a photo, YaMax without it and YaStar with it. Each test adjusts the account's
 * profile JSON on the server before signing in, then taps the card and checks what the server
 * stored (private profile fields, replies per card type) or which screen or dialog opened. Two
 * cards that no account here receives are driven through HomeFragment's callbacks directly.
 */
package com.velrato.yammypremium.fragments.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.dialog.CreditsForPreferencesDialog
import com.velrato.yammypremium.dialog.ModeratorDialog
import com.velrato.yammypremium.dialog.YaStarDialog
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.dictionaryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The motivation card of a full page of the grid, which the server picks by the user's state. */
@RunWith(RobolectricTestRunner::class)
class MotivationCardsTest {

    private val server = AppHost.startServer()

    /** Signs the user in with a full page of others: the card is the page's 25th place. */
    private fun card(me: YammyServer.Account): Pair<MainActivity, View> {
        Home.people(server, 24)
        val main = Home.open(server, me)
        return main to Home.cell(main, 24)
    }

    /**
     * Marks the account as having a private profile. When ids are given, it stores them as
     * PrivatePreference dictionary items; with no ids the PrivatePreferences key stays absent.
     */
    private fun withPrivateProfile(me: YammyServer.Account, vararg preferences: Long) = me.apply {
        profile.addProperty("HasPrivateProfile", true)
        if (preferences.isNotEmpty()) privateProfile.add("PrivatePreferences", JsonArray().apply { preferences.forEach { add(dictionaryItem("PrivatePreference", it)) } })
    }

    /** The answers (ReplyMotivation) to the free-credits card (11) the server stored. */
    private fun replies(me: YammyServer.Account) = server.hot.replies.filter { it.userId == me.id && it.adType == 11 }.map { it.answer }

    /**
     * Ids of the saved private preferences; this fails if the array is absent.
     */
    private fun preferences(me: YammyServer.Account) = me.privateProfile.getAsJsonArray("PrivatePreferences").map { it.asJsonObject["Id"].asLong }

    @Test
    fun freeCreditsWithoutPreferencesSaveTheChosenOnes() {
        // A private profile with no preferences makes the free-credits card open the preference
        // picker.
        val me = withPrivateProfile(Home.user(server, "ann"))
        val (_, card) = card(me)
        card.performClick()
        AppHost.idle()
        val dialog = ShadowDialog.getLatestDialog() as CreditsForPreferencesDialog
        val all = dialog.findViewById<RecyclerView>(R.id.allAssoc)
        // Tapping position 1 selects one preference; after OK the server holds just [2] and one
        // positive reply to card 11.
        all.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHost.idle()
        dialog.findViewById<View>(R.id.okBtn).performClick()
        AppHost.idle()
        assertEquals(listOf(2L), preferences(me))
        assertEquals(listOf(true), replies(me))
    }

    @Test
    fun freeCreditsAskTheFirstUnansweredQuestionAndSaveTheAnswer() {
        // With one preference already saved, the same card asks questions instead.
        val me = withPrivateProfile(Home.user(server, "ann"), 1)
        val (main, card) = card(me)
        card.performClick()
        AppHost.idle()
        var dialog = ShadowDialog.getLatestDialog()
        val answers = dialog.findViewById<RecyclerView>(R.id.rvAnswers)
        answers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.okBtn).performClick()
        AppHost.idle()
        assertEquals(2L, me.privateProfile["FirstSexWithId"].asLong)

        // The next tap asks the next question; closing it declines it for good.
        card.performClick()
        AppHost.idle()
        dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.first_sex_when), dialog.findViewById<TextView>(R.id.question).text.toString())
        // Closing stores 0 for this question and a negative reply, which makes the replies [true,
        // false].
        dialog.findViewById<View>(R.id.closeBtn).performClick()
        AppHost.idle()
        assertEquals(0L, me.privateProfile["FirstSexWhenId"].asLong)
        assertEquals(listOf(true, false), replies(me))
    }

    @Test
    fun uploadAPhotoPicksOneFromTheGalleryAndOpensMyProfile() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without a photo, the card offers the gallery upload.
        val me = Home.user(server, "ann", photo = false)
        val (main, card) = card(me)
        card.findViewById<View>(R.id.btnChoose).performClick()
        AppHost.idle()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/jpeg", pick.intent.type)
        // A small file in the cache directory for the gallery result to point at.
        val photo = File(app.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        // Delivers that file's Uri as the result of the picker.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The upload is an enqueued call, answered on OkHttp's own thread.
        AppHost.await { Home.current(main) is NewMyProfileFragment }
        assertTrue(me.profile["HasPrimaryPhoto"].asBoolean)
        assertTrue(Home.current(main) is NewMyProfileFragment)
    }

    @Test
    fun theYaMaxCardOpensTheYaMaxOffer() {
        // A user with a photo and no YaMax gets the YaMax card.
        val (main, card) = card(Home.user(server, "ann"))
        card.findViewById<View>(R.id.tvAction).performClick()
        AppHost.idle()
        assertTrue(Home.current(main) is GetYamaxFragment)
    }

    @Test
    fun theYaStarCardOffersYaStarAndTheOtherOffersOpenTheirs() {
        // With YaMax enabled, the server gives the YaStar card instead.
        val me = Home.user(server, "ann").apply { profile.addProperty("IsYaMaxEnabled", true) }
        val (main, card) = card(me)
        card.performClick()
        AppHost.idle()
        val yaStar = main.supportFragmentManager.findFragmentByTag("YaStarDialog") as YaStarDialog
        // The offer pays the first service's price, once the server gave the list.
        AppHost.await { server.log.any { it.endsWith("/api/Dictionaries/GetServiceList") } }
        AppHost.idle()
        yaStar.requireView().findViewById<View>(R.id.looks_data_hiden).performClick()
        AppHost.idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("SelectPaymentFragment") != null)

        // The cards the server gives no one here, through the callbacks they are bound to.
        val home = Home.current(main) as HomeFragment
        // The moderator dialog is added under the tag HomeFragment, so it is looked up by that
        // tag; closing it records a negative reply for card type 9.
        home.ModeratorDialog()
        AppHost.idle()
        (main.supportFragmentManager.findFragmentByTag("HomeFragment") as ModeratorDialog).requireView().findViewById<View>(R.id.closeButton).performClick()
        AppHost.idle()
        assertEquals(listOf(false), server.hot.replies.filter { it.userId == me.id && it.adType == 9 }.map { it.answer })
        // The translation offer's callback opens the billing screen.
        home.BuyTranslate()
        AppHost.idle()
        assertTrue(Home.current(main) is NewBillingServicesFragment)
    }
}
