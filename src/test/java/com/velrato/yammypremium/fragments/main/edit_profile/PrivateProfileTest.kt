/*
 * Tests the private page of my profile and the screens it opens, against a local test server.
 * privatePage marks the page's tour as seen, turns the profile tab to the private page and waits
 * until the page has cached what it loaded. back presses back and waits for the save and reload to
 * land on my profile again; after that, shownPrivatePage looks the page up anew. Tests cover
 * hiding a block, a chosen answer, a private photo, the size slider, private preferences, a
 * failing save and an unchanged screen.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** My private profile (visibility, answers, photos, size) and private preferences. */
@RunWith(RobolectricTestRunner::class)
class PrivateProfileTest {

    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    /** The profile tab turned to the private page (its tour already seen). */
    private fun privatePage(main: MainActivity): View {
        // With this flag set, no tour dialog opens over the page to take the taps.
        Prefs.putBoolean("first_private_screen", true)
        val profile = Mine.profileTab(main)
        Mine.tap(profile.requireView(), R.id.toolbarPublicRight)
        AppHost.await { Prefs.getString("my_profile_private", null) != null } // the page caches what it loads
        return profile.page<NewMyPrivateFragment>().requireView()
    }

    /**
     * The page is read from the fragment on top, so after going back it finds the page as it is
     * now, not a view held from before.
     */
    private fun shownPrivatePage(main: MainActivity) = (Mine.top(main) as NewMyProfileFragment).page<NewMyPrivateFragment>().requireView()

    /** Back, then the save and the reload of both profiles (a few requests) back on my profile. */
    private fun back(main: MainActivity) {
        main.onBackPressed()
        AppHost.idle()
        // Idling alone is not enough here: several requests follow the back press, so the helper
        // waits until my profile is on top again.
        AppHost.await { Mine.top(main) is NewMyProfileFragment }
    }

    @Test
    fun aHiddenBlockAnAnswerAndAPhotoAreStoredAndShownOnMyPrivatePage() {
        val (me, main) = Mine.signedIn(server)
        var page = privatePage(main)
        Mine.tap(page, R.id.layoutGeneralData)
        // A tap on the block both stores GeneralInfoHidden on the server and turns the label to
        // the open text.
        assertTrue(me.privateProfile["GeneralInfoHidden"].asBoolean)
        assertEquals(main.getString(R.string.open), Mine.text(page, R.id.textGeneralDataHideShow))

        Mine.tap(page, R.id.firstSexWithLayout)
        Mine.tapText((Mine.top(main) as FragmentPrivateInfoVariants).requireView(), "A partner")
        back(main)
        // Choosing A partner and then going back stores FirstSexWithId 2.
        assertEquals(2, me.privateProfile["FirstSexWithId"].asInt)
        page = shownPrivatePage(main)
        assertEquals("A partner", Mine.text(page, R.id.firstSexWithVarian))

        Mine.tap(page, R.id.layoutAddItems)
        Mine.tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, R.id.layoutGallery)
        // The picked image is 200 bytes, all equal to 3; the crop step returns it whole.
        Mine.pickFromGallery(main, ByteArray(200) { 3 })
        Mine.crop(main)
        assertEquals(1, me.privateProfile.getAsJsonArray("Photos").size())
        // The first private photo also sets HasPrivateProfile on the public profile, and the
        // private page's count, which uses the public page's view id, reads 1.
        assertTrue(me.profile["HasPrivateProfile"].asBoolean)
        assertEquals("1", Mine.text(page, R.id.photosCountPublic))
    }

    @Test
    fun aSizeSetWithTheSliderAloneIsSaved() {
        val (me, main) = Mine.signedIn(server)
        Mine.tap(privatePage(main), R.id.penisLengthLayout)
        val screen = (Mine.top(main) as FragmentPrivateInfoVariants).requireView()
        val bar = screen.findViewById<SeekBar>(R.id.penisSeekBar)
        // The three touch events share one down time t and come 50 ms apart along the bar's
        // middle. They drag from 20% to 60% of the bar's width, with no other input.
        val t = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width * 0.2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.width * 0.6f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.width * 0.6f, y, 0))
        val shown = Mine.text(screen, R.id.penisLengthView)
        // The drag alone set a size, so the label no longer shows the not-set text.
        assertNotEquals(main.getString(R.string.not_set), shown)
        back(main)
        // The value saved is the text the screen showed.
        assertEquals(shown, me.privateProfile["PenisLengthOrBreastSize"].asString)
        assertEquals(shown, Mine.text(shownPrivatePage(main), R.id.penisLengthVarian))
    }

    @Test
    fun aChosenPreferenceIsSavedAndShownOnMyPrivatePage() {
        val (me, main) = Mine.signedIn(server)
        Mine.tap(privatePage(main), R.id.editPreferences)
        val all = (Mine.top(main) as EditAssociationsFragment).requireView().findViewById<RecyclerView>(R.id.allAssociationsRecyclerView)
        // The full list has five preferences, and position 1 is Massage.
        assertEquals(5, all.adapter!!.itemCount)
        Mine.tap(all.findViewHolderForAdapterPosition(1)!!.itemView)
        Mine.tap(Mine.top(main).requireView(), R.id.toolbarLeft)
        assertEquals(listOf("Massage"), me.privateProfile.getAsJsonArray("PrivatePreferences").map { it.asJsonObject["Title"].asString })
        // Saving a preference also sets HasPrivateProfilePrivatePreferences on the public profile.
        assertTrue(me.profile["HasPrivateProfilePrivatePreferences"].asBoolean)
        assertEquals(1, shownPrivatePage(main).findViewById<RecyclerView>(R.id.prefsRv).adapter!!.itemCount)
    }

    @Test
    fun aPreferenceTheServerFailsToSaveKeepsTheScreenOpenAndSaysSo() {
        val (_, main) = Mine.signedIn(server)
        Mine.tap(privatePage(main), R.id.editPreferences)
        // The save alone fails; the profile would still load.
        server.route("api/v2/Profiles/UpdatePrivate") { YammyServer.Reply(false, JsonObject(), 500, raw = true) }
        val all = (Mine.top(main) as EditAssociationsFragment).requireView().findViewById<RecyclerView>(R.id.allAssociationsRecyclerView)
        Mine.tap(all.findViewHolderForAdapterPosition(1)!!.itemView)
        Mine.tap(Mine.top(main).requireView(), R.id.toolbarLeft)
        assertEquals(main.getString(R.string.connection_errror_chk_inet), ShadowToast.getTextOfLatestToast())
        assertTrue(Mine.top(main) is EditAssociationsFragment)
    }

    @Test
    fun leavingThePreferencesUnchangedSendsNothing() {
        val (_, main) = Mine.signedIn(server)
        Mine.tap(privatePage(main), R.id.editPreferences)
        back(main)
        assertTrue(Mine.top(main) is NewMyProfileFragment)
        // Nothing was changed, so no private update is posted.
        assertFalse("POST /api/v2/Profiles/UpdatePrivate" in server.log)
    }
}
