/*
 * Exercises the Hot page card stack against the test server. Each test creates accounts, signs in
 * through faces(), then drives the CardMyPager with synthetic touch drags. It reads back the
 * server's request log, its hot state (likes, replies, adTypes) and the dialogs or fragments that
 * appear. HotPageFragment keeps its queue and counters in its companion, so freshProcess() resets
 * them before every test. The shadow clock is moved before sign-in, before taps and during swipe
 * animations, and AppHost.idle() or AppHost.await follows each action so server answers are
 * applied before assertions.
 */
package com.velrato.yammypremium.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.dialog.MotivationUploadYourPhotoDialog
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserPrivateFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.HotState
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.createAccount
import com.velrato.yammypremium.view.cardstackview.CardMyPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.Duration

/** The Hot page's cards (like, king like, match, card actions) and its popup every 12 cards. */
@RunWith(RobolectricTestRunner::class)
class HotPageTest {

    private val server = AppHost.startServer()
    private lateinit var main: MainActivity
    private lateinit var hot: HotPageFragment

    /** A user with a full profile and a primary photo (the match dialog shows both photos). */
    private fun user(name: String, photo: Boolean = true) = server.createAccount(name, "secret1").apply {
        profile.addProperty("BirthDate", 631152000L)
        if (photo) {
            val p = JsonObject().apply { addProperty("Id", id); addProperty("Url", "api/Media/$id/") }
            profile.add("PrimaryPhoto", p)
            profile.add("Photos", JsonArray().apply { add(p) })
            profile.addProperty("HasPrimaryPhoto", true)
        }
    }

    /**
     * Users are created as p1..pN in that order, and the tests expect p1 as the first card.
     */
    private fun others(count: Int) = (1..count).map { user("p$it") }

    @Before
    fun freshProcess() {
        // The card queue and counters live in HotPageFragment's companion, for the whole process.
        HotPageFragment.resetStep()
        HotPageFragment.adTypesQueue.clear()
        HotPageFragment.cardsToPopupCounter = 0
        HotPageFragment.activityInited = false
        HotPageFragment.loading = false
        HotPageFragment.tries = 0
        HotPageFragment.viewedCardsCount = 0
        HotPageFragment.isKingLike = false
        HotPageFragment.isPrivateMatchShownToPreserveSimpleMatchToShow = false
    }

    /** Signs in and taps the faces tab; more than 5 minutes after boot, as on a device. */
    private fun faces(me: YammyServer.Account, tutorialSeen: Boolean = true) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        main = AppHost.signedIn(server, me)
        // The tutorial flag is written after sign-in but before the tab tap, so the Hot page sees
        // it when it opens; false makes the tutorial dialog appear.
        Prefs.putBoolean("hot_page_screen", tutorialSeen)
        main.imgFaces.performClick()
        AppHost.idle()
        (top() as? HotPageFragment)?.let { hot = it }
    }

    /**
     * Looked up on every access, so it always reads the current fragment's view.
     */
    private val pager get() = hot.requireView().findViewById<CardMyPager>(R.id.viewPager)

    /** The page of the card that shows the user's name. */
    private fun card(name: String): View = (0 until pager.childCount).map { pager.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.userNameAge).text.startsWith("$name,") }

    /** Drags the top card off to one side with the finger; settle waits for the requests it starts. */
    private fun swipe(right: Boolean, settle: Boolean = true) {
        // The like count before the drag lets the end of the method tell whether this swipe has
        // already produced a like.
        val liked = server.log.count { it == "POST /api/Likes/Send" }
        val t = SystemClock.uptimeMillis()
        val x = pager.width / 2f
        val y = pager.height / 2f
        // Each of the 12 moves shifts the finger a twentieth of the width, signed by direction.
        // For example, a 1080-pixel pager gives 54-pixel steps and a 648-pixel drag, 60% of the
        // width.
        val step = (if (right) 1 else -1) * pager.width / 20f
        // All events share downTime t and are 10 ms apart; the up event at t + 130 comes right
        // after the twelfth move at t + 120.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..12) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x + step * i, y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, x + step * 12, y, 0))
        // The card flies off over the next animation frames.
        repeat(30) {
            // Thirty 20 ms steps, 600 ms in all, each followed by computeScroll(), so the scroller
            // advances as if frames were drawn.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            pager.computeScroll()
        }
        // With settle = false only the main looper's pending tasks run instead of AppHost.idle(),
        // so several swipes can be chained quickly.
        if (settle) AppHost.idle() else ShadowLooper.idleMainLooper()
        // A right swipe sends a like; a slow one is waited for, then its answer shown.
        if (right && settle && server.log.count { it == "POST /api/Likes/Send" } == liked) {
            // Waits for one more like than was counted before the drag, then idles again so the
            // answer is processed.
            AppHost.await { server.log.count { it == "POST /api/Likes/Send" } > liked }
            AppHost.idle()
        }
    }

    private fun tap(view: View) {
        // Two seconds on the clock keep each tap apart from the previous one, because a second tap
        // within a second is ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        view.performClick()
        AppHost.idle()
    }

    private fun top() = main.supportFragmentManager.findFragmentById(R.id.placeholder)

    private fun likes(me: YammyServer.Account) = server.hot.likes.filter { it.from == me.id }

    @Test
    fun cardsComePageByPageWithTheStepKeptAndALeftSwipeSendsNothing() {
        val me = user("me")
        others(16)
        faces(me)
        assertEquals(12, pager.adapter!!.count)
        assertEquals(1, Prefs.getInt("hotpage_currentStep", 0))
        card("p1")

        // At six cards left the next page is fetched and added behind them.
        repeat(6) { swipe(right = false, settle = false) }
        assertEquals(1, server.log.count { it == "GET /api/HotPage/List" })
        swipe(right = false)
        assertEquals(2, server.log.count { it == "GET /api/HotPage/List" })
        assertEquals(2, Prefs.getInt("hotpage_currentStep", 0))
        // Worked count: 12 cards from page one, plus the 4 remaining users from page two, minus 7
        // swiped, leaves 9, with p8 now on top.
        assertEquals(9, pager.adapter!!.count)
        card("p8")
        assertTrue(likes(me).isEmpty())
        assertFalse(server.log.contains("POST /api/Likes/Send"))
    }

    @Test
    fun anEmptyPageIsAskedThreeTimesThenPagingStartsAgain() {
        faces(user("me"))
        // With no other users every list answer is empty. After three requests the stored step is
        // 0 and the pager stays empty.
        assertEquals(3, server.log.count { it == "GET /api/HotPage/List" })
        assertEquals(0, Prefs.getInt("hotpage_currentStep", -1))
        assertEquals(0, pager.adapter!!.count)
    }

    @Test
    fun theTutorialShowsTheFirstTimeUntilItsFourStepsAreTappedThrough() {
        val me = user("me")
        others(2)
        faces(me, tutorialSeen = false)
        val tutorial = ShadowDialog.getLatestDialog()
        val root = tutorial.findViewById<View>(R.id.root)
        // Three taps on the root reach the fourth step without setting the seen flag; only the
        // fourth tap closes the dialog and stores the flag.
        repeat(3) { root.performClick() }
        assertEquals(View.VISIBLE, tutorial.findViewById<View>(R.id.fourth_step).visibility)
        assertFalse(Prefs.getBoolean("hot_page_screen", false))
        root.performClick()
        assertFalse(tutorial.isShowing)
        assertTrue(Prefs.getBoolean("hot_page_screen", false))
    }

    @Test
    fun aRightSwipeOnAUserWhoLikedMeShowsTheMatchAndStartChattingOpensTheChat() {
        val me = user("me")
        val (ann, bob) = others(8)
        // Bob's like to me is placed on the server first. My like on ann, the first card, makes no
        // match; my like on bob, the second card, completes one.
        server.hot.likes.add(HotState.Like(bob.id, me.id, false))
        faces(me)

        swipe(right = true)
        assertEquals(listOf(ann.id), likes(me).map { it.to })
        assertFalse(likes(me)[0].isSuper)
        assertTrue(server.line.matches.isEmpty())

        swipe(right = true)
        assertEquals(1, server.line.matches.count { it.a == me.id && it.b == bob.id })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("It's a match!", dialog.findViewById<TextView>(R.id.title).text.toString())
        tap(dialog.findViewById(R.id.textStart))
        val chat = main.supportFragmentManager.fragments.first { it is ChatRoomFragment }
        assertEquals(bob.id, chat.requireArguments().getLong("u_id"))
    }

    @Test
    fun theKingMakesTheNextLikeASuperLikeWhichNeedsYaMax() {
        val me = user("me")
        val (ann, bob) = others(8)
        // With IsYaMaxEnabled the king like goes through, and it applies only to the next right
        // swipe: ann's like is super and bob's is plain.
        me.profile.addProperty("IsYaMaxEnabled", true)
        faces(me)
        tap(card("p1").findViewById(R.id.layoutKing))
        assertEquals(View.VISIBLE, card("p1").findViewById<View>(R.id.layoutKingPrivate2).visibility)
        swipe(right = true)
        swipe(right = true)
        assertEquals(listOf(ann.id to true, bob.id to false), likes(me).map { it.to to it.isSuper })
    }

    @Test
    fun aKingLikeWithoutYaMaxIsRefusedAndOpensTheYaMaxScreen() {
        val me = user("me")
        others(2)
        faces(me)
        // Without IsYaMaxEnabled the king like is never sent, and GetYamaxFragment opens instead.
        tap(card("p1").findViewById(R.id.layoutKing))
        swipe(right = true)
        assertTrue(likes(me).isEmpty())
        assertTrue(top() is GetYamaxFragment)
    }

    @Test
    fun theCardsActionsOpenTheirScreensAndASecondTapWithinASecondIsIgnored() {
        val me = user("me")
        val (ann) = others(1)
        faces(me)
        val page = card("p1")

        tap(page.findViewById(R.id.layoutGift))
        // This second tap comes without tap()'s clock step, so it falls within a second of the
        // first and adds no second NewGiftsFragment.
        page.findViewById<View>(R.id.layoutGift).performClick()
        AppHost.idle()
        assertEquals(1, main.supportFragmentManager.fragments.count { it is NewGiftsFragment })

        tap(page.findViewById(R.id.firstLayout))
        assertTrue(main.supportFragmentManager.fragments.any { it is NewUserPrivateFragment })

        tap(page.findViewById(R.id.layoutChat))
        assertEquals(ann.id, (main.supportFragmentManager.findFragmentByTag("chat_one") as ChatRoomFragment).requireArguments().getLong("u_id"))

        // A tap on the photo opens the profile.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        val photos = page.findViewById<RecyclerView>(R.id.rv_images)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make a tap on the photo list.
        photos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        photos.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        AppHost.idle()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("profile_tag_public") as? NewUserProfileFragment)
    }

    @Test
    fun theChatOfACardNeedsAPrimaryPhotoWithoutYaMax() {
        // Without a primary photo and without IsYaMaxEnabled, the chat action leads to
        // GetYamaxFragment and adds no chat_one fragment.
        val me = user("me", photo = false)
        others(1)
        faces(me)
        tap(card("p1").findViewById(R.id.layoutChat))
        assertTrue(top() is GetYamaxFragment)
        assertTrue(main.supportFragmentManager.findFragmentByTag("chat_one") == null)
    }

    @Test
    fun aUserTheServerAsksForYaMaxLandsOnTheYaMaxScreen() {
        val me = user("me")
        // The IsYaMaxRequired flag alone sends the user to GetYamaxFragment when the faces tab
        // opens.
        me.profile.addProperty("IsYaMaxRequired", true)
        others(1)
        faces(me)
        assertTrue(top() is GetYamaxFragment)
    }

    /** The 7th card loads the next page; the 12th brings the popup. */
    private fun twelveCards(count: Int = 12) = repeat(count) { swipe(right = false, settle = it == 6 || it == 11) }

    @Test
    fun thePopupOfThePageComesAfter12CardsAndClosingItRefusesIt() {
        val me = user("me", photo = false)
        others(20)
        faces(me)
        // Index 6 (the seventh swipe) settles while the next page loads. After these eleven swipes
        // there is still no popup; the twelfth brings it.
        twelveCards(11)
        assertTrue(main.supportFragmentManager.findFragmentByTag("MotivationUploadYourPhotoDialog") == null)
        swipe(right = false)
        val popup = main.supportFragmentManager.findFragmentByTag("MotivationUploadYourPhotoDialog") as MotivationUploadYourPhotoDialog
        tap(popup.requireView().findViewById(R.id.closeButton))
        assertFalse(popup.isAdded)
        // Closing stores one refused reply for me: ad type 1 with withUserId 0.
        assertEquals(listOf(Triple(1, 0L, false)), server.hot.replies.filter { it.userId == me.id }.map { Triple(it.adType, it.withUserId, it.answer) })
    }

    @Test
    fun theUploadPopupUploadsAPhotoFromTheGallery() {
        val me = user("me", photo = false)
        others(20)
        faces(me)
        twelveCards()
        val popup = main.supportFragmentManager.findFragmentByTag("MotivationUploadYourPhotoDialog") as MotivationUploadYourPhotoDialog
        tap(popup.requireView().findViewById(R.id.looks_data_hiden))
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = Uri.parse("content://gallery/photo/1")
        // The gallery Uri is backed by 64 bytes of value 7 on the shadow content resolver;
        // receiveResult then hands it to main as the pick's result.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(photo, ByteArrayInputStream(ByteArray(64) { 7 }))
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        AppHost.await { ShadowToast.getTextOfLatestToast() != null } // the upload is an enqueued call
        assertEquals(main.getString(R.string.text_photo_is_uploaded), ShadowToast.getTextOfLatestToast())
        // After the upload, the server profile has a primary photo and exactly one entry in
        // Photos.
        assertTrue(me.profile["HasPrimaryPhoto"].asBoolean)
        assertEquals(1, me.profile.getAsJsonArray("Photos").size())
    }

    private fun preference(id: Long) = JsonObject().apply {
        addProperty("Id", id)
        addProperty("Title", "pref $id")
        add("Icon", JsonObject().apply { addProperty("Url", "api/Media/p$id/") })
    }

    @Test
    fun aPrivatePreferenceMatchShowsAfter12CardsAndClosingItRefusesThatMatch() {
        val me = user("me")
        // Me has preferences 1 and 2, and carl (p5, index 4) has only 2. The dialog shows p5 and
        // "1" in text2, which equals their single shared preference.
        me.privateProfile.add("PrivatePreferences", JsonArray().apply { add(preference(1)); add(preference(2)) })
        val carl = others(20)[4]
        carl.privateProfile.add("PrivatePreferences", JsonArray().apply { add(preference(2)) })
        faces(me)
        twelveCards()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("p5", dialog.findViewById<TextView>(R.id.nameTextView).text.toString())
        assertEquals("1", dialog.findViewById<TextView>(R.id.text2).text.toString())
        tap(dialog.findViewById(R.id.closeText))
        assertFalse(dialog.isShowing)
        assertFalse(hot.viewModel.shouldShowMatchDialog)
        // Closing clears shouldShowMatchDialog and stores a refused reply of ad type 10 that names
        // carl.
        assertEquals(listOf(Triple(10, carl.id, false)), server.hot.replies.filter { it.userId == me.id }.map { Triple(it.adType, it.withUserId, it.answer) })
    }

    @Test
    fun theFreeCreditsPopupAsksTheFirstUnansweredQuestionAndSavesTheAnswer() {
        val me = user("me")
        me.privateProfile.add("PrivatePreferences", JsonArray().apply { add(preference(1)) })
        // Ad type 11 for my id makes the twelfth card bring the free credits question instead of
        // another popup.
        server.hot.adTypes[me.id] = 11
        others(20)
        faces(me)
        twelveCards()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.first_sex_with), dialog.findViewById<TextView>(R.id.question).text.toString())
        val answers = dialog.findViewById<RecyclerView>(R.id.rvAnswers)
        // The answer list is measured and laid out here so that it has view holders; otherwise
        // findViewHolderForAdapterPosition would find none.
        answers.measure(0, 0)
        answers.layout(0, 0, 400, 800)
        tap(answers.findViewHolderForAdapterPosition(1)!!.itemView)
        tap(dialog.findViewById(R.id.okBtn))
        assertFalse(dialog.isShowing)
        // The answer at position 1 followed by OK stores FirstSexWithId 2 and an answered reply of
        // type 11.
        assertEquals(2, me.privateProfile["FirstSexWithId"].asInt)
        assertTrue(server.hot.replies.any { it.userId == me.id && it.adType == 11 && it.answer })
    }
}
