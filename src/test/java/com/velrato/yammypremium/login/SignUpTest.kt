/*
 * Tests the sign-up paths against the local server. RegistrationFragment, reached through the
 * user-name sign-in's back link, registers a phone or e-mail in two stages. First comes a code
 * read from server.codes under "available:" plus the login, then a password.
 * RegistrationActivity's own steps, filled by Auth.fillSteps, end on a login-and-password step.
 * That step registers the account and sends its profile, photo and settings, or returns to the
 * login step when the login is taken. The last test sends the steps' answers through
 * MainActivity's e-mail code form and confirms the e-mail with a code under "confirm:" plus the
 * account id.
 */
package com.velrato.yammypremium.login

import android.view.View
import android.widget.DatePicker
import android.widget.Spinner
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.login.ConfirmationCodeFragment
import com.velrato.yammypremium.fragments.login.LoginNewFragment
import com.velrato.yammypremium.fragments.login.SignUpPasswordFragment
import com.velrato.yammypremium.login.Auth.root
import com.velrato.yammypremium.login.Auth.tap
import com.velrato.yammypremium.login.Auth.type
import com.velrato.yammypremium.models.CountryPhone
import com.velrato.yammypremium.new_fragments.ImagesFragment
import com.velrato.yammypremium.new_fragments.RegistrationFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.Geo
import com.velrato.yammypremium.server.createAccount
import com.velrato.yammypremium.server.findLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/** Sign-up by phone or e-mail, code and password, the e-mail form confirmed by a code, and the registration steps. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private val server = AppHost.startServer()
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    /**
     * Turns epoch seconds into a calendar year in the default time zone; for example,
     * 1,000,000,000 seconds falls in 2001 in every zone.
     */
    private fun year(seconds: Long) = Calendar.getInstance().apply { timeInMillis = seconds * 1000 }.get(Calendar.YEAR)

    @After
    fun stop() = server.stop()

    /** RegistrationFragment, through the user-name sign-in's "create an account". */
    private fun registrationFragment(): Pair<MainActivity, View> {
        val main = Auth.open(Auth.registration().get(), R.id.regLoginByName)
        // tvBack on LoginNewFragment has to lead to RegistrationFragment, or the cast on the next
        // line fails.
        tap((Auth.screen(main) as LoginNewFragment).requireView(), R.id.tvBack)
        return main to (Auth.screen(main) as RegistrationFragment).requireView()
    }

    @Test
    fun registersAPhoneWithTheCodeTheServerSent() {
        server.geo["127.0.0.1"] = Geo("DE", "49", "Germany", "Berlin", 52.52, 13.405)
        val (main, screen) = registrationFragment()
        // The phone code is the country's of this device's address.
        assertEquals("+49", (screen.findViewById<Spinner>(R.id.spinner_phone).selectedItem as CountryPhone).phone)
        assertEquals("de", Prefs.getString("CountryCodeIP", ""))

        // Only the national number is typed; the server keeps the code and the account under the
        // spinner's prefix plus these digits, +4915112345678.
        type(screen, R.id.phoneForm, "15112345678")
        tap(screen, R.id.actionContinue)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sendCodeLayout).visibility)
        val code = Auth.code(server, "available:+4915112345678")
        // The code is read before both resend taps and is still accepted at the end.
        tap(screen, R.id.textResendCode)
        tap(screen, R.id.textResendCode4)
        assertEquals(string(R.string.code_is_send), Auth.toast())
        Auth.typeCode(screen, if (code == "1111") "2222" else "1111")
        tap(screen, R.id.actionSendCode)
        assertEquals(string(R.string.invalid_confirmation_code), Auth.dialogText(R.id.subtitle))
        Auth.typeCode(screen, code)
        tap(screen, R.id.actionSendCode)

        type(screen, R.id.pass, "secret12")
        // The two passwords differ in one character, enough for the dont_match dialog.
        type(screen, R.id.repeatPass, "secret13")
        tap(screen, R.id.actionContinueRegistration)
        assertEquals(string(R.string.dont_match), Auth.dialogText(R.id.subtitle))
        type(screen, R.id.repeatPass, "secret12")
        tap(screen, R.id.actionContinueRegistration)

        // The account is found by the full international number, and its token being the stored
        // session shows that sign-up also signs in before ImagesFragment appears.
        val account = server.findLogin("+4915112345678")!!
        assertEquals("secret12", account.password)
        assertEquals(account.token, Auth.token())
        assertTrue(Auth.screen(main) is ImagesFragment)
    }

    @Test
    fun anEmailGetsItsCodeOnlyWhenWellFormedAndFree() {
        server.createAccount("ann", "secret1", email = "ann@example.com")
        val (_, screen) = registrationFragment()
        tap(screen, R.id.toggle_email_phone)
        type(screen, R.id.emailForm, "new@example")
        tap(screen, R.id.actionContinue)
        assertEquals(string(R.string.address_is_incorrect), Auth.dialogText(R.id.subtitle))
        Auth.dialog().dismiss()

        type(screen, R.id.emailForm, "ann@example.com")
        tap(screen, R.id.actionContinue)
        assertEquals(string(R.string.reg_account_exist), Auth.dialogText(R.id.title))
        Auth.dialog().dismiss()

        type(screen, R.id.emailForm, "new@example.com")
        tap(screen, R.id.actionContinue)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sendCodeLayout).visibility)
        assertTrue(server.codes.containsKey("available:new@example.com"))
    }

    @Test
    fun theStepsRegisterTheAccountThenSendItsPhotoProfileAndSettings() {
        val registration = Auth.registration()
        Auth.fillSteps(registration.get(), "Bob")
        val screen = root(registration.get())
        type(screen, R.id.regLoginEditText, "bob@example.com")
        type(screen, R.id.regPasswordEditText, "secret12")
        type(screen, R.id.regPasswordRepeatEditText, "secret12")
        tap(screen, R.id.regRegisterButton)

        val bob = server.findLogin("bob@example.com")!!
        assertEquals("secret12", bob.password)
        assertEquals("Bob", bob.profile["FirstName"].asString)
        // Only the year is compared, since fillSteps picks a day in 1990 and BirthDate comes back
        // as epoch seconds.
        assertEquals(1990, year(bob.profile["BirthDate"].asLong))
        // SexId 1 is what the male choice in fillSteps must send, unlike the 2 that
        // BasicProfileTest expects for its pick.
        assertEquals(1, bob.profile["SexId"].asInt)
        assertEquals("Berlin", bob.profile["City"].asString)
        assertTrue(bob.profile.has("PrimaryPhoto"))
        assertTrue(bob.settings.has("LanguageId"))
        assertTrue(Auth.flag("reg_autorized"))
        assertTrue(Auth.screen(Auth.main()) is HomeFragment)
    }

    @Test
    fun aBirthdayEighteenYearsAgoTodayIsOldEnoughAndADayLaterIsNot() {
        val registration = Auth.registration()
        val screen = root(registration.get())
        tap(screen, R.id.regCreateAccountButton)
        type(screen, R.id.regNameEditText, "Bob")
        tap(screen, R.id.regNameNext)
        // A run on day D of year Y first picks day D+1 of year Y−18, which is refused as too
        // young; the date then moves back one day to exactly eighteen years, which passes.
        val day = Calendar.getInstance().apply { add(Calendar.YEAR, -18); add(Calendar.DAY_OF_MONTH, 1) }
        val picker = screen.findViewById<DatePicker>(R.id.regBirthdayPicker)
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so it passes straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        tap(screen, R.id.regBirthdayNext)
        assertEquals(string(R.string.reg_too_young), Auth.toast())

        day.add(Calendar.DAY_OF_MONTH, -1)
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        tap(screen, R.id.regBirthdayNext)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.regScreenGender).visibility)
    }

    @Test
    fun aTakenLoginSendsTheStepsBackToTheLoginStep() {
        server.createAccount("ann", "secret1", email = "ann@example.com")
        val registration = Auth.registration()
        Auth.fillSteps(registration.get(), "Bob")
        type(root(registration.get()), R.id.regLoginEditText, "ann@example.com")
        type(root(registration.get()), R.id.regPasswordEditText, "secret12")
        type(root(registration.get()), R.id.regPasswordRepeatEditText, "secret12")
        // The rebuilt steps show the chosen photo again, and Robolectric can't close the file it opens
        // for it without --add-opens java.base/java.io (not set here): the copy goes first.
        File(registration.get().filesDir, "reg_avatar.jpg").delete()
        tap(root(registration.get()), R.id.regRegisterButton)
        // The toast shows the server's own text for a taken login, and the registration flag below
        // stays false.
        assertEquals("This e-mail or phone is already registered", Auth.toast())
        // Rebuilt on the login step.
        assertEquals(View.VISIBLE, registration.get().findViewById<View>(R.id.regScreenPassword).visibility)
        assertFalse(Auth.flag("reg_autorized"))
    }

    @Test
    fun theCodeFormRegistersTheStepsAnswersAndConfirmsTheEmail() {
        server.createAccount("ann", "secret1", email = "ann@example.com")
        val registration = Auth.registration().get()
        Auth.fillSteps(registration, "Bob")
        // regContinueSignUp opens MainActivity on the e-mail form that takes the steps' answers.
        val main = Auth.open(registration, R.id.regContinueSignUp)
        val form = Auth.screen(main).requireView()
        type(form, R.id.email, "ann@example.com")
        tap(form, R.id.btnEnter)
        // A taken e-mail is caught on the form before the password step, with reg_email_exists.
        assertEquals(string(R.string.reg_email_exists), Auth.dialogText(R.id.subtitle))
        Auth.dialog().dismiss()

        type(form, R.id.email, "bob@example.com")
        tap(form, R.id.btnEnter)
        val password = (Auth.screen(main) as SignUpPasswordFragment).requireView()
        type(password, R.id.passwordEditText, "secret1")
        tap(password, R.id.enterButton)
        // The account already exists after the password step, with fillSteps' name and photo,
        // before any code is confirmed.
        val bob = server.findLogin("bob@example.com")!!
        assertEquals("Bob", bob.profile["FirstName"].asString)
        assertTrue(bob.profile.has("PrimaryPhoto"))

        val confirm = Auth.screen(main) as ConfirmationCodeFragment
        // A code the service refuses keeps the form open.
        val code = Auth.code(server, "confirm:${bob.id}")
        // As elsewhere, "2222" stands in for a server code of "1111", and "1111" for any other
        // code.
        Auth.typeCode(confirm.requireView(), if (code == "1111") "2222" else "1111")
        shadowOf(main).clickMenuItem(R.id.ic_action_ok)
        AppHost.idle()
        assertEquals(string(R.string.enter_code_from_meil), Auth.toast())
        assertTrue(Auth.screen(main) is ConfirmationCodeFragment)
        Auth.typeCode(confirm.requireView(), code)
        shadowOf(main).clickMenuItem(R.id.ic_action_ok)
        AppHost.idle()
        // The right code is removed from server.codes once it is used, and the app goes on to
        // HomeFragment.
        assertFalse(server.codes.containsKey("confirm:${bob.id}"))
        assertTrue(Auth.screen(main) is HomeFragment)
    }
}
