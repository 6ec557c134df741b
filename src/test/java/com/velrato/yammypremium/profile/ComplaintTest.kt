/*
 * Checks the complaint flow on another user's profile. ann opens bob's profile from the Home grid,
 * taps Complain and picks the reason at rb4. She then sends either by tapping layoutComplaint or
 * by pressing Enter in the note field. Results are read from the server's stored reports, its
 * request log and the latest toast, and a sent complaint must return to NewUserProfileFragment.
 */
package com.velrato.yammypremium.profile

import android.view.KeyEvent
import android.widget.EditText
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.ComplaintFragment
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Reporting a user from their profile (ComplaintFragment). */
@RunWith(RobolectricTestRunner::class)
class ComplaintTest {

    /**
     * me and bob are created on this per-test server in field order, so the server must be
     * declared first.
     */
    private val server = AppHost.startServer()
    private val me = Home.user(server, "ann")
    private val bob = Profiles.bob(server)

    @After
    fun stop() = server.stop()

    /** bob's profile, its "Complain", then the reason "Other". */
    private fun other(): MainActivity {
        val main = Profiles.open(server, me)
        Profiles.tap(Profiles.publicPage(main).requireView(), R.id.textComplaint)
        val complaint = Home.current(main) as ComplaintFragment
        // rb4 is the Other reason, the one that needs a typed note.
        Profiles.tap(complaint.requireView(), R.id.rb4)
        return main
    }

    /**
     * Each report becomes from>to:note, so one report compares against a single expected string.
     */
    private fun reports() = server.userProfiles.reports.map { "${it.from}>${it.userId}:${it.note}" }

    @Test
    fun aReportWithTheNoteTypedUnderOtherIsStoredAndLeadsBackToTheProfile() {
        val main = other()
        val screen = Home.current(main)!!.requireView()
        screen.findViewById<EditText>(R.id.editTextNote).setText("  Asks for money  ")
        Profiles.tap(screen, R.id.layoutComplaint)
        // The note was typed with spaces around it, and the stored note is trimmed.
        assertEquals(listOf("${me.id}>${bob.id}:Asks for money"), reports())
        assertEquals("Complaint sent", ShadowToast.getTextOfLatestToast())
        assertTrue(Home.current(main) is NewUserProfileFragment)
    }

    @Test
    fun otherWithoutANoteIsRefusedAndEnterSubmits() {
        val main = other()
        val screen = Home.current(main)!!.requireView()
        val note = screen.findViewById<EditText>(R.id.editTextNote)
        Profiles.tap(screen, R.id.layoutComplaint)
        assertEquals("The note is empty", ShadowToast.getTextOfLatestToast())
        // One letter is not a note yet, and Enter sends only what the button would.
        note.setText("x")
        // Enter on a one-letter note sends nothing: no report is stored, and no Report request
        // reaches the server at all.
        note.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        AppHost.idle()
        assertTrue(reports().isEmpty())
        assertTrue(server.log.none { it.endsWith("/api/Profiles/Report") })
        // A note typed and then deleted is empty again.
        note.setText("Spam")
        note.setText("")
        Profiles.tap(screen, R.id.layoutComplaint)
        assertTrue(reports().isEmpty())

        note.setText("Fake photos")
        // With a valid note, Enter sends the same report the button would and goes back to the
        // profile.
        note.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        AppHost.idle()
        assertEquals(listOf("${me.id}>${bob.id}:Fake photos"), reports())
        assertTrue(Home.current(main) is NewUserProfileFragment)
    }
}
