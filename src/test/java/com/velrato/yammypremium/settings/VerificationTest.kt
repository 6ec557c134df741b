/*
 * Robolectric tests of the verification screen, where social accounts are linked to the profile,
 * reached from Settings through Account preferences. Instagram linking starts IGAuthActivity from
 * the intent the screen launched, feeds its WebView client the OAuth redirect and hands its result
 * back to MainActivity. Odnoklassniki linking answers the launched intent with a result directly.
 * The tests check the link saved on the server, the row's label and the toast, and that the hide
 * switch is saved on back.
 */
package com.velrato.yammypremium.settings

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.settings.AccountParametersFragment
import com.velrato.yammypremium.new_fragments.IGAuthActivity
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Linking a social account. The sign-in SDKs can't complete here, so the tests start where the
 * app's own code gets the token: Instagram's OAuth redirect in IGAuthActivity.
 */
@RunWith(RobolectricTestRunner::class)
class VerificationTest {

    private val server = AppHost.startServer()
    private val ann = Settings.user(server, "ann")

    /**
     * Opens the verification screen and forgets activities started so far, so later checks see
     * only new ones.
     */
    private fun verification(): MainActivity {
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.accountPreferences)
        Settings.tap(main, R.id.verification)
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /** Taps the Instagram row and signs in there: the OAuth page redirects with the token. */
    private fun linkInstagram(main: MainActivity, token: String) {
        Settings.tap(main, R.id.igLayout)
        // Keeps the intent and request code the screen started with, then clears the queue so
        // later checks see no leftover.
        val started = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).clearNextStartedActivities()
        assertEquals(IGAuthActivity::class.java.name, started.intent.component!!.className)
        // setup runs IGAuthActivity through create, start and resume with the screen's own intent.
        val ig = Robolectric.buildActivity(IGAuthActivity::class.java, started.intent).setup().get()
        val web = ig.findViewById<WebView>(R.id.ig_auth_webview)
        // Calls the WebView client as the OAuth page's redirect would, with the token in the URL
        // fragment.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://www.instagram.com/developer/authentication#access_token=$token")
        assertTrue(ig.isFinishing)
        // Passing the started intent lets Robolectric match the original request code when it
        // delivers the result to MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(ig).resultCode, shadowOf(ig).resultIntent)
        AppHost.idle()
    }

    private fun textIG(main: MainActivity) = Settings.top(main).requireView().findViewById<TextView>(R.id.textIG).text.toString()

    @Test
    fun aLinkedAccountIsSentToTheServerAndItsRowBecomesInert() {
        val main = verification()
        linkInstagram(main, "ig-token-1")
        assertEquals("ig-token-1", ann.linked["IG"])
        assertEquals(main.getString(R.string.confirmed), textIG(main))
        Settings.tap(main, R.id.igLayout)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun anOdnoklassnikiSignInStartedFromTheActivityReachesTheScreenAndLinksTheAccount() {
        val main = verification()
        Settings.tap(main, R.id.okLayout)
        val started = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("access_token", "ok-token").putExtra("session_secret_key", "ok-secret"))
        AppHost.idle()
        assertEquals("ok-token", ann.linked["OK"])
    }

    @Test
    fun anAccountLinkedToAnotherProfileIsRefusedWithTheServersText() {
        // Bob already holds this Instagram token, so linking it to ann must be refused.
        Settings.user(server, "bob").linked["IG"] = "ig-token-1"
        val main = verification()
        linkInstagram(main, "ig-token-1")
        assertNull(ann.linked["IG"])
        assertEquals("This social account is linked to another profile", ShadowToast.getTextOfLatestToast())
        assertEquals(main.getString(R.string.verif_instagram), textIG(main))
    }

    @Test
    fun hidingLinkedAccountsIsSavedOnBack() {
        val main = verification()
        // The switch starts off, so one tap turns hiding on.
        assertFalse(Settings.top(main).requireView().findViewById<SwitchCompat>(R.id.verificationSwitch).isChecked)
        Settings.tap(main, R.id.verificationSwitch)
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is AccountParametersFragment)
        assertTrue(ann.settings.get("HideLinkedAccounts").asBoolean)
    }
}
