/*
 * Exercises the About me screen of my profile and the variant screens it opens, against a local
 * test server that each test instance starts and @After stops. The helpers walk from the profile
 * tab to the public page, then to About me, then to a variant row, checking the fragment on top
 * with a cast at each step. Back presses leave a screen, and that is when changes are sent. Tests
 * check the account's stored profile, the server's request log and the toasts.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** "About me" and its variants. */
@RunWith(RobolectricTestRunner::class)
class AboutMeTest {

    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    private fun aboutMe(main: MainActivity): View {
        Mine.tap(Mine.profileTab(main).page<NewMyPublicFragment>().requireView(), R.id.layoutAboutMe)
        return (Mine.top(main) as FragmentEditAboutMyself).requireView()
    }

    private fun variant(main: MainActivity, row: Int): View {
        Mine.tap(aboutMe(main), row)
        return (Mine.top(main) as FragmentEditAboutMyselfVariants).requireView()
    }

    private fun back(main: MainActivity) {
        main.onBackPressed()
        AppHost.idle()
    }

    @Test
    fun aChosenJobAndAFreeTextAreSavedAndShownInAboutMe() {
        val (me, main) = Mine.signedIn(server)
        val job = variant(main, R.id.job)
        Mine.tapText(job, "Employee")
        Mine.tap(job, R.id.toolbarPublicLeft)
        // Tapping Employee and then the toolbar's left button saves at once, so the server's
        // profile holds JobId 2 and About me shows the label.
        assertEquals(2, me.profile["JobId"].asInt)
        var rows = (Mine.top(main) as FragmentEditAboutMyself).requireView()
        assertEquals("Employee", Mine.text(rows, R.id.jobVarian))

        Mine.tap(rows, R.id.whatIsLoveForYou)
        Mine.top(main).requireView().findViewById<EditText>(R.id.loveEditText).setText("Long walks")
        // The free-text answer has no save button; going back is what sends it.
        back(main)
        assertEquals("Long walks", me.profile["InfoAboutLove"].asString)
        rows = (Mine.top(main) as FragmentEditAboutMyself).requireView()
        assertEquals("Long walks", Mine.text(rows, R.id.whatIsLoveForYouVarian))
    }

    @Test
    fun leavingWithNothingChangedSendsNothing() {
        val (_, main) = Mine.signedIn(server)
        variant(main, R.id.job)
        back(main)
        assertTrue(Mine.top(main) is FragmentEditAboutMyself)
        // Nothing was changed, so no update request reaches the server's log.
        assertFalse("POST /api/Profiles/Update" in server.log)
    }

    @Test
    fun aSaveThatCannotReachTheServerLeavesTheScreenOpen() {
        val (_, main) = Mine.signedIn(server)
        variant(main, R.id.whatIsSexForYou).findViewById<EditText>(R.id.sexEditText).setText("Trust")
        // Stopping the server first makes the save on back fail, so the app keeps the variants
        // screen open and shows its connection toast.
        server.stop()
        back(main)
        assertTrue(Mine.top(main) is FragmentEditAboutMyselfVariants)
        assertEquals(main.getString(R.string.connection_errror_chk_inet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRelationshipListMarksMyRelationship() {
        // The setup block runs on the account before sign-in, so the list opens with these values
        // already stored.
        val (_, main) = Mine.signedIn(server) {
            profile.addProperty("RelationshipId", 2)
            profile.addProperty("LiveWithId", 3)
        }
        val list = variant(main, R.id.relationship).findViewById<View>(R.id.rvRelationship)
        // The checked radio button's parent is its row, and that row's title must be the label for
        // RelationshipId 2.
        val checked = Mine.find(list) { it is RadioButton && it.isChecked }!!.parent as View
        assertEquals("In a relationship", Mine.text(checked, R.id.title))
    }
}
