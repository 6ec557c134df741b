/*
 * Tests both password-reset paths against the local server. The first starts from the registration
 * screen's regForgotPassword link into MainActivity. It sends a code for a user name, refuses an
 * immediate resend and a wrong code, and sets a new password, which closes MainActivity; that
 * password then signs in on a new RegistrationActivity. The second starts from the password step
 * of a typed e-mail and goes through ForgotPasswordFragment, ConfirmationCodeFragment and
 * ResetPasswordFragment. There a wrong code is refused only when the new password is sent. Codes
 * are read from server.codes under "recover:" plus the account id.
 */
package com.velrato.yammypremium.login

import android.view.View
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.login.ConfirmationCodeFragment
import com.velrato.yammypremium.fragments.login.ForgotPasswordFragment
import com.velrato.yammypremium.fragments.login.ResetPasswordFragment
import com.velrato.yammypremium.login.Auth.root
import com.velrato.yammypremium.login.Auth.tap
import com.velrato.yammypremium.login.Auth.type
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Password reset by user name, from the registration screen, and by e-mail, from the password step. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {

    private val server = AppHost.startServer()
    /**
     * ann is created for each test with an e-mail address, so the e-mail path of the second test
     * can find her account.
     */
    private val ann = Home.user(server, "ann").apply { email = "ann@example.com" }
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @After
    fun stop() = server.stop()

    @Test
    fun aResetByUserNameRestoresTheAccountAndItsNewPasswordSignsIn() {
        // The account is deleted before the reset, so the sign-in at the end shows that the reset
        // brought it back.
        ann.deleted = true
        val main = Auth.open(Auth.registration().get(), R.id.regForgotPassword)
        val screen = Auth.screen(main).requireView()
        type(screen, R.id.emailForm, "ann")
        tap(screen, R.id.actionContinue)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.codeLayout).visibility)
        // Asked again at once: the code was sent already (525), with the time to wait.
        tap(screen, R.id.resendCode)
        // The toast text is also the assertion message, so a failed match prints it; the pattern
        // requires it to end in " in <digits> seconds".
        assertTrue(Auth.toast()!!, Auth.toast()!!.matches(Regex(".* in \\d+ seconds")))

        val code = Auth.code(server, "recover:${ann.id}")
        // This picks a code that surely differs from the real one: "2222" when the server sent
        // "1111", and "1111" otherwise.
        Auth.typeCode(screen, if (code == "1111") "2222" else "1111")
        tap(screen, R.id.actionEnterPass)
        assertEquals("Wrong confirmation code", Auth.toast())
        Auth.typeCode(screen, code)
        tap(screen, R.id.actionEnterPass)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.etPasswordLayout).visibility)
        type(screen, R.id.editTextNewPass, "newpass1")
        tap(screen, R.id.actionContinueRegistration)
        // A successful reset finishes MainActivity; the registration screen it starts is then
        // taken from the queue of started activities below.
        assertTrue(main.isFinishing)

        // Back on the registration screen, the new password signs in.
        val registration = Robolectric.buildActivity(RegistrationActivity::class.java, Auth.started(RegistrationActivity::class.java)).setup().get()
        type(root(registration), R.id.userNameEditText, "ann")
        type(root(registration), R.id.passwordEditText, "newpass1")
        tap(root(registration), R.id.regSignInButton)
        assertEquals(ann.token, Auth.token())
    }

    @Test
    fun aResetByEmailChecksTheAccountThenTheCodeSetsThePasswordAndSignsIn() {
        val registration = Auth.registration().get()
        type(root(registration), R.id.userNameEditText, "ann@example.com")
        val main = Auth.open(registration, R.id.regPasswordStep)
        tap(Auth.screen(main).requireView(), R.id.tvForgotPassword)
        val forgot = (Auth.screen(main) as ForgotPasswordFragment).requireView()
        type(forgot, R.id.emailEditText, "nobody@example.com")
        tap(forgot, R.id.enterButton)
        // An unknown address shows text_email_not_found in the dialog's subtitle; dismissing it
        // leaves the next dialog() lookup for the next dialog.
        assertEquals(string(R.string.text_email_not_found), Auth.dialogText(R.id.subtitle))
        Auth.dialog().dismiss()

        type(forgot, R.id.emailEditText, "ann@example.com")
        tap(forgot, R.id.enterButton)
        val confirm = Auth.screen(main) as ConfirmationCodeFragment
        // A wrong code goes on unchecked; the service refuses the new password, and the user is told.
        val code = Auth.code(server, "recover:${ann.id}")
        Auth.typeCode(confirm.requireView(), if (code == "1111") "2222" else "1111")
        // The code is confirmed through the toolbar's ic_action_ok item rather than a view, so
        // there is no Auth.tap, and AppHost.idle is called by hand.
        shadowOf(main).clickMenuItem(R.id.ic_action_ok)
        AppHost.idle()
        var reset = (Auth.screen(main) as ResetPasswordFragment).requireView()
        type(reset, R.id.editTextNewPass, "newpass1")
        type(reset, R.id.editTextConfirmPass, "newpass1")
        tap(reset, R.id.enterButton)
        // Only the presence of a toast is checked here, since its text comes from the service.
        assertNotNull(Auth.toast())
        assertTrue(Auth.screen(main) is ResetPasswordFragment)
        // Popping ResetPasswordFragment returns to the same ConfirmationCodeFragment, whose view
        // the next line reuses for the right code.
        main.supportFragmentManager.popBackStackImmediate()

        Auth.typeCode(confirm.requireView(), code)
        shadowOf(main).clickMenuItem(R.id.ic_action_ok)
        AppHost.idle()

        reset = (Auth.screen(main) as ResetPasswordFragment).requireView()
        type(reset, R.id.editTextNewPass, "newpass1")
        type(reset, R.id.editTextConfirmPass, "newpass2")
        tap(reset, R.id.enterButton)
        // The mismatch is caught by the form itself, with pass_not_match, before the password is
        // sent.
        assertEquals(string(R.string.pass_not_match), Auth.toast())
        type(reset, R.id.editTextConfirmPass, "newpass1")
        tap(reset, R.id.enterButton)
        // ann.password and the stored token show that the server took the new password and that
        // the reset also signed her in.
        assertEquals("newpass1", ann.password)
        assertEquals(ann.token, Auth.token())
        assertTrue(Auth.screen(main) is HomeFragment)
    }
}
