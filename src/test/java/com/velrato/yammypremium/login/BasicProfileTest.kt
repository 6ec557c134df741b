/*
 * Tests the basic-profile form that a signed-in account lacking a sex is shown, with its city
 * filled from the server's address lookup. The test fills the form one field at a time and presses
 * OK after each, checking the toast that names the next invalid or missing field: the name, then
 * the birthday, then the sex. Once all of them pass, the account's profile on the server holds the
 * sent name, sex, city and latitude, and the app shows HomeFragment.
 */
package com.velrato.yammypremium.login

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.login.Auth.tap
import com.velrato.yammypremium.login.Auth.type
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.Geo
import com.velrato.yammypremium.server.createAccount
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The basic profile asked after sign-up (FragmentMyNameAge2). */
@RunWith(RobolectricTestRunner::class)
class BasicProfileTest {

    private val server = AppHost.startServer()
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @After
    fun stop() = server.stop()

    @Test
    fun theCityComesFromTheAddressAndTheCheckedProfileIsSent() {
        // This is the Geo entry for the loopback address the test server sees; the screen joins
        // its country and city as "Germany, Berlin", and its latitude ends up in the sent profile.
        server.geo["127.0.0.1"] = Geo("DE", "49", "Germany", "Berlin", 52.52, 13.405)
        // Signed up with a photo, nothing else known yet.
        val bob = server.createAccount("bob", "secret1").apply {
            // With SexId removed, the cast below fails the test unless sign-in opens
            // FragmentMyNameAge2.
            profile.remove("SexId")
            profile.add("PrimaryPhoto", JsonObject().apply { addProperty("Id", 1); addProperty("Url", "api/Media/1/") })
        }
        val main = AppHost.signedIn(server, bob)
        val screen = (Auth.screen(main) as FragmentMyNameAge2).requireView()
        assertEquals("Germany, Berlin", screen.findViewById<TextView>(R.id.locationTextView).text.toString())

        // The button counts one tap in two seconds.
        fun ok() {
            // Three seconds is past the two-second window, so every ok() counts even when the
            // calls come back to back.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
            tap(screen, R.id.layoutOk)
        }
        // "B0b" holds a zero in place of the letter o, and the form refuses it with valide_name.
        type(screen, R.id.nameEditText, "B0b")
        ok()
        assertEquals(string(R.string.valide_name), Auth.toast())
        type(screen, R.id.nameEditText, "Bob")
        ok()
        // The birthday field shows its placeholder until a date is picked.
        assertEquals(string(R.string.valide_birthday), Auth.toast())

        tap(screen, R.id.llBirthday)
        val picker = main.supportFragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        // The date is set on the dialog directly, and the dialog's own OK button then confirms it.
        picker.onDayOfMonthSelected(1990, 4, 7)
        tap(picker.requireDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok))
        ok()
        assertEquals(string(R.string.enter_gender), Auth.toast())

        // Tapping row 1 of rvSex is what makes the profile check below expect SexId 2.
        tap(screen.findViewById<RecyclerView>(R.id.rvSex).findViewHolderForAdapterPosition(1)!!.itemView)
        ok()

        assertEquals("Bob", bob.profile["FirstName"].asString)
        assertEquals(2, bob.profile["SexId"].asInt)
        assertEquals("Berlin", bob.profile["City"].asString)
        // The latitude is a double copied from the Geo entry, so it is compared within 0.001.
        assertEquals(52.52, bob.profile["Latitude"].asDouble, 0.001)
        assertTrue(Auth.screen(main) is HomeFragment)
    }
}
