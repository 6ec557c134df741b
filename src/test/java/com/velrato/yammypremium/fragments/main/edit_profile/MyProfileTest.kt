/*
 * Tests the profile tab against a local test server. It covers the public page's name, age and
 * city, the requests made when the page opens, and the share chooser. It also covers switching to
 * the private page with its first-visit tour, and the redirect to the YaMax offer when the server
 * requires it.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The profile tab (public and private pages, share, the private tour). */
@RunWith(RobolectricTestRunner::class)
class MyProfileTest {

    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun theProfileTabShowsMyPublicPageSharesAndTurnsToThePrivatePageWithItsTour() {
        val (_, main) = Mine.signedIn(server) { profile.addProperty("City", "Lisbon") }
        val profile = Mine.profileTab(main)
        val public = profile.page<NewMyPublicFragment>().requireView()
        // bornYearsAgo(30) in signedIn sets the birth date 30 years and a month ago, so the age
        // shown is 30.
        assertEquals("ann, 30", Mine.text(public, R.id.userNameAgePublic))
        assertEquals("Lisbon", Mine.text(public, R.id.userLocationPublic))
        for (call in listOf("POST /api/Profiles/SubscribeNotifications", "GET /api/Profiles/View2",
                "GET /api/Profiles/Verifications", "GET /api/Profiles/ViewPrivate"))
            // Each call is passed as the failure message, so a missing request is named.
            assertTrue(call, call in server.log)

        Mine.tap(public, R.id.layoutShare)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the sharing base URL from resources, read from the intent that the
        // chooser wraps.
        assertEquals(main.getString(R.string.api_base_url_for_sharing),
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // The private page's three-step tour shows on the first visit; finishing it marks it seen.
        Mine.tap(public, R.id.llMyPivateProfile)
        // The private page is the pager's second item, at index 1.
        assertEquals(1, profile.requireView().findViewById<ViewPager>(R.id.userProfilePager).currentItem)
        val tour = ShadowDialog.getLatestDialog()
        // Each tap on the tour's root view moves it one step, and the third tap closes it.
        repeat(3) { Mine.tap(tour.findViewById<View>(R.id.root_chat)) }
        assertFalse(tour.isShowing)
        assertTrue(Prefs.getBoolean("first_private_screen", false))
    }

    @Test
    fun whenTheServerRequiresYaMaxTheProfileTabOpensTheYaMaxOffer() {
        val (_, main) = Mine.signedIn(server) { profile.addProperty("IsYaMaxRequired", true) }
        // The tab icon is tapped directly because profileTab would cast the top fragment to
        // NewMyProfileFragment, which fails here.
        Mine.tap(main.imgProfile)
        assertTrue(Mine.top(main) is GetYamaxFragment)
    }
}
