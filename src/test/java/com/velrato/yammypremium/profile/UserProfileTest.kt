/*
 * Exercises another user's profile screen, NewUserProfileFragment, with its public and private
 * child pages, as ann sees bob. Each test first shapes server state: contacts, likes, blocks,
 * private data, the YaMax flag and private access. It then opens the profile, which reads that
 * state as it loads. Taps go through Profiles.tap so pending requests finish before texts,
 * visibility and server lists are checked. The two helpers read a TextView's text and whether a
 * view is VISIBLE.
 */
package com.velrato.yammypremium.profile

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.main.edit_profile.FullScreenUserImagesFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.HotState
import com.velrato.yammypremium.server.LineState
import com.velrato.yammypremium.server.syncPrivateFlags
import org.joda.time.LocalDate
import org.joda.time.Years
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Another user's profile from the grid, its public and private pages, and what can be done there. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {

    /**
     * Field order matters: the server must exist before ann and bob are created on it.
     */
    private val server = AppHost.startServer()
    private val me = Home.user(server, "ann")
    private val bob = Profiles.bob(server)
    /**
     * bob's age in whole years, from a fixed birth instant given in epoch seconds (times 1000 for
     * Date's milliseconds) up to today, so the expected name and age line keeps matching as years
     * pass.
     */
    private val age = Years.yearsBetween(LocalDate(Date(631152000L * 1000)), LocalDate()).years

    @After
    fun stop() = server.stop()

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun shown(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aPersonFromTheGridOpensWithTheirDataAndIsAddedToAndRemovedFromContacts() {
        val main = Profiles.open(server, me)
        val page = Profiles.publicPage(main).requireView()
        assertEquals("bob", text(Profiles.screen(main).requireView(), R.id.userPublicName))
        // Name and age are joined by a comma and a space, for example bob, 30 when age is 30.
        assertEquals("bob, $age", text(page, R.id.userNameAgePublic))
        assertEquals("Lisbon", text(page, R.id.userLocationPublic))
        assertEquals("I like hiking", text(page, R.id.tvAboutMe))
        // Both the count text and the photo list follow bob's two photos.
        assertEquals("2", text(page, R.id.photosCountPublic))
        assertEquals(2, page.findViewById<RecyclerView>(R.id.rvPhotos).adapter!!.itemCount)
        assertEquals(1, page.findViewById<RecyclerView>(R.id.rvIntereses).adapter!!.itemCount)
        // The verified networks: bob linked VK only.
        assertNotNull(page.findViewById<ImageView>(R.id.vk).drawable)
        assertNull(page.findViewById<ImageView>(R.id.fb).drawable)

        Profiles.tap(page, R.id.layoutContactPublic)
        // Contacts are kept for all users on the server, so they are filtered by owner to see only
        // ann's.
        assertEquals(listOf(bob.id), server.line.contacts.filter { it.ownerId == me.id }.map { it.userId })
        // Adding swaps the add button for its second state, layoutContactPublic2, which removes
        // the contact on tap.
        assertTrue(shown(page, R.id.layoutContactPublic2))
        assertEquals("The user was added to contacts", ShadowToast.getTextOfLatestToast())

        Profiles.tap(page, R.id.layoutContactPublic2)
        assertTrue(server.line.contacts.none { it.ownerId == me.id })
        assertTrue(shown(page, R.id.layoutContactPublic))
    }

    @Test
    fun aProfileOpensWithWhatItIsToMeAndABlockedOneCanBeUnblocked() {
        // A contact, a like with the flag later read as isSuper, and a sharing refusal are set
        // before the profile opens, so the screen must start in those states.
        server.line.contacts.add(LineState.Contact(server.nextId(), me.id, bob.id, null))
        server.hot.likes.add(HotState.Like(me.id, bob.id, true))
        bob.settings.addProperty("AllowToShareProfile", false)
        val main = Home.open(server, me)
        // Blocked meanwhile (from the chat, on another device): the grid still shows him.
        me.blocked.add(bob.id)
        Home.cell(main, 0).performClick()
        AppHost.idle()
        val page = Profiles.publicPage(main).requireView()
        assertTrue(shown(page, R.id.layoutContactPublic2) && !shown(page, R.id.layoutContactPublic))
        // The existing super like shows the king button's second state, and tapping it only
        // answers with a toast.
        assertTrue(shown(page, R.id.layoutKingPublic2) && !shown(page, R.id.layoutKingPublic))
        assertTrue(shown(page, R.id.layoutUnblock))
        // AllowToShareProfile false hides the share action.
        assertTrue(!shown(page, R.id.layoutShare))
        Profiles.tap(page, R.id.layoutKingPublic2)
        assertEquals("You already set a king like", ShadowToast.getTextOfLatestToast())

        Profiles.tap(page, R.id.layoutUnblock)
        // Confirms in the dialog that the unblock tap opened; its second button performs the
        // unblock.
        Profiles.tap(ShadowDialog.getLatestDialog().window!!.decorView, R.id.secondButtonText)
        assertTrue(me.blocked.isEmpty())
    }

    @Test
    fun thePrivatePageShowsEachBlockLockedOrOpenAsTheServerAllows() {
        bob.privateProfile.add("Photos", JsonArray().apply { add(JsonObject().apply { addProperty("Id", 900); addProperty("Url", "api/Media/900/") }) })
        bob.privateProfile.addProperty("FirstSexWith", "A friend")
        bob.privateProfile.addProperty("FirstSexWhen", "At 18")
        bob.privateProfile.addProperty("VirtualSex", "Often")
        bob.privateProfile.addProperty("PrivateInterestsHidden", true)
        syncPrivateFlags(bob)
        val main = Profiles.open(server, me)
        val screen = Profiles.screen(main).requireView()
        Profiles.tap(screen, R.id.toolbarPublicRight)
        val page = Profiles.privatePage(main).requireView()
        // Without YaMax the open blocks want it; the hidden one must be asked for.
        assertEquals("Get YaMax to see the data", text(page, R.id.text_hidden))
        assertTrue(shown(page, R.id.rvPhotos_blur) && !shown(page, R.id.rvPhotos))
        assertEquals("Get YaMax to see the data", text(page, R.id.textShowGeneralInfoData))
        assertTrue(!shown(page, R.id.tvGeneralInfo))
        assertEquals("See the data", text(page, R.id.textInteresesData))
        assertTrue(!shown(page, R.id.rvPrivateIntereses))
        // Tapping a locked block leads to the YaMax offer; popping it returns to the private page
        // for the second half of the test.
        Profiles.tap(page, R.id.textShowGeneralInfoData)
        assertTrue(Home.current(main) is GetYamaxFragment)
        main.supportFragmentManager.popBackStackImmediate()

        // With YaMax (and, for the hidden block, bob's yes to my request) the page opens them.
        me.profile.addProperty("IsYaMaxEnabled", true)
        // Both the YaMax flag and an access entry written as owner:viewer, here bob:ann, are
        // needed.
        server.line.privateAccess.add("${bob.id}:${me.id}")
        // Going back to the public page and forward again reloads the private page with the new
        // server state, and the test rereads the same page view.
        Profiles.tap(screen, R.id.toolbarPrivateLeft)
        Profiles.tap(screen, R.id.toolbarPublicRight)
        assertTrue(shown(page, R.id.rvPhotos) && !shown(page, R.id.looks_data_hiden))
        // General info joins FirstSexWith and FirstSexWhen with a comma, and VirtualSex is not
        // part of this text.
        assertEquals("A friend, At 18", text(page, R.id.tvGeneralInfo))
        assertTrue(shown(page, R.id.tvGeneralInfo) && shown(page, R.id.rvPrivateIntereses))
    }

    @Test
    fun aKingLikeFromThePrivatePageNeedsYaMax() {
        // bob opened his private profile to me, so its actions work.
        server.line.privateAccess.add("${bob.id}:${me.id}")
        var main = Profiles.open(server, me)
        Profiles.tap(Profiles.screen(main).requireView(), R.id.toolbarPublicRight)
        Profiles.tap(Profiles.privatePage(main).requireView(), R.id.layoutKingPrivate)
        // Without YaMax the king tap opens the offer and stores no like.
        assertTrue(Home.current(main) is GetYamaxFragment)
        assertTrue(server.hot.likes.isEmpty())

        me.profile.addProperty("IsYaMaxEnabled", true)
        // A fresh MainActivity is opened so the app loads ann's new YaMax flag.
        main = Profiles.open(server, me)
        Profiles.tap(Profiles.screen(main).requireView(), R.id.toolbarPublicRight)
        val page = Profiles.privatePage(main).requireView()
        Profiles.tap(page, R.id.layoutKingPrivate)
        // Exactly one like must exist, from ann to bob and marked super.
        assertTrue(server.hot.likes.single().let { it.from == me.id && it.to == bob.id && it.isSuper })
        assertTrue(shown(page, R.id.layoutKingPrivate2) && !shown(page, R.id.layoutKingPrivate))
    }

    @Test
    fun thePhotosShareGiftAndChatLeadToTheirScreens() {
        val main = Profiles.open(server, me)
        val page = Profiles.publicPage(main).requireView()
        // The first photo's holder exists only once the list is laid out; tapping it opens the
        // full-screen gallery holding both photos.
        page.findViewById<RecyclerView>(R.id.rvPhotos).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.idle()
        val photos = Home.current(main) as FullScreenUserImagesFragment
        assertEquals(2, photos.requireView().findViewById<RecyclerView>(R.id.rvImages).adapter!!.itemCount)
        main.supportFragmentManager.popBackStackImmediate()

        Profiles.tap(page, R.id.layoutShare)
        // Share starts a chooser, and the shared text inside it is the profile's web address
        // ending in bob's id.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://dating-app.example/web/profile/${bob.id}", share.getStringExtra(Intent.EXTRA_TEXT))

        Profiles.tap(page, R.id.layoutGiftPublic)
        assertTrue(Home.current(main) is NewGiftsFragment)
        main.supportFragmentManager.popBackStackImmediate()

        // A second tap within a second is ignored.
        page.findViewById<View>(R.id.layoutChatPublic).performClick()
        Profiles.tap(page, R.id.layoutChatPublic)
        // Counting fragments shows the two taps added a single chat room, and it is opened for
        // bob's id.
        assertEquals(1, main.supportFragmentManager.fragments.count { it is ChatRoomFragment })
        assertEquals(bob.id, (Home.current(main) as ChatRoomFragment).toUserId)
    }
}
