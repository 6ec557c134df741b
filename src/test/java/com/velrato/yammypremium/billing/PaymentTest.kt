/*
 * Robolectric tests of buying YaMax and credits. Each test uses its own server and an account from
 * Settings.user, and `offer` navigates from billing to the YaMax offer. Card payments run through
 * Billing.payByCard; the server's `payments` map and request log then show what the app did. The
 * checks cover the processor's payment state, receipt requests, the server profile and App's
 * cached flags. The top-of-list offer is reached through `beInTop`, which resets that dialog's
 * static state first.
 */
package com.velrato.yammypremium.billing

import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.dialog.yamax.SelectPaymentFragment
import com.velrato.yammypremium.dialog.yamax.YaMaxBeInTopDialog
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.WebviewFragment
import com.velrato.yammypremium.fragments.activity_line.ActivityLineTopFragment
import com.velrato.yammypremium.fragments.activity_line.Line
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.addEvent
import com.velrato.yammypremium.settings.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/**
 * The YaMax offer, card payment through the processor's page and store payment, the YaMax
 * details page and the "be in the top" offer. Nothing is paid unless a test pays.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private val server = AppHost.startServer()
    private val ann = Settings.user(server, "ann")

    /**
     * The default Locale is JVM-wide and the details test sets Russian, so it is reset after every
     * test to keep later tests in English.
     */
    @After
    fun english() = Locale.setDefault(Locale.ENGLISH)

    /** Billing, then its YaMax row: the offer screen. */
    private fun offer(): MainActivity {
        val main = Billing.open(server, ann)
        Settings.row(main, "YaMax for a month").performClick()
        AppHost.idle()
        return main
    }

    /**
     * Counts the logged requests whose path ends with the receipt endpoint.
     */
    private fun receipts() = server.log.count { it.endsWith("/api/Billing/GoogleReceipt") }

    @Test
    fun theOfferShowsSixPagesAndTheServersPricesAndAPlanGoesToThePaymentChoice() {
        val main = offer()
        val view = Settings.top(main).requireView()
        assertEquals(6, view.findViewById<ViewPager>(R.id.coontainerDialog).adapter!!.count)
        // The week and month prices come from the server as 379 and 999 RUB.
        assertEquals("379 RUB", view.findViewById<TextView>(R.id.tvWeekPrice).text.toString())
        assertEquals("999 RUB", view.findViewById<TextView>(R.id.tvMonthPrice).text.toString())
        Settings.tap(main, R.id.weekBtn)
        assertTrue(main.supportFragmentManager.findFragmentByTag("SelectPaymentFragment") is SelectPaymentFragment)
    }

    @Test
    fun aCardPaymentTheUserMadeIsCapturedAndItsReceiptGrantsYaMax() {
        val main = offer()
        Settings.tap(main, R.id.mothBtn)
        val id = Billing.payByCard(server, main, pay = true)
        // The amount is in minor units: 999 RUB times 100 gives 99900.
        assertEquals(99900, server.payments[id]!!.get("amount").asInt)
        // The payment was captured; one receipt request followed, and it turned YaMax on both on
        // the server profile and in App's cache.
        assertEquals("processed", server.payments[id]!!.get("state").asString)
        assertEquals(1, receipts())
        assertTrue(ann.profile.get("IsYaMaxEnabled").asBoolean)
        assertTrue(App.isYaMaxEnabled())
        assertEquals(main.getString(R.string.billing_toast_purchase_successful), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCardPaymentNobodyMadeGrantsNothingAndTheAppSaysSo() {
        val main = offer()
        Settings.tap(main, R.id.mothBtn)
        val id = Billing.payByCard(server, main, pay = false)
        // The user never paid, so the payment stays "initial", no receipt is sent, and the app
        // reports a failure.
        assertEquals("initial", server.payments[id]!!.get("state").asString)
        assertEquals(0, receipts())
        assertFalse(ann.profile.has("IsYaMaxEnabled"))
        assertFalse(App.isYaMaxEnabled())
        assertEquals("Purchase Failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCancelledCardPaymentIsNotCheckedAtAll() {
        val main = offer()
        Settings.tap(main, R.id.mothBtn)
        val id = Billing.payByCard(server, main, pay = true, cancel = true)
        // After a cancel, the app makes no capture request for this payment id.
        assertFalse(server.log.any { it.endsWith("/payments/$id/capture") })
        assertFalse(ann.profile.has("IsYaMaxEnabled"))
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCreditPackPaidByCardAddsItsCredits() {
        val main = Billing.open(server, ann)
        Settings.tap(main, R.id.actionAdd)
        Settings.row(main, "300 credits").performClick()
        AppHost.idle()
        Billing.payByCard(server, main, pay = true)
        // The pack's 300 credits reach both the server profile and App's cached balance.
        assertEquals(300f, ann.profile.get("Balance").asFloat)
        assertEquals(300f, App.currentBalance())
    }

    @Test
    fun theStoreAnswersUnpaidSoNothingIsGranted() {
        val main = offer()
        Settings.tap(main, R.id.mothBtn)
        val choice = main.supportFragmentManager.findFragmentByTag("SelectPaymentFragment") as SelectPaymentFragment
        // The test's store answers with no payment, so no receipt is sent and nothing is granted.
        choice.requireView().findViewById<View>(R.id.gpPaybtn).performClick()
        AppHost.idle()
        assertEquals(0, receipts())
        assertFalse(ann.profile.has("IsYaMaxEnabled"))
        assertFalse(App.isYaMaxEnabled())
    }

    /** The activity line's top tab: without YaMax, a tap on a listed user offers to be in the top. */
    private fun beInTop(): Pair<MainActivity, YaMaxBeInTopDialog> {
        // Both fields are static, so a value left by an earlier test in the same JVM would carry
        // over; they are reset first.
        ActivityLineTopFragment.activeProfiles = null
        YaMaxBeInTopDialog.isShown = false
        // Giving bob YaMax and an event toward carol puts him on the activity line's top page.
        val bob = Settings.user(server, "bob").apply { profile.addProperty("IsYaMaxEnabled", true) }
        server.addEvent(14, bob, Settings.user(server, "carol"))
        val main = AppHost.signedIn(server, ann)
        val line = Line.bell(main, page = 1)
        val top = line.childFragmentManager.fragments.first { it is ActivityLineTopFragment }.requireView()
        Line.row(top, "bob").performClick()
        AppHost.idle()
        // The offer dialog is found by tag in the activity line's child fragment manager.
        return main to line.childFragmentManager.findFragmentByTag("YaMaxBeInTopDialog") as YaMaxBeInTopDialog
    }

    @Test
    fun withATrialTheTopOfferActivatesOnlyWithTheAgreementTicked() {
        ann.profile.addProperty("IsYaMaxTrialAllowed", true)
        val (main, dialog) = beInTop()
        val view = dialog.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.termButtons).visibility)
        view.findViewById<View>(R.id.activateYaMax).performClick()
        AppHost.idle()
        // Without the agreement ticked, the dialog stays open and the YaMax screen does not open.
        assertTrue(dialog.isAdded)
        assertTrue(main.supportFragmentManager.fragments.none { it is GetYamaxFragment })
        view.findViewById<CheckBox>(R.id.checkboxIAgree).isChecked = true
        view.findViewById<View>(R.id.activateYaMax).performClick()
        AppHost.idle()
        assertTrue(Settings.top(main) is GetYamaxFragment)
    }

    @Test
    fun withoutATrialTheTopOfferSellsTheWeekAtItsPrice() {
        val (main, dialog) = beInTop()
        // With no trial allowed, the trial block is hidden and the plan buttons sell directly.
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.trialLayout).visibility)
        dialog.requireView().findViewById<View>(R.id.weekBtn).performClick()
        AppHost.idle()
        val id = Billing.payByCard(server, main, pay = false)
        // The week price of 379 RUB times 100 gives 37900.
        assertEquals(37900, server.payments[id]!!.get("amount").asInt)
    }

    @Test
    fun moreDetailsShowsTheServersYaMaxDetailsPageInTheUsersLanguage() {
        // The Russian default Locale shows up as `Lang=ru` in the details URL; the @After method
        // restores English.
        Locale.setDefault(Locale("ru"))
        val (main, dialog) = beInTop()
        dialog.requireView().findViewById<View>(R.id.yaMaxMoreDetails).performClick()
        AppHost.idle()
        val details = Settings.top(main) as WebviewFragment
        // The expected URL is built from the API base the app saved, so the test does not depend
        // on the server's port.
        val api = main.getSharedPreferences("api_shared_preferences", 0).getString("current_api", null)
        assertEquals("${api}web/details?platform=android&serviceCode=yamax&productId=com.yammydating.services.yamax.monthstandart" +
            "&sourceDialogName=GetYamaxFragment&Lang=ru", shadowOf(details.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
