/*
 * Drives the contacts list end to end against the test server: a contact added through the HTTP
 * API with a preset note is shown, its note is edited and saved, its name opens the profile, and
 * it is finally deleted after a confirm dialog. The assertions read both the row's views and the
 * server's stored contacts, so each step waits with AppHost.idle before reading either.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.view.View
import android.widget.TextView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** My contacts (no screen of the app opens ContactsFragment: the test shows it as a tab root). */
@RunWith(RobolectricTestRunner::class)
class ContactsTest {

    private val server = AppHost.startServer()
    private val ann = Line.user(server, "ann")
    private val bob = Line.user(server, "bob")

    @Test
    fun contactsOpenEditTheNoteAndRemove() {
        Line.call(server, ann, "api/Contacts/Add?UserId=${bob.id}")
        // The note is set straight on the server's stored contact, so the first assertion checks
        // that the list shows what the server returns.
        server.line.contacts.single().note = "met in Porto"
        val main = AppHost.signedIn(server, ann)
        main.hardReplaceFragment(ContactsFragment())
        AppHost.idle()
        // A local function rather than a value, so the list's view is looked up again after the
        // profile screen is popped off the back stack.
        fun list() = main.supportFragmentManager.fragments.first { it is ContactsFragment }.requireView()
        val row = Line.row(list(), "bob")
        assertEquals("met in Porto", row.findViewById<TextView>(R.id.note).text.toString())

        row.findViewById<View>(R.id.edit).performClick()
        // Padded input: both the server and the row must end up with the trimmed text.
        row.findViewById<TextView>(R.id.note).text = "  met in Lisbon "
        row.findViewById<View>(R.id.confirm).performClick()
        AppHost.idle()
        assertEquals("met in Lisbon", server.line.contacts.single().note)
        assertEquals("met in Lisbon", row.findViewById<TextView>(R.id.note).text.toString())

        row.findViewById<View>(R.id.userName).performClick()
        AppHost.idle()
        assertEquals(bob.id, main.supportFragmentManager.fragments.last { it is NewUserProfileFragment }.requireArguments().getLong("id"))
        main.supportFragmentManager.popBackStackImmediate()
        AppHost.idle()

        Line.row(list(), "bob").findViewById<View>(R.id.delete).performClick()
        // Confirms the removal in the latest dialog; afterwards no view under the list may show
        // the name.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.secondButtonText).performClick()
        AppHost.idle()
        assertTrue(server.line.contacts.isEmpty())
        assertNull(Line.find(list()) { it is TextView && it.text == "bob" })
    }
}
