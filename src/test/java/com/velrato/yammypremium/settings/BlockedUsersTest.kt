/*
 * Opens Settings' blocked list for ann with bob blocked on the server. The tests then either
 * unblock him through the confirmation dialog or tap his row to open his profile. blocked() adds
 * the block before opening Settings, so the list loads with bob in it.
 */
package com.velrato.yammypremium.settings

import android.view.View
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The blocked users list, unblocking after a confirmation, and opening a blocked profile. */
@RunWith(RobolectricTestRunner::class)
class BlockedUsersTest {

    private val server = AppHost.startServer()
    private val ann = Settings.user(server, "ann")
    private val bob = Settings.user(server, "bob")

    private fun blocked(): MainActivity {
        ann.blocked.add(bob.id)
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.blocked)
        return main
    }

    @Test
    fun unblockingAfterConfirmingEmptiesTheList() {
        val main = blocked()
        // The unblock button opens a confirmation, and only its second button performs the
        // unblock.
        Settings.row(main, "bob").findViewById<View>(R.id.actionUnblock).performClick()
        AppHost.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.secondButtonText).performClick()
        AppHost.idle()
        assertTrue(ann.blocked.isEmpty())
        // After unblocking, bob's row text is gone and the empty-list toast is shown.
        assertNull(Settings.text(Settings.top(main).requireView(), "bob"))
        assertEquals(main.getString(R.string.toast_you_have_no_blocked_users), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBlockedProfileOpensOnlyForAUserWithAPrimaryPhoto() {
        // Without a primary photo, bob's row leads to the YaMax screen instead of his profile.
        ann.profile.addProperty("HasPrimaryPhoto", false)
        var main = blocked()
        Settings.text(Settings.top(main).requireView(), "bob")!!.performClick()
        AppHost.idle()
        assertTrue(Settings.top(main) is GetYamaxFragment)

        ann.profile.addProperty("HasPrimaryPhoto", true)
        // blocked() opens a new MainActivity, so the app reads the changed HasPrimaryPhoto.
        main = blocked()
        Settings.text(Settings.top(main).requireView(), "bob")!!.performClick()
        AppHost.idle()
        // The opened profile is bob's, read from the fragment's id argument.
        assertEquals(bob.id, (Settings.top(main) as NewUserProfileFragment).requireArguments().getLong("id"))
    }
}
