/*
 * Walks ann, created by Settings.user, through Settings and account preferences to the delete
 * screen. There it drives the switch and text buttons and the dialogs they open. Effects are
 * checked on the server account (settings, profile, deleted flag), on the screen's texts, and on a
 * direct SignIn call reduced to 0 or an error code.
 */
package com.velrato.yammypremium.settings

import android.view.View
import android.widget.TextView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.settings.AccountParametersFragment
import com.velrato.yammypremium.fragments.settings.DeleteAccountFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Hide the profile, erase its data, delete the account (after a YaMax offer) and restore it. */
@RunWith(RobolectricTestRunner::class)
class AccountDeletionTest {

    private val server = AppHost.startServer()
    private val ann = Settings.user(server, "ann")

    /**
     * Each test starts from DeleteAccountFragment, reached through these two taps in order.
     */
    private fun deleteScreen(): MainActivity {
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.accountPreferences)
        Settings.tap(main, R.id.delete)
        return main
    }

    /**
     * Uses the latest dialog Robolectric saw, so it must follow right after the tap that opens
     * one.
     */
    private fun tapInDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        AppHost.idle()
    }

    private fun text(main: MainActivity, id: Int) = Settings.top(main).requireView().findViewById<TextView>(id)

    /**
     * Calls SignIn on the server with ann's credentials: a true status maps to 0, otherwise the
     * code from the data object is returned, so 503 means refused.
     */
    private fun signInCode() = Settings.call("api/Profiles/SignIn?UserName=ann&Password=secret1", "")
        .let { if (it.get("status").asBoolean) 0 else it.getAsJsonObject("data").get("code").asInt }

    @Test
    fun hidingTheProfileExplainsItAndIsSavedOnBack() {
        val main = deleteScreen()
        Settings.tap(main, R.id.hideProfileSwitch)
        assertEquals(main.getString(R.string.profile_hided), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textTitle).text.toString())
        // The hidden setting is checked only after leaving by toolbarBack, which is when it is
        // saved.
        tapInDialog(R.id.textClose)
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is AccountParametersFragment)
        assertTrue(ann.settings.get("Hidden").asBoolean)
    }

    @Test
    fun erasingDataKeepsOnlyTheAccountsIdentity() {
        // An extra profile field shows the erase removing data while FirstName stays.
        ann.profile.addProperty("InfoAboutLove", "long walks")
        val main = deleteScreen()
        Settings.tap(main, R.id.text3)
        tapInDialog(R.id.secondButtonText)
        assertEquals(main.getString(R.string.data_is_reseted), ShadowToast.getTextOfLatestToast())
        assertFalse(ann.profile.has("InfoAboutLove"))
        assertEquals("ann", ann.profile.get("FirstName").asString)
    }

    @Test
    fun aDeletedAccountIsRefusedAtSignInUntilTheDeletionIsCancelled() {
        val main = deleteScreen()
        Settings.tap(main, R.id.text5)
        tapInDialog(R.id.textDelete)
        assertEquals(main.getString(R.string.cancel_delete), text(main, R.id.text5).text.toString())
        // The pending-deletion text is the day_later string followed by the number 14.
        assertEquals(main.getString(R.string.day_later) + "14", text(main, R.id.delete_prof).text.toString())
        // While deletion is pending the server refuses sign-in with 503; cancelling with the same
        // button brings the result back to 0.
        assertEquals(503, signInCode())
        Settings.tap(main, R.id.text5)
        assertEquals(main.getString(R.string.delete_profile2), text(main, R.id.text5).text.toString())
        assertEquals(View.GONE, text(main, R.id.delete_prof).visibility)
        assertEquals(0, signInCode())
    }

    @Test
    fun theDeletionDialogOffersYaMaxInstead() {
        val main = deleteScreen()
        Settings.tap(main, R.id.text5)
        // Choosing YaMax in the deletion dialog leaves the account undeleted, and back returns to
        // the delete screen.
        tapInDialog(R.id.getYaMax)
        assertTrue(Settings.top(main) is GetYamaxFragment)
        assertFalse(ann.deleted)
        main.onBackPressed()
        AppHost.idle()
        assertTrue(Settings.top(main) is DeleteAccountFragment)
    }
}
