/*
 * Exercises the chat room between ann and bob, whom ChatSetup creates along with bob's "hi ann" on
 * the server. It taps the real views and checks both what the UI shows and what the server stores.
 * Its helpers type and send text, tap popup rows by their visible label, and confirm the latest
 * dialog. Each helper ends with AppHost.idle so the request and its reply finish before the next
 * step. Several tests open the room again, once per account or after a profile change, because the
 * room reads that state when it opens.
 */
package com.velrato.yammypremium.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.utils.emoji.EmojIconActions
import com.velrato.yammypremium.view.recordbutton.RecordButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream

/** The chat room (ChatRoomFragment and its helpers), against the server's conversations. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomTest : ChatSetup() {

    /**
     * Goes through the real input and send button, so every check the room runs before sending
     * applies, and the idle waits for the server round trip.
     */
    private fun send(activity: MainActivity, text: String) {
        activity.findViewById<EditText>(R.id.input).setText(text)
        activity.findViewById<View>(R.id.actionSend).performClick()
        AppHost.idle()
    }

    /** Taps the row of a popup (the add-action popup or the menu) that shows [text]. */
    private fun tapRow(content: View, text: String) {
        // The non-null assertion fails the test here if no view in the popup shows exactly that
        // text.
        var row = viewWithText(content, text)!!
        // The match is usually a label inside the row, so this climbs to the nearest ancestor with
        // a click listener; if none has one, the cast fails once it passes the root.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        AppHost.idle()
    }

    private fun confirm() {
        // Presses the second button of the most recent dialog, which confirms in each dialog these
        // tests meet.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.secondButtonText).performClick()
        AppHost.idle()
    }

    @Test
    fun aTextSentInTheRoomIsStoredAndShowsInTheOtherUsersConversation() {
        val activity = openRoom(server, ann, bob)
        assertTrue(AppHost.texts(activity).contains("hi ann"))

        send(activity, "hello bob")
        // stored lists the conversation in server order as Type:Text, so the new text follows
        // bob's earlier one.
        assertEquals(listOf("Text:hi ann", "Text:hello bob"), server.stored(ann, bob))
        assertTrue(AppHost.texts(activity).contains("hello bob"))

        // Opening the room as bob shows the text reached the other side.
        val bobs = openRoom(server, bob, ann)
        assertTrue(AppHost.texts(bobs).containsAll(listOf("hi ann", "hello bob")))
    }

    @Test
    fun aStickerFromTheAddPopupIsSentAndAPaidOneNeedsCredits() {
        val activity = openRoom(server, ann, bob)
        activity.findViewById<View>(R.id.actionAddContent).performClick()
        tapRow(room(activity).popup!!.contentView, activity.getString(R.string.popup_stickers))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stickerLayout).visibility)

        // The first sticker of each group: group 1's is free, group 2's costs 5 credits.
        elapse(1000)
        val pager = activity.findViewById<ViewPager>(R.id.stickerPager)
        // One tap per group page, each on that group's first sticker.
        for (i in 0 until pager.childCount) {
            pager.getChildAt(i).findViewById<RecyclerView>(R.id.rvStickers).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            AppHost.idle()
        }
        // Only group one's free sticker is stored; the paid one is refused, so the conversation
        // has two entries rather than three.
        assertEquals(listOf("Text:hi ann", "Sticker:stickers/101/"), server.stored(ann, bob))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.match_no_credit), dialog.findViewById<TextView>(R.id.title).text.toString())
        confirm()
        assertEquals(listOf("NewBillingServicesFragment"), AppHost.fragments(activity))
    }

    @Test
    @Config(shadows = [RecordingMediaRecorder::class])
    fun aHeldRecordButtonSendsAVoiceMessageAndAShortPressNothing() {
        val activity = openRoom(server, ann, bob)
        val button = activity.findViewById<RecordButton>(R.id.record_button)
        // The hold lasts millis of simulated main-looper time between down and up, so the
        // recording's length does not depend on real time.
        fun press(millis: Long) {
            val time = SystemClock.uptimeMillis()
            button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            elapse(millis)
            button.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, 10f, 10f, 0))
            AppHost.idle()
        }

        // A 1500 ms hold is long enough to send a voice message.
        press(1500)
        val voice = server.chats.messages.last()
        assertEquals("Audio", voice.obj.get("Type").asString)
        // The uploaded file must equal the bytes the shadowed MediaRecorder produced.
        assertTrue(server.chats.files[voice.id]!!.contentEquals(RecordingMediaRecorder.SILENCE))

        // A 300 ms press sends nothing, so the last message is still the voice one.
        press(300)
        assertEquals(voice, server.chats.messages.last())
    }

    @Test
    fun aPhotoFromTheGalleryGoesThroughTheCropperAndIsSent() {
        val activity = openRoom(server, ann, bob)
        activity.findViewById<View>(R.id.actionAddContent).performClick()
        tapRow(room(activity).popup!!.contentView, activity.getString(R.string.photo_gallery))

        // The gallery pick is started for a result, which the test delivers itself below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // Each byte holds its own index (0 to 255, stored as signed bytes), so the upload can be
        // compared byte for byte.
        val bytes = ByteArray(256) { it.toByte() }
        // Registered before the result arrives, because the app reads the picked uri through the
        // content resolver.
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(bytes))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        AppHost.idle()
        // The cropper stand-in gives the picked image back whole.
        val crop = shadowOf(activity).nextStartedActivityForResult
        // Returning the cropper's own intent hands back the same data, so the sent file must equal
        // the original bytes.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, crop.intent)
        AppHost.idle()

        val sent = server.chats.messages.last()
        assertEquals("Photo", sent.obj.get("Type").asString)
        assertTrue(server.chats.files[sent.id]!!.contentEquals(bytes))
    }

    @Test
    fun theMenuBlocksAndUnblocks() {
        val activity = openRoom(server, ann, bob)
        activity.findViewById<View>(R.id.toolbarMenu).performClick()
        // After blocking, the menu offers unblock instead, which the second round relies on.
        tapRow(room(activity).popupMenu!!.contentView, activity.getString(R.string.block))
        confirm()
        // Checked on the server's blocked list, not in the UI.
        assertTrue(bob.id in ann.blocked)

        activity.findViewById<View>(R.id.toolbarMenu).performClick()
        tapRow(room(activity).popupMenu!!.contentView, activity.getString(R.string.unblock))
        confirm()
        assertFalse(bob.id in ann.blocked)
    }

    @Test
    fun theHeaderOpensTheProfileOnlyForAUserWithAPhoto() {
        var activity = openRoom(server, ann, bob)
        // With no primary photo for ann, tapping the name opens the offer instead of the profile.
        activity.findViewById<View>(R.id.userName).performClick()
        AppHost.idle()
        assertEquals(listOf("GetYamaxFragment"), AppHost.fragments(activity))

        ann.profile.addProperty("HasPrimaryPhoto", true)
        activity = openRoom(server, ann, bob)
        activity.findViewById<View>(R.id.toolbarMenu).performClick()
        tapRow(room(activity).popupMenu!!.contentView, activity.getString(R.string.menu_profile))
        assertTrue(AppHost.fragments(activity).contains("NewUserProfileFragment"))
    }

    @Test
    fun anEmojiPickedInThePanelGoesIntoTheInput() {
        val activity = openRoom(server, ann, bob)
        activity.findViewById<View>(R.id.emoji_btn).performClick()
        // The emoji panel is the latest popup window the application shadow recorded, and its
        // content is a GridView.
        val grid = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as GridView
        grid.performItemClick(null, 0, 0)
        // Item 0 of the grid puts the first entry of the emoji table into the input.
        assertEquals(EmojIconActions.EMOJI[0], activity.findViewById<EditText>(R.id.input).text.toString())
    }

    @Test
    fun aWomanWhoTakesNoFirstMessagesWithoutYaMaxGetsTheOffer() {
        bob.profile.addProperty("SexId", 2)
        val activity = openRoom(server, ann, bob)
        send(activity, "hello bob")
        // Only bob's text is stored, so the send was refused.
        assertEquals(listOf("Text:hi ann"), server.stored(ann, bob))
        assertEquals(listOf("GetYamaxFragment"), AppHost.fragments(activity))
    }

    @Test
    fun aSenderWithoutANameIsAskedToFillTheProfile() {
        val activity = openRoom(server, ann, bob)
        // The name is cleared after the room opened, so the check can only happen at send time.
        ann.profile.addProperty("FirstName", "")
        send(activity, "hello bob")
        // textStart is the dialog button that leads to editing the profile.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textStart).performClick()
        AppHost.idle()
        assertEquals(listOf("NewMyProfileFragment"), AppHost.fragments(activity))
    }

    @Test
    fun aTranslatedTextWithoutCreditsTurnsTheTranslatorOffAndOffersATopUp() {
        ann.settings.addProperty("TranslateChats", true)
        val activity = openRoom(server, ann, bob)
        send(activity, "hello bob")
        // The setting is switched off on the server, not only in the UI.
        assertEquals(false, ann.settings.get("TranslateChats").asBoolean)
        assertEquals(activity.getString(R.string.match_no_credit),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())
        confirm()
        assertEquals(listOf("NewBillingServicesFragment"), AppHost.fragments(activity))
    }

    @Test
    fun theTutorialShowsOnTheFirstChatOnly() {
        openRoom(server, ann, bob)
        // single fails unless exactly one shown dialog contains root_chat.
        val tutorial = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.root_chat) != null }
        // Four taps step through to the tutorial's end, after which the dialog is closed.
        repeat(4) { tutorial.findViewById<View>(R.id.root_chat).performClick() }
        assertFalse(tutorial.isShowing)
        // This Prefs flag is what keeps the tutorial from showing again.
        assertTrue(Prefs.getBoolean("first_chat_screen", false))

        openRoom(server, ann, bob)
        // Earlier dialogs stay in the shown list, so any tutorial dialog other than the first
        // would mean it appeared again.
        assertTrue(ShadowDialog.getShownDialogs().none { it !== tutorial && it.findViewById<View>(R.id.root_chat) != null })
    }

    @Test
    fun withChatNotificationsOffThePromptTurnsThemOn() {
        ann.settings.addProperty("NotifyOnChat", false)
        val activity = openRoom(server, ann, bob)
        // The non-null assertion fails if no fragment with this tag was shown.
        val prompt = activity.supportFragmentManager.findFragmentByTag("NotificationOnDialog")!!
        prompt.requireView().findViewById<View>(R.id.turnOnNotif).performClick()
        AppHost.idle()
        assertTrue(ann.settings.get("NotifyOnChat").asBoolean)
    }
}
