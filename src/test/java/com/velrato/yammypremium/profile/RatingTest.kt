/*
 * Opens a chat with bob from his profile and sends messages. After the number of sends set in the
 * server's reviewAfterMessages, the send answer shows DialogRating. Five stars send the review at
 * once and, after a one-second step, open the store page. Fewer stars close the dialog and open
 * DialogSendFeedBack, which sends the star count only together with a non-empty note. Dialogs are
 * found by fragment tag, and reviews are read from the server as userId:rating:note.
 */
package com.velrato.yammypremium.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat's send answer asks for a review of the app (DialogRating, then DialogSendFeedBack). */
@RunWith(RobolectricTestRunner::class)
class RatingTest {

    private val server = AppHost.startServer()
    private val me = Home.user(server, "ann")

    /**
     * bob must exist on the server before any test opens Home, since Profiles.open taps the grid's
     * first person.
     */
    init {
        Profiles.bob(server)
    }

    @After
    fun stop() = server.stop()

    /** The chat room with bob, opened from his profile. */
    private fun room(): MainActivity {
        val main = Profiles.open(server, me)
        Profiles.tap(Profiles.publicPage(main).requireView(), R.id.layoutChatPublic)
        return main
    }

    private fun send(main: MainActivity, text: String) {
        main.findViewById<EditText>(R.id.input).setText(text)
        main.findViewById<View>(R.id.actionSend).performClick()
        AppHost.idle()
    }

    /**
     * Gives null when no fragment has the tag, so assertNull shows a dialog is not on screen.
     */
    private fun dialog(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun reviews() = server.userProfiles.reviews.map { "${it.userId}:${it.rating}:${it.note}" }

    @Test
    fun theChatAsksOnceForAReviewAndFiveStarsAreSentAndOpenTheStore() {
        // With 2, the first send brings no prompt and the second does.
        server.userProfiles.reviewAfterMessages = 2
        val main = room()
        send(main, "Hi")
        assertNull(dialog(main, "DialogRating"))
        send(main, "How are you?")
        Profiles.tap(dialog(main, "DialogRating")!!.requireView(), R.id.imgStar5)
        // A five-star review is sent with an empty note, hence the trailing colon.
        assertEquals(listOf("${me.id}:5:"), reviews())
        // 1100 ms passes the dialog's one-second step, after which the store intent has been
        // started.
        Profiles.pause(1100)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.velrato.yammypremium", store.dataString)
        AppHost.idle()
        assertNull(dialog(main, "DialogRating"))

        // A third message brings no new prompt, so the review is asked for once.
        send(main, "Still there?")
        assertNull(dialog(main, "DialogRating"))
    }

    @Test
    fun fewStarsAskForFeedbackWhichNeedsANote() {
        server.userProfiles.reviewAfterMessages = 1
        val main = room()
        send(main, "Hi")
        // Two stars make the rating dialog hand over to the feedback dialog after its one-second
        // step.
        Profiles.tap(dialog(main, "DialogRating")!!.requireView(), R.id.imgStar2)
        Profiles.pause(1100)
        AppHost.idle()
        assertNull(dialog(main, "DialogRating"))
        val feedback = dialog(main, "DialogSendFeedBack")!!
        // Without a note the box wobbles and nothing is sent.
        Profiles.tap(feedback.requireView(), R.id.tvSend)
        // While the note is empty the dialog stays added and nothing is stored.
        assertTrue(feedback.isAdded)
        assertTrue(reviews().isEmpty())

        feedback.requireView().findViewById<EditText>(R.id.editTextNote).setText("More people nearby")
        Profiles.tap(feedback.requireView(), R.id.tvSend)
        assertEquals(listOf("${me.id}:2:More people nearby"), reviews())
        assertNull(dialog(main, "DialogSendFeedBack"))
    }
}
