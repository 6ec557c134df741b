/*
 * Robolectric tests of the Help screen, reached from Settings through the shared Settings helpers
 * against a test server the class starts. One test opens the Payments topic and checks that no
 * answer shows until a question row is tapped; the other writes to support and follows the chat it
 * opens, including the notification prompt shown over it.
 */
package com.velrato.yammypremium.settings

import android.view.View
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.NotificationOnDialog
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.settings.ArticleFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Help topics and their articles, writing to support; and the chat's prompt to turn chat notifications on. */
@RunWith(RobolectricTestRunner::class)
class HelpTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server and its own
     * account named ann.
     */
    private val server = AppHost.startServer()
    private val ann = Settings.user(server, "ann")

    @Test
    fun aTopicListsItsArticlesWhichOpenOnATap() {
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.help)
        Settings.row(main, "Payments").performClick()
        AppHost.idle()
        val articles = Settings.top(main)
        assertTrue(articles is ArticleFragment)
        // Settings.text matches only shown TextViews, so null means the text is absent or hidden.
        assertNull(Settings.text(articles.requireView(), "How do I hide my profile?"))
        val answer = "Open Settings, Billing, and tap the button at the top right."
        assertNull(Settings.text(articles.requireView(), answer))
        Settings.row(main, "Where do I enter a promo code?").performClick()
        assertTrue(Settings.text(articles.requireView(), answer) != null)
    }

    @Test
    fun writingToSupportOpensTheChatWithTheSupportUserWhichOffersChatNotifications() {
        // Chat notifications start off, so the final check can only pass if the prompt's button
        // saves them on.
        ann.settings.addProperty("NotifyOnChat", false)
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.help)
        Settings.tap(main, R.id.wrightToAdmin)
        val chat = Settings.top(main) as ChatRoomFragment
        val support = server.accounts.first { it.userName == "support" }
        assertEquals(support.id, chat.requireArguments().getLong("u_id"))
        assertEquals(ann.id, chat.requireArguments().getLong("my_u_id"))
        val prompt = chat.parentFragmentManager.findFragmentByTag("NotificationOnDialog") as NotificationOnDialog
        prompt.requireView().findViewById<View>(R.id.turnOnNotif).performClick()
        AppHost.idle()
        assertTrue(ann.settings.get("NotifyOnChat").asBoolean)
        assertTrue(!prompt.isAdded)
    }
}
