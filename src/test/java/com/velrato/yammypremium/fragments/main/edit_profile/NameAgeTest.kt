/*
 * Tests the name, birthday and city screen opened from my public page, against a local test
 * server. The first test edits the name, picks a birthday in the date picker, sends the activity
 * to the background and back, and picks a city from the place search. It then saves with textOk
 * and checks both the server's profile and the public page. The second test shows that a name the
 * validator refuses sends no update and leaves the screen open.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.server.AppHost
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.Period

/** Name, birthday and city (the sex, once set, stays). */
@RunWith(RobolectricTestRunner::class)
class NameAgeTest {

    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    private fun nameAge(main: MainActivity): View {
        Mine.tap(Mine.profileTab(main).page<NewMyPublicFragment>().requireView(), R.id.nameAgeLayout)
        return (Mine.top(main) as FragmentMyNameAge).requireView()
    }

    @Test
    fun aNewNameBirthdayAndCityAreSavedAndShowOnMyProfile() {
        val (me, main) = Mine.signedIn(server)
        val screen = nameAge(main)
        assertEquals("ann", Mine.text(screen, R.id.nameEditText))
        screen.findViewById<EditText>(R.id.nameEditText).setText("Anna-Maria")

        // The picker offers birthdays of ages 18 to 100 only.
        Mine.tap(screen, R.id.birthdayEditText)
        val picker = main.supportFragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        val year = LocalDate.now().year
        // The picker takes month 0 as January. 1 January of 17 years ago is too recent for the
        // minimum age of 18, and 101 years ago is beyond 100.
        assertTrue(picker.isOutOfRange(year - 17, 0, 1))
        assertTrue(picker.isOutOfRange(year - 101, 0, 1))
        // Selecting 15 January of 25 years ago and pressing OK writes it to the field as
        // day.month.year, with a two-digit day and month.
        picker.onDayOfMonthSelected(year - 25, 0, 15)
        Mine.tap(picker.requireDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok))
        assertEquals("15.01.${year - 25}", Mine.text(screen, R.id.birthdayEditText))

        // The app goes to the background and comes back: the edits are still there.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(main)
            callActivityOnStop(main)
            callActivityOnRestart(main)
            callActivityOnStart(main)
            callActivityOnResume(main)
        }
        AppHost.idle()
        assertEquals("Anna-Maria", Mine.text(screen, R.id.nameEditText))
        assertEquals("15.01.${year - 25}", Mine.text(screen, R.id.birthdayEditText))

        // The city comes from the place search.
        Mine.tap(screen, R.id.locationTextView)
        val search = ShadowDialog.getLatestDialog()
        search.findViewById<EditText>(R.id.editText).setText("Ber")
        AppHost.idle()
        // The place rows are searched inside the dialog's own window, not the activity's.
        Mine.tapText(search.window!!.decorView, "Berlin, Germany")
        assertEquals("Berlin, Germany", Mine.text(screen, R.id.locationTextView))

        Mine.tap(screen, R.id.textOk)
        assertEquals("Anna-Maria", me.profile["FirstName"].asString)
        // The profile keeps just the city part of the picked place, together with its latitude.
        assertEquals("Berlin", me.profile["City"].asString)
        assertEquals(52.52, me.profile["Latitude"].asDouble, 0.001)
        val public = (Mine.top(main) as NewMyProfileFragment).page<NewMyPublicFragment>().requireView()
        // Period.between counts whole years, so the age is 25 from 15 January on and 24 on earlier
        // days of the year.
        val age = Period.between(LocalDate.of(year - 25, 1, 15), LocalDate.now()).years
        assertEquals("Anna-Maria, $age", Mine.text(public, R.id.userNameAgePublic))
        assertEquals("Berlin", Mine.text(public, R.id.userLocationPublic))
    }

    @Test
    fun aNameTheValidatorRefusesIsNotSent() {
        val (me, main) = Mine.signedIn(server)
        val screen = nameAge(main)
        screen.findViewById<EditText>(R.id.nameEditText).setText("R2-D2")
        Mine.tap(screen, R.id.textOk)
        assertEquals(main.getString(R.string.valide_name), ShadowToast.getTextOfLatestToast())
        // The refusal happens before any request: the log has no profile update, and the stored
        // name stays ann.
        assertFalse("POST /api/Profiles/Update" in server.log)
        assertEquals("ann", me.profile["FirstName"].asString)
        assertTrue(Mine.top(main) is FragmentMyNameAge)
    }
}
