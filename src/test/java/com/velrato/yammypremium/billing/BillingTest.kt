/*
 * Robolectric tests of the billing screen, reached through Billing.open (Settings, then the
 * billing entry), against each test's own server. The helpers read the top fragment's view:
 * `shown` finds a text, `balance` reads the balance label, `credits` switches to the credit packs,
 * and `vkItem` scrolls to the last credits row. The tests check that the server's balance,
 * services and packs appear, where a service row leads, the VK item, the promo code updating both
 * the server and the screen, and the first-visit tutorial.
 */
package com.velrato.yammypremium.billing

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.dialog.yamax.SelectPaymentFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The billing screen: balance, services and credit packs from the server, the promo code, the VK item, the tutorial. */
@RunWith(RobolectricTestRunner::class)
class BillingTest {

    private val server = AppHost.startServer()
    /**
     * ann lives on this test's server, so a change to her profile here is what the app reads when
     * it loads.
     */
    private val ann = Settings.user(server, "ann")

    /**
     * True when Settings.text finds the text anywhere in the current top fragment's view.
     */
    private fun shown(main: MainActivity, text: String) = Settings.text(Settings.top(main).requireView(), text) != null

    private fun balance(main: MainActivity) = Settings.top(main).requireView().findViewById<TextView>(R.id.balance).text.toString()

    private fun credits(main: MainActivity) {
        Settings.tap(main, R.id.actionAdd)
        // The credits list sits on page 1 of pagerCardView; the assertion fails early if the tap
        // did not switch pages.
        assertEquals(1, Settings.top(main).requireView().findViewById<ViewPager>(R.id.pagerCardView).currentItem)
    }

    /** The VK item ends the credits list, below the packs: the user scrolls down to it. */
    private fun vkItem(main: MainActivity): String {
        // RecyclerView only binds visible positions, so the last row must be scrolled into view
        // before its text can be found.
        Settings.top(main).requireView().findViewById<RecyclerView>(R.id.rvCredits).run { scrollToPosition(adapter!!.itemCount - 1) }
        AppHost.idle(5)
        // Returns the row's label, so callers can pass it to both `shown` and Settings.row.
        return main.getString(R.string.share_to_friend)
    }

    @Test
    fun theScreenShowsTheServersBalanceServicesAndCreditPacks() {
        // The balance is set on the server profile before the screen opens, so "250" can only come
        // from the server.
        ann.profile.addProperty("Balance", 250)
        val main = Billing.open(server, ann)
        AppHost.await { shown(main, "Invisibility") } // the lists come after the balance
        assertEquals("250", balance(main))
        assertTrue(shown(main, "YaMax for a month") && shown(main, "Invisibility"))
        // As with the credits list, the services list is scrolled to its end so that its last row,
        // "Chat translator", gets bound.
        Settings.top(main).requireView().findViewById<RecyclerView>(R.id.rvServices).run { scrollToPosition(adapter!!.itemCount - 1) }
        AppHost.idle(5)
        assertTrue(shown(main, "Chat translator"))
        assertFalse(shown(main, "YaMax for a week") || shown(main, "YaStar"))
        credits(main)
        assertTrue(shown(main, "100 credits") && shown(main, "300 credits"))
        // Scrolling to the VK item also brings the last pack, "1000 credits", into view.
        assertTrue(shown(main, vkItem(main)) && shown(main, "1000 credits"))
    }

    @Test
    fun aServiceGoesToThePaymentChoiceAndYaMaxToItsOffer() {
        val main = Billing.open(server, ann)
        Settings.row(main, "Invisibility").performClick()
        AppHost.idle()
        // The cast fails if no fragment carries that tag. The choice is dismissed so the YaMax row
        // can be tapped next.
        val choice = main.supportFragmentManager.findFragmentByTag("SelectPaymentFragment") as SelectPaymentFragment
        choice.dismiss()
        AppHost.idle()
        Settings.row(main, "YaMax for a month").performClick()
        AppHost.idle()
        assertTrue(Settings.top(main) is GetYamaxFragment)
    }

    @Test
    fun theVkItemOpensTheVkShareDialogInsteadOfAPayment() {
        val main = Billing.open(server, ann)
        credits(main)
        Settings.row(main, vkItem(main)).performClick()
        AppHost.idle()
        val billing = Settings.top(main) as NewBillingServicesFragment
        // The VK dialog lives in the billing fragment's child fragment manager, and no payment
        // choice appears in the activity's manager.
        assertNotNull(billing.childFragmentManager.findFragmentByTag("VK_SHARE_DIALOG"))
        assertNull(main.supportFragmentManager.findFragmentByTag("SelectPaymentFragment"))
    }

    /**
     * The toolbar's right button opens the promo dialog; the code is typed into codeNote and sent
     * with secondButtonText.
     */
    private fun enterPromo(main: MainActivity, code: String) {
        Settings.tap(main, R.id.toolbarRight)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.codeNote).setText(code)
        dialog.findViewById<View>(R.id.secondButtonText).performClick()
        AppHost.idle()
    }

    @Test
    fun thePromoCodeIsCheckedByTheServer() {
        val main = Billing.open(server, ann)
        enterPromo(main, "NOPE")
        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast())
        assertEquals("0", balance(main))
        // Registers a code with the server worth 50 credits. The padded " SPRING " still matches,
        // so surrounding spaces are dropped before the code is compared.
        server.promoCodes["SPRING"] = 50
        enterPromo(main, " SPRING ")
        assertEquals("50", balance(main))
        // The server profile's balance also becomes 50, not just the label on screen.
        assertEquals(50f, ann.profile.get("Balance").asFloat)
    }

    @Test
    fun theTutorialShowsUntilItIsTappedAway() {
        // Leaving the tutorial open lets the test check that it shows.
        val main = Billing.open(server, ann, dismissTutorial = false)
        val tutorial: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(tutorial.isShowing)
        tutorial.findViewById<View>(R.id.root_chat).performClick()
        assertFalse(tutorial.isShowing)
        main.onBackPressed()
        AppHost.idle()
        Settings.tap(main, R.id.billing)
        // Reopening billing leaves the same closed dialog as the latest one, so no new tutorial
        // was built on the second visit.
        assertTrue(ShadowDialog.getLatestDialog() === tutorial)
    }
}
