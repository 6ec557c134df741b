/*
 * Drives the chat tab against an in-process YammyServer that is started fresh before each test and
 * stopped after it. Each test seeds accounts and messages on the server first, then signs in and
 * taps through the UI. It calls AppHost.idle so pending work settles before it asserts on the
 * screen or on what the server holds. List titles are read straight from the NewChatsAdapter, so
 * the assertions see the adapter's data in its order, not only the rows that are laid out.
 */
package com.velrato.yammypremium.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NewChatsAdapter
import com.velrato.yammypremium.models.ChatNewAll
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.conversation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The chat tab (ChatFragment, NewChatsAdapter). */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    /**
     * Rebuilt in start for every test, so no accounts or messages carry over from one test to the
     * next.
     */
    private lateinit var server: YammyServer
    private lateinit var ann: YammyServer.Account

    @Before
    fun start() {
        server = AppHost.startServer()
        ann = server.user("ann")
    }

    @After
    fun stop() = server.stop()

    /**
     * Casts the list's adapter, so this fails with a ClassCastException if the fragment sets any
     * other adapter.
     */
    private fun titles(list: RecyclerView) = (list.adapter as NewChatsAdapter).getList().map { it.title }

    @Test
    fun showsTheCachedListFirstThenTheServersPagedByTen() {
        // Twelve senders fill more than one page: ten rows on the first, two more after scrolling.
        val friends = (1..12).map { server.user("friend$it") }
        // Sent in order friend1 to friend12, so friend12's text is the newest and heads the list.
        friends.forEach { server.text(it, ann, "hello from ${it.userName}") }
        // Seeds the cache under the key the fragment reads before any request returns; this single
        // row is what the first assertion expects.
        Prefs.putString("CACHED_CHATS_LIST_KEY_2", Gson().toJson(listOf(ChatNewAll().apply { title = "cached friend"; subTitle = "hello"; eventDate = 1L; unSeen = 0L })))

        val activity = AppHost.signedIn(server, ann)
        activity.findViewById<View>(R.id.imgChat).performClick()
        // Runs the transaction without idling the main looper, so the server's reply has not been
        // delivered yet and the cached row still shows.
        activity.supportFragmentManager.executePendingTransactions()
        val list = activity.findViewById<RecyclerView>(R.id.rvAllChats)
        assertEquals(listOf("cached friend"), titles(list))

        // Once idled, the server's first page replaces the cached row.
        AppHost.idle()
        // Newest first, ten to a page.
        assertEquals(friends.reversed().take(10).map { it.userName }, titles(list))
        assertTrue(AppHost.texts(activity).contains("hello from friend12"))

        // Position 10 lies past the last loaded row (indexes 0 to 9), so scrolling there makes the
        // list ask for the next page.
        list.scrollToPosition(10)
        AppHost.idle()
        assertEquals(friends.reversed().map { it.userName }, titles(list))
        // At least two page requests: the first page and the one the scroll triggered; any extra
        // requests are tolerated.
        assertTrue(server.log.count { it.startsWith("GET /api/Chats/ListByPage") } >= 2)
    }

    @Test
    fun aLongPressDeletesTheChatForMeOnly() {
        val bob = server.user("bob")
        server.text(bob, ann, "hi ann")
        val activity = openChats(server, ann)
        val list = activity.findViewById<RecyclerView>(R.id.rvAllChats)

        // Row 0 is bob's chat, the only one ann has.
        list.layoutManager!!.findViewByPosition(0)!!.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.secondButtonText).performClick()
        AppHost.idle()

        assertEquals(emptyList<String>(), titles(list))
        // The delete is one-sided: ann's copy of the conversation is empty while bob's still holds
        // his message.
        assertEquals(0, server.conversation(ann.id, bob.id).size)
        assertEquals(1, server.conversation(bob.id, ann.id).size)
    }

    @Test
    fun theEmptyListOffersYaMaxWithoutItAndPeopleWithIt() {
        // Ann has no chats yet, so the placeholder shows instead of rows.
        var activity = openChats(server, ann)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chatPlaceholder).visibility)
        activity.findViewById<View>(R.id.chatPlaceholderButton).performClick()
        AppHost.idle()
        assertTrue(AppHost.fragments(activity).contains("GetYamaxFragment"))

        // A profile change on the server only shows after a fresh sign-in, hence the new activity.
        ann.profile.addProperty("IsYaMaxEnabled", true)
        activity = openChats(server, ann)
        val button = activity.findViewById<TextView>(R.id.chatPlaceholderButton)
        assertEquals(activity.getString(R.string.start_chating), button.text.toString())
        button.performClick()
        AppHost.idle()
        // With YaMax enabled the button leads home, and no other fragment is left on the stack.
        assertEquals(listOf("HomeFragment"), AppHost.fragments(activity))
    }

    @Test
    fun aUserTheServerHoldsToYaMaxGetsTheOfferOverTheChat() {
        val bob = server.user("bob")
        server.text(bob, ann, "hi ann")
        ann.profile.addProperty("IsYaMaxRequired", true)
        // openRoom taps bob's row, so the room opens first and the offer is pushed on top of it.
        val activity = openRoom(server, ann, bob)
        // The offer is on top; the chat is under it.
        assertEquals(listOf("GetYamaxFragment"), AppHost.fragments(activity))
        // Back pops only the offer, leaving the room.
        activity.onBackPressed()
        AppHost.idle()
        assertEquals(listOf("ChatRoomFragment"), AppHost.fragments(activity))
    }
}
