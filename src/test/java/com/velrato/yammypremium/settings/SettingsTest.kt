/*
 * Robolectric tests of the Settings menu and the screens under it, each signing in through the
 * shared Settings helpers against a test server the class starts. They walk every row of the main
 * menu and of Account preferences. They log out on this device or everywhere, checked by calling
 * the server directly with each session's token. They also open password reset, save privacy and
 * notification switches on back, and open the About links in the language saved on the server.
 * Where the server is stopped mid-test, the save or logout fails and the test checks that the
 * screen stays.
 */
package com.velrato.yammypremium.settings

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.settings.AboutAppFragment
import com.velrato.yammypremium.fragments.settings.AccountFragment
import com.velrato.yammypremium.fragments.settings.AccountParametersFragment
import com.velrato.yammypremium.fragments.settings.BlockedFragment
import com.velrato.yammypremium.fragments.settings.ConfidentialFragment
import com.velrato.yammypremium.fragments.settings.DeleteAccountFragment
import com.velrato.yammypremium.fragments.settings.HelpFragment
import com.velrato.yammypremium.fragments.settings.LanguageFragment
import com.velrato.yammypremium.fragments.settings.NotificationsFragment
import com.velrato.yammypremium.fragments.settings.SettingsFragment
import com.velrato.yammypremium.new_fragments.RegistrationFragment
import com.velrato.yammypremium.new_fragments.ResetFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.reflect.KClass

/** The settings menus (the verification row: VerificationTest), the account (log out, forgot password), privacy, notifications and about. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val server = AppHost.startServer()
    private val ann = Settings.user(server, "ann")

    /** Lets the app run until the screen shows (at most a second): a change of screen needs no more. */
    private fun until(main: MainActivity, screen: KClass<*>) = AppHost.await { screen.isInstance(Settings.top(main)) }

    @Test
    fun everyRowOfBothMenusOpensItsScreen() {
        val main = Settings.open(server, ann)
        assertTrue(Settings.top(main) is SettingsFragment)
        val rows = listOf(R.id.account to AccountFragment::class, R.id.blocked to BlockedFragment::class,
            R.id.billing to NewBillingServicesFragment::class, R.id.help to HelpFragment::class, R.id.aboutApp to AboutAppFragment::class,
            R.id.accountPreferences to AccountParametersFragment::class)
        // Each row is tapped from the main menu. When the previous row left another screen on top,
        // Back returns to the menu first, and until waits for the change instead of a fixed count
        // of idle rounds.
        for ((row, screen) in rows) {
            if (Settings.top(main) !is SettingsFragment) { main.onBackPressed(); until(main, SettingsFragment::class) }
            // One idle round is enough to start the screen change; until then waits up to a second
            // for the expected screen.
            Settings.tap(main, row, 1)
            until(main, screen)
            // The message names the expected class on failure.
            assertTrue("$screen", screen.isInstance(Settings.top(main)))
        }
        for ((row, screen) in listOf(R.id.accountConfidential to ConfidentialFragment::class, R.id.notifications to NotificationsFragment::class,
                R.id.translator to LanguageFragment::class, R.id.delete to DeleteAccountFragment::class)) {
            // The first row of this loop needs no Back press: the last row of the first loop,
            // accountPreferences, already left AccountParametersFragment on top.
            if (Settings.top(main) !is AccountParametersFragment) { main.onBackPressed(); until(main, AccountParametersFragment::class) }
            Settings.tap(main, row, 1)
            until(main, screen)
            assertTrue("$screen", screen.isInstance(Settings.top(main)))
        }
    }

    /**
     * Opens the account screen and forgets activities started so far, so each test sees only those
     * its own taps start.
     */
    private fun account(): MainActivity {
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.account)
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    @Test
    fun logOutEverywhereEndsEverySessionAndOpensSignIn() {
        // A second sign-in gives a separate session token, used as another device's.
        val otherDevice = server.signIn(ann).get("AccessToken").asString
        val main = account()
        assertEquals("ann", Settings.top(main).requireView().findViewById<TextView>(R.id.emailText).text.toString())
        Settings.tap(main, R.id.actionLogoutAll)
        assertEquals(RegistrationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // Settings.call sends the token as a query parameter; a 401 code inside data shows that
        // the session has ended.
        assertEquals(401, Settings.call("api/Profiles/View2", otherDevice).getAsJsonObject("data").get("code").asInt)
    }

    @Test
    fun logOutHereKeepsTheOtherDevicesSession() {
        val otherDevice = server.signIn(ann).get("AccessToken").asString
        val main = account()
        // Read before the tap: this session must be refused afterwards while the other device's
        // still works.
        val here = ann.token!!
        Settings.tap(main, R.id.actionLogout)
        assertEquals(RegistrationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(401, Settings.call("api/Profiles/View2", here).getAsJsonObject("data").get("code").asInt)
        assertTrue(Settings.call("api/Profiles/View2", otherDevice).get("status").asBoolean)
    }

    @Test
    fun aFailedLogOutKeepsTheUserSignedIn() {
        val main = account()
        // With the server stopped the logout request fails, so the activity must neither finish
        // nor start another.
        server.stop()
        Settings.tap(main, R.id.actionLogout)
        assertFalse(main.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun forgotPasswordOpensTheResetScreen() {
        val main = account()
        Settings.tap(main, R.id.forgotPassword)
        assertTrue(Settings.top(main) is ResetFragment)
    }

    private fun switch(main: MainActivity, id: Int) = Settings.top(main).requireView().findViewById<SwitchCompat>(id)

    @Test
    fun privacySwitchesAreReadFromTheServerAndSavedOnBack() {
        ann.settings.addProperty("AllowToShareProfile", false)
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.accountPreferences)
        Settings.tap(main, R.id.accountConfidential)
        assertTrue(switch(main, R.id.publicSwitch).isChecked)
        assertFalse(switch(main, R.id.shareSwitch).isChecked)
        // Share starts off and public on; both taps flip them, so back must save
        // AllowToShareProfile true and VisibleToSearchEngines false.
        Settings.tap(main, R.id.shareSwitch)
        Settings.tap(main, R.id.publicSwitch)
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is AccountParametersFragment)
        assertTrue(ann.settings.get("AllowToShareProfile").asBoolean)
        assertFalse(ann.settings.get("VisibleToSearchEngines").asBoolean)
        // Reopening the screen must show the saved value again.
        Settings.tap(main, R.id.accountConfidential)
        assertTrue(switch(main, R.id.shareSwitch).isChecked)
    }

    @Test
    fun aPrivacyScreenWhoseSaveFailsStaysOpen() {
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.accountPreferences)
        Settings.tap(main, R.id.accountConfidential)
        Settings.tap(main, R.id.shareSwitch)
        // The server stops after the switch changes, so only the save on back fails.
        server.stop()
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is ConfidentialFragment)
    }

    @Test
    fun theMasterSwitchTurnsEveryNotificationOffAndBackSavesThem() {
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.accountPreferences)
        Settings.tap(main, R.id.notifications)
        // Each switch is paired with the account setting it saves.
        val each = listOf(R.id.giftsSwitch to "NotifyOnGift", R.id.newsSwitch to "Subscribed", R.id.contactsSwitch to "NotifyOnFollower",
            R.id.kinglikesSwitch to "NotifyOnSuperLike", R.id.likesSwitch to "NotifyOnLike", R.id.messagesSwitch to "NotifyOnChat")
        assertTrue(each.all { switch(main, it.first).isChecked })
        Settings.tap(main, R.id.turnOffAllSwitch)
        assertTrue(each.none { switch(main, it.first).isChecked })
        Settings.tap(main, R.id.likesSwitch)
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is AccountParametersFragment)
        // Only likes was turned back on after the master switch, so NotifyOnLike must be true and
        // the other five false; the setting name is the failure message.
        for ((_, name) in each) assertEquals(name, name == "NotifyOnLike", ann.settings.get(name).asBoolean)
    }

    @Test
    fun aboutShowsTheVersionAndOpensItsLinksInTheServersLanguage() {
        // LanguageId 3 is the id the language test saves for Deutsch, so every link below must end
        // in ?lang=de.
        ann.settings.addProperty("LanguageId", 3)
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.aboutApp)
        assertEquals("Standard: 3.2.02", Settings.top(main).requireView().findViewById<TextView>(R.id.text4).text.toString())
        // "Terms of service" opens the terms the sign-up links to.
        val links = listOf(R.id.firstLayout to main.getString(R.string.about_first_link), R.id.secondLayout to main.getString(R.string.about_second_link),
            R.id.thirdLayout to main.getString(R.string.about_third_link), R.id.fourthLayout to RegistrationFragment.TERMS_OF_SERVICES_LINK.substringBefore('?'))
        for ((row, link) in links) {
            Settings.tap(main, row)
            // Robolectric's nextStartedActivity takes the started intent off its queue, so each
            // pass sees the one its own tap started.
            val opened = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("$link?lang=de", opened.dataString)
        }
    }
}
