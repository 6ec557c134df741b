/*
 * Checks Home's people grid against the test server: paging through the general search, the
 * one-time tutorial dialog, what a tap on a person opens depending on the user's photo and YaMax
 * state, and the first-start location question. Home.open marks the location as already asked, so
 * the location test signs in through AppHost directly to make the question appear. Counts of
 * logged search requests and shown dialogs prove that steps happen only once.
 */
package com.velrato.yammypremium.fragments.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The Home people grid (the general search, paged), its tutorial, the location question, a tap on a person. */
@RunWith(RobolectricTestRunner::class)
class HomeGridTest {

    private val server = AppHost.startServer()

    /**
     * Counts every dialog shown so far whose layout holds the tutorial's first step.
     */
    private fun tutorials() = ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.first_step_home) != null }

    @Test
    fun theGridShowsTheOthersPageByPageWithTheTutorialOnce() {
        val me = Home.user(server, "ann")
        val people = Home.people(server, 31)
        // 31 accounts with the last one deleted leave 30 people to show.
        people.last().deleted = true
        val main = Home.open(server, me, tutorialSeen = false)
        Home.cell(main, 0)
        assertEquals(listOf("p1", "p2", "p3"), Home.names(main).take(3))
        // Pages of 24 people, the 25th place of a full page its motivation block; the end of the
        // grid asks for the next page, until an empty page.
        Home.cell(main, 30)
        // 30 people come as a page of 24, then a page of 6, then an empty page that ends loading.
        // That makes three requests and 24 + 1 + 6 items, with the card after the full page.
        AppHost.await { server.log.count { it == "GET /api/Search/General" } == 3 }
        assertEquals(3, server.log.count { it == "GET /api/Search/General" })
        assertEquals(24 + 1 + 6, Home.grid(main).adapter!!.itemCount)
        assertEquals(1, tutorials())
        // The advertising id (here the reason there is none) went to the server.
        assertTrue(me.profile.has("Aid"))

        // Reopening Home must not show the tutorial again.
        main.imgSearch.performClick()
        AppHost.idle()
        assertEquals(1, tutorials())
    }

    @Test
    fun aTapOnAPersonOpensTheProfileOnlyWithAPrimaryPhotoOrYaMax() {
        // Without a primary photo, a tap on a person leads to the YaMax offer.
        val me = Home.user(server, "ann", photo = false)
        val bob = Home.user(server, "bob")
        var main = Home.open(server, me)
        Home.cell(main, 0).performClick()
        AppHost.idle()
        assertTrue(Home.current(main) is GetYamaxFragment)

        me.profile.addProperty("IsYaMaxEnabled", true)
        // A fresh sign-in, so Home is built from the profile that now has YaMax enabled.
        main = Home.open(server, me)
        Home.cell(main, 0).performClick()
        AppHost.idle()
        val profile = main.supportFragmentManager.findFragmentByTag("profile_private_tag") as NewUserProfileFragment
        assertTrue(profile.isVisible)
        assertEquals(bob.id, profile.requireArguments().getLong("id"))
    }

    @Test
    fun theFirstStartAsksForTheLocationAndSendsIt() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A GPS fix for the app to read once the user agrees.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405 })
        val me = Home.user(server, "ann")
        Home.user(server, "bob")
        // Past five minutes after boot, as in Home.open, but allow_geo is not set here, so the
        // location question appears.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        val main = AppHost.signedIn(server, me)
        val question = ShadowDialog.getLatestDialog()
        assertTrue(question.isShowing)
        question.findViewById<View>(R.id.switchOn).performClick()
        AppHost.await { me.profile.has("Longitude") && Home.names(main).isNotEmpty() }
        assertEquals(52.52, me.profile.get("Latitude").asDouble, 1e-6)
        assertEquals(13.405, me.profile.get("Longitude").asDouble, 1e-6)
        assertEquals(52.52, Prefs.getDouble("search_lat", 0.0), 1e-6)
        assertEquals(1, SharedPreferencesHelper.get(app, "allow_geo", 0))
        // Only the other account is listed; the signed-in user does not appear in their own grid.
        assertEquals(listOf("bob"), Home.names(main))

        // Asked once: the next start of Home goes straight to the grid (the tutorial aside).
        main.imgSearch.performClick()
        AppHost.idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.switchOn) != null })
    }
}
