/*
 * Drives RegistrationActivity under Robolectric against a local server and feeds it each social
 * network's answer. For Instagram the answer is a result Intent carrying a token; for Google and
 * Twitter it is a direct call to showFormTW. Each test then reads the server's request log and its
 * accounts, looked up by login strings made of the network's code and token. It checks the token
 * Auth stores, the reg_autorized flag and the screen or toast shown. stop shuts the server after
 * every test.
 */
package com.velrato.yammypremium.login

import android.content.Intent
import android.widget.DatePicker
import android.widget.RadioGroup
import com.facebook.FacebookActivity
import com.velrato.yammypremium.R
import com.velrato.yammypremium.SocialNetworkTypes
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.login.Auth.root
import com.velrato.yammypremium.login.Auth.tap
import com.velrato.yammypremium.new_fragments.IGAuthActivity
import com.velrato.yammypremium.server.AppHost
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
import java.util.Calendar

/**
 * What the app does with a social network's answer (the networks themselves can't be reached
 * here): Instagram's page hands back a token, Google's and Twitter's answers open the sex and
 * birthday form; then sign-in, else sign-up, then the finish step.
 */
@RunWith(RobolectricTestRunner::class)
class SocialSignInTest {

    /**
     * Started in a field initializer, so JUnit's new instance per test gives each test its own
     * server and request log.
     */
    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    /** Taps Instagram and answers as its sign-in page does. */
    private fun instagramAnswers(registration: RegistrationActivity, token: String) {
        tap(root(registration), R.id.regInstagramButton)
        // The Instagram tap must have started an activity for result, and Robolectric records it
        // so the test can answer it in place of the page.
        val page = shadowOf(registration).nextStartedActivityForResult
        assertEquals(IGAuthActivity::class.java.name, page.intent.component!!.className)
        // receiveResult pairs the answer with the recorded intent and its request code, then
        // delivers the custom result code with the token extra.
        shadowOf(registration).receiveResult(page.intent, IGAuthActivity.RESULT_IG_AUTH_CODE, Intent().putExtra(IGAuthActivity.RESULT_IG_TOKEN, token))
        // Lets the sign-in, and any sign-up it leads to, run before the caller asserts.
        AppHost.idle()
    }

    /**
     * Counts exact log entries, so requests("Register") is 1 after one sign-up call and stays 0
     * for a plain sign-in.
     */
    private fun requests(name: String) = server.log.count { it == "POST /api/Profiles/$name" }

    @Test
    fun facebookHandsOverToItsLoginScreen() {
        val registration = Auth.registration().get()
        tap(root(registration), R.id.regFbButton)
        // Only the launch of Facebook's screen is checked; nothing is driven beyond it.
        assertEquals(FacebookActivity::class.java.name, shadowOf(registration).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aNewAccountIsSignedUpWithItsLanguageAndFinishes() {
        instagramAnswers(Auth.registration().get(), "ig-new")
        // The login is the network code and the token joined by a colon, so token ig-new is looked
        // up as IG:ig-new; !! fails the test if sign-up never created it.
        val account = server.findLogin("IG:ig-new")!!
        assertEquals(1, requests("Register"))
        assertTrue(account.settings.has("LanguageId"))
        assertEquals(account.token, Auth.token())
        assertTrue(Auth.flag("reg_autorized"))
        // Nothing is known of the user yet: MainActivity asks for the basic profile.
        assertTrue(Auth.screen(Auth.main()) is FragmentMyNameAge2)
    }

    @Test
    fun aKnownAccountJustSignsIn() {
        // A pre-created account lets the sign-in succeed, so no Register request may follow.
        val known = server.createAccount("IG:ig-known", "")
        instagramAnswers(Auth.registration().get(), "ig-known")
        assertEquals(0, requests("Register"))
        assertEquals(known.token, Auth.token())
        assertTrue(Auth.flag("reg_autorized"))
    }

    @Test
    fun aDeletedAccountFallsToASignUpWhichFailsWithTheError() {
        // A deleted account makes the sign-in fail, so the app falls back to Register; that fails
        // too, leaving the user unauthorised and showing the error toast.
        server.createAccount("IG:ig-gone", "").deleted = true
        instagramAnswers(Auth.registration().get(), "ig-gone")
        assertEquals(1, requests("Register"))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_connecting_social_net), Auth.toast())
        assertFalse(Auth.flag("reg_autorized"))
    }

    /** Answers the sex and birthday form as a man born in 1990. */
    private fun fillSocialForm() {
        // The form has two steps: sex first, then Next shows the birthday step.
        Auth.dialog().findViewById<RadioGroup>(R.id.socialFormSexGroup).check(R.id.socialFormMale)
        tap(Auth.dialog().findViewById(R.id.socialFormNext))
        // DatePicker months count from zero, so 4 is May; only the year is asserted later.
        Auth.dialog().findViewById<DatePicker>(R.id.socialFormBirthday).updateDate(1990, 4, 7)
        tap(Auth.dialog().findViewById(R.id.socialFormDone))
    }

    @Test
    fun twitterSignsUpWithItsTokensSecret() {
        // What Twitter's answer calls with the token and its secret.
        Auth.registration().get().showFormTW("tw-new", "tw-secret", SocialNetworkTypes.TWITTER)
        fillSocialForm()
        // Twitter logins use the TW prefix, and the stored token must belong to the account that
        // sign-up created.
        assertEquals(server.findLogin("TW:tw-new")!!.token, Auth.token())
        assertTrue(Auth.flag("reg_autorized"))
    }

    @Test
    fun theGoogleFormSendsTheSexAndBirthdayAskedToTheNewProfile() {
        val registration = Auth.registration().get()
        // What the Google answer calls with the network's token.
        registration.showFormTW("gg-new", "", SocialNetworkTypes.GOOGLE)
        fillSocialForm()

        val account = server.findLogin("GG:gg-new")!!
        // The Male choice reaches the profile as SexId 1.
        assertEquals(1, account.profile["SexId"].asInt)
        // BirthDate is stored in seconds, so it is multiplied by 1000 for the Calendar's
        // milliseconds; the year is then read in the default time zone.
        val birthday = Calendar.getInstance().apply { timeInMillis = account.profile["BirthDate"].asLong * 1000 }
        assertEquals(1990, birthday.get(Calendar.YEAR))
        assertTrue(Auth.flag("reg_autorized"))
    }
}
