package com.velrato.yammypremium.billing

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.dialog.yamax.SelectPaymentFragment
import com.velrato.yammypremium.fragments.payment.QuickPayWebActivity
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.payCard
import com.velrato.yammypremium.settings.Settings
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the billing and payment tests share: the billing screen, and a card payment on the processor's page. */
object Billing {

    /** Settings, then Billing; the first visit's tutorial is tapped away unless asked not to. */
    fun open(server: YammyServer, account: YammyServer.Account, dismissTutorial: Boolean = true): MainActivity {
        val main = Settings.open(server, account)
        Settings.tap(main, R.id.billing)
        if (dismissTutorial) ShadowDialog.getLatestDialog().findViewById<View>(R.id.root_chat).performClick()
        return main
    }

    /**
     * With the payment choice shown, picks the card: the app creates the payment and opens its page.
     * There the user pays (when [pay]; the test's own call does it) and the page leaves to the
     * processor's continue (or, when [cancel], its cancel) address; the result returns to
     * MainActivity. Returns the processor's payment id.
     */
    fun payByCard(server: YammyServer, main: MainActivity, pay: Boolean, cancel: Boolean = false): Int {
        val choice = main.supportFragmentManager.findFragmentByTag("SelectPaymentFragment") as SelectPaymentFragment
        shadowOf(main).clearNextStartedActivities()
        choice.requireView().findViewById<View>(R.id.cardPayBtn).performClick()
        AppHost.idle()
        val started = shadowOf(main).nextStartedActivityForResult
        val page = Robolectric.buildActivity(QuickPayWebActivity::class.java, started.intent).setup().get()
        val web = page.findViewById<WebView>(R.id.quickPayWebView)
        val id = started.intent.getIntExtra(QuickPayWebActivity.PAYMENT_ID, 0)
        val processor = main.getSharedPreferences("api_shared_preferences", Context.MODE_PRIVATE).getString("quickpay_api", null)
        assertEquals("${processor}quickpay/pay/$id", shadowOf(web).lastLoadedUrl)
        if (pay) server.payCard(id)
        val leaveTo = if (cancel) QuickPayWebActivity.PAYMENT_FAILURE_URL else QuickPayWebActivity.PAYMENT_SUCCESS_URL
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$leaveTo/?order=$id")
        shadowOf(main).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        AppHost.idle()
        return id
    }
}
