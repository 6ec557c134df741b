/*
 * Tests signing in. From the registration screen, an e-mail or phone with a password must store
 * the token, log the push-subscription request and set the "reg_autorized" flag. A failure shows
 * the server's text in a toast, or a dialog for a deleted account. Two more tests go into
 * MainActivity: LoginNewFragment signs in by user name, and SignInPasswordFragment takes the
 * e-mail typed on the registration screen. SignInPasswordFragment's failure dialog leads to
 * ForgotPasswordFragment. ann is created with an e-mail and a phone for each test.
 */
package com.velrato.yammypremium.login

import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.login.ForgotPasswordFragment
import com.velrato.yammypremium.fragments.login.LoginNewFragment
import com.velrato.yammypremium.fragments.login.ResetPasswordNewFragment
import com.velrato.yammypremium.fragments.login.SignInPasswordFragment
import com.velrato.yammypremium.login.Auth.root
import com.velrato.yammypremium.login.Auth.tap
import com.velrato.yammypremium.login.Auth.type
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The registration screen's sign-in, by user name, and the password step of an e-mail. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val server = AppHost.startServer()
    /**
     * The phone is stored in international form; the test that types it with a leading 8 still has
     * to match this account.
     */
    private val ann = Home.user(server, "ann").apply { email = "ann@example.com"; phone = "+79161234567" }
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @After
    fun stop() = server.stop()

    @Test
    fun signsInFromTheLaunchScreenAndGoesOnToMain() {
        val screen = root(Auth.registration().get())
        type(screen, R.id.userNameEditText, "ann@example.com")
        type(screen, R.id.passwordEditText, "secret1")
        tap(screen, R.id.regSignInButton)

        assertEquals(ann.token, Auth.token())
        // This device is subscribed to pushes with the new session before going on.
        assertTrue(server.log.contains("POST /api/Profiles/SubscribeNotifications"))
        assertTrue(Auth.flag("reg_autorized"))
        assertTrue(Auth.screen(Auth.main()) is HomeFragment)
    }

    @Test
    fun aWrongPasswordShowsTheServersTextAndADeletedAccountOffersTheReset() {
        val screen = root(Auth.registration().get())
        type(screen, R.id.userNameEditText, "ann@example.com")
        type(screen, R.id.passwordEditText, "wrong")
        tap(screen, R.id.regSignInButton)
        // After a wrong password, the toast carries the server's message text and no token is
        // stored.
        assertEquals("Wrong login or password", Auth.toast())
        assertNull(Auth.token())

        ann.deleted = true
        type(screen, R.id.passwordEditText, "secret1")
        tap(screen, R.id.regSignInButton)
        assertEquals("The account was deleted", Auth.dialogText(R.id.title))
        // action2 of the deleted-account dialog must start a MainActivity that shows
        // ResetPasswordNewFragment.
        tap(Auth.dialog().findViewById(R.id.action2))
        assertTrue(Auth.screen(Auth.main()) is ResetPasswordNewFragment)
    }

    @Test
    fun theFormRefusesAnEmptyPasswordAndABadEmailAndRewritesAPhoneStartingWith8() {
        val screen = root(Auth.registration().get())
        // This first tap, with both fields empty, has no assertion of its own; the log check below
        // shows that it never reached the server.
        tap(screen, R.id.regSignInButton)
        type(screen, R.id.userNameEditText, "ann@example")
        tap(screen, R.id.regSignInButton)
        // With "ann@example" and no password, the empty password is reported first; the address is
        // judged only once a password is typed.
        assertEquals(string(R.string.pwd_is_not_empty), Auth.toast())
        type(screen, R.id.passwordEditText, "secret1")
        tap(screen, R.id.regSignInButton)
        assertEquals(string(R.string.address_is_incorrect), Auth.toast())
        // None of the refused attempts reached any sign-in endpoint.
        assertFalse(server.log.any { it.endsWith("/SignIn") })

        // The number typed with a leading 8, 89161234567, must sign in the account stored as
        // +79161234567, that is 8 is read as +7.
        type(screen, R.id.userNameEditText, "89161234567")
        tap(screen, R.id.regSignInButton)
        assertEquals(ann.token, Auth.token())
    }

    @Test
    fun signsInWithAUserNameOnItsOwnScreen() {
        val main = Auth.open(Auth.registration().get(), R.id.regLoginByName)
        val screen = (Auth.screen(main) as LoginNewFragment).requireView()
        type(screen, R.id.emailForm, "ann")
        type(screen, R.id.editTextNewPass, "wrong")
        tap(screen, R.id.actionContinue)
        // 513 has the app's own text.
        assertEquals(string(R.string.err513text), Auth.toast())

        type(screen, R.id.editTextNewPass, "secret1")
        tap(screen, R.id.actionContinue)
        // The by-name screen reports success with its own "Login success" toast.
        assertEquals("Login success", Auth.toast())
        assertEquals(ann.token, Auth.token())
        assertTrue(Auth.screen(main) is HomeFragment)
        // The next start keeps the session: the launch screen goes on to MainActivity.
        Auth.registration()
        assertTrue(Auth.started(MainActivity::class.java) != null)
    }

    @Test
    fun signsInWithThePasswordOfTheTypedEmailAndAFailureOffersTheReset() {
        val registration = Auth.registration().get()
        type(root(registration), R.id.userNameEditText, "ann@example.com")
        val main = Auth.open(registration, R.id.regPasswordStep)
        val screen = (Auth.screen(main) as SignInPasswordFragment).requireView()
        type(screen, R.id.passwordEditText, "abc")
        tap(screen, R.id.enterButton)
        // "abc" is refused as too short by the form itself.
        assertEquals(string(R.string.password_to_short), Auth.toast())

        type(screen, R.id.passwordEditText, "wrong1")
        tap(screen, R.id.enterButton)
        assertEquals(string(R.string.err513text), Auth.dialogText(R.id.subtitle))
        // action2 of the failure dialog opens ForgotPasswordFragment; going back returns to the
        // password step, whose view is looked up again.
        tap(Auth.dialog().findViewById(R.id.action2))
        assertTrue(Auth.screen(main) is ForgotPasswordFragment)
        main.onBackPressed()
        AppHost.idle()

        val again = (Auth.screen(main) as SignInPasswordFragment).requireView()
        type(again, R.id.passwordEditText, "secret1")
        tap(again, R.id.enterButton)
        assertEquals(ann.token, Auth.token())
        assertTrue(Auth.screen(main) is HomeFragment)
    }
}
