/*
 * Shows another user's public profile page: a snapping horizontal photo pager, gifts, interests,
 * verified social-network icons, and buttons for chat, gifts, king-like, contacts, share, unblock
 * and complaint. onStart reads the target user id from the arguments and calls getInfo, which zips
 * the viewed profile with my own and hands both to showInfo. showInfo stores the values that the
 * buttons and analytics events read, fills the page, calls showState for the button and strawberry
 * states, then calls getVerifyList, whose callback sends the one-off screen-view event. onVisible,
 * through updateInfo, redraws only the state. Views are bound in onCreateView and listeners in
 * onViewCreated, and the Rx subscriptions held in fields are disposed in onDestroyView and
 * onDestroy.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_public_profile.GiftsEditProfileAdapter as GiftsAdapter
import com.velrato.yammypremium.adapters.UserProfileImagesAdapter
import com.velrato.yammypremium.adapters.my_public_profile.InterestSimpleAdapter
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.ComplaintFragment
import com.velrato.yammypremium.fragments.activity_line.Pageable
import com.velrato.yammypremium.fragments.camera.CameraNewFragmen
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.util.setupHeartAnimation
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

import org.joda.time.LocalDate
import org.joda.time.Years
import org.json.JSONException
import org.json.JSONObject

import java.util.Date

/**
 * Implements Pageable, so a hosting pager can call onVisible whenever this page comes into view,
 * and the button state is re-read from the server at that point.
 */
class NewUserPublicFragment : BaseFragment(), Pageable {

    /**
     * Created in onViewCreated and refilled only through setList in showInfo, so a profile
     * response must not arrive before onViewCreated has run.
     */
    private lateinit var photosAdapter: UserProfileImagesAdapter
    private lateinit var giftsAdapter: GiftsAdapter
    private lateinit var interestsAdapter: InterestSimpleAdapter

    /**
     * Bound in onCreateView. showState toggles them from the blocked and sharing flags, and each
     * has a click handler set in onViewCreated.
     */
    private lateinit var layoutUnblock: LinearLayout
    private lateinit var layoutShare: LinearLayout

    /**
     * The two views are alternatives of one button: the first sends a king-like, the second is the
     * already-sent state. The code always shows one of them and hides the other.
     */
    private lateinit var layoutKingPublic: FrameLayout
    private lateinit var layoutKingPublic2: FrameLayout

    /**
     * Same pairing for contacts: the first view adds the user, the second removes them, and each
     * request's success handler swaps which one is visible.
     */
    private lateinit var layoutContactPublic: LinearLayout
    private lateinit var layoutContactPublic2: FrameLayout

    private lateinit var userNameAgePublic: TextView
    private lateinit var userLocationPublic: TextView

    /**
     * Set from my own profile in showInfo. It stays null until then, and while it is null the chat
     * button does nothing.
     */
    private var myUserId: Long? = null

    /**
     * Read from the arguments in onStart. The request methods and several click handlers
     * force-unwrap it, so they rely on onStart having run first.
     */
    private var toUserId: Long? = null
    /**
     * When overrideIsPassive is true, showInfo takes isPassive from the arguments instead of from
     * the loaded profile.
     */
    private var overrideIsPassive = false
    private var isPassive = false

    private var name: String? = null

    /**
     * Written only by the short-profile request in getInfo.
     */
    private var isJannet = false

    /**
     * Each field holds the latest subscription of one request. A new call disposes the previous
     * subscription before storing its own, so at most one subscription per field is live.
     */
    private var disposableUserProfile: Disposable? = null
    private var disposableState: Disposable? = null
    private var disposableVerifyList: Disposable? = null

    /**
     * getVerifyList adds one for each network token it finds, without resetting the count first.
     * showInfo passes the value to the screen-view event.
     */
    var social_media_amount = 0
    /**
     * Age in whole years as text, or null when the profile has no birth date. It is used in the
     * name line and in the analytics events.
     */
    private var ages: String? = null

    private var userPhotoUrl: String? = null
    private var userSexId: Int? = null
    /**
     * Filled in by showInfo from the viewed profile, or from the arguments when overrideIsPassive
     * is set.
     */
    private var userIsPassive:Boolean? = false
    private var isMyContact: Boolean? = false

    /**
     * elapsedRealtime of the last chat tap, in milliseconds, used for the one-second debounce in
     * onViewCreated.
     */
    private var mLastClickTime: Long = 0
    /**
     * Each takes one of "False", "True" or "True_lock". showInfo overwrites a field only when the
     * matching private slot exists, so a missing slot keeps the previous value.
     */
    var strawberry_private_photo: String = "False"
    var strawberry_private_general: String = "False"
    var strawberry_private_interests: String = "False"
    var strawberry_private_preferences: String = "False"
    /**
     * "True" or "False" strings set by showInfo from whether the matching list or text is empty.
     * They are sent as event properties.
     */
    var about_me_field: String = ""
    var interests_field: String = ""
    var presents_field: String = ""




    /**
     * The arguments and the label fonts are applied on every start, not only the first. The
     * profile is loaded only for a logged-in user.
     */
    override fun onStart() {
        super.onStart()
        showTabs(true)

        // requireArguments throws when the fragment has no arguments, which is why creation should
        // go through newInstance. getLong returns 0 if the key is absent.
        toUserId = requireArguments().getLong(ARG_TO_USER_ID)
        overrideIsPassive = arguments?.getBoolean(ARG_overrideIsPassive) ?: false
        isPassive = arguments?.getBoolean(ARG_isPassive) ?: false

        // onResume calls getInfo as well, so one normal start issues two loads. getInfo disposes
        // the earlier zipped subscription, so only the later response fills the page.
        if (loginService.value.isLoggedIn())
            getInfo()

        val textAboutMe: TextView = requireView().findViewById(R.id.textAboutMe)
        changeFontInTextViewBold(textAboutMe)
        val textIntereses: TextView = requireView().findViewById(R.id.textIntereses)
        changeFontInTextViewBold(textIntereses)
        val textGifts: TextView = requireView().findViewById(R.id.textGifts)
        changeFontInTextViewBold(textGifts)
        val textVerify: TextView = requireView().findViewById(R.id.textVerify)
        changeFontInTextViewBold(textVerify)

        val photosCountPublic: TextView = requireView().findViewById(R.id.photosCountPublic)
        changeFontInTextView(photosCountPublic)
        val tvAboutMe: TextView = requireView().findViewById(R.id.tvAboutMe)
        changeFontInTextView(tvAboutMe)
        val textSendGifts: TextView = requireView().findViewById(R.id.textSendGifts)
        changeFontInTextView(textSendGifts)
        val textShare: TextView = requireView().findViewById(R.id.textShare)
        changeFontInTextView(textShare)
        val textComplaint: TextView = requireView().findViewById(R.id.textComplaint)
        changeFontInTextView(textComplaint)
        val textUnblock: TextView = requireView().findViewById(R.id.textUnblock)
        changeFontInTextView(textUnblock)
        val textPivateProfile: TextView = requireView().findViewById(R.id.textPivateProfile)
        changeFontInTextView(textPivateProfile)
    }

    /**
     * Called by the pager. It refreshes the button state and, if the private page's
     * isLikedFromPrivate flag is set, switches to the already-sent king-like button without
     * waiting for the server.
     */
    override fun onVisible() {
        if (loginService.value.isLoggedIn()) {
            updateInfo()

            if (NewUserPrivateFragment.isLikedFromPrivate) {
                layoutKingPublic2.visibility = View.VISIBLE
                layoutKingPublic.visibility = View.GONE
            }
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false: the fragment manager adds the returned view itself, and the
        // container only supplies layout params.
        val v: View = inflater.inflate(R.layout.user_public_profile, container, false)


        layoutShare = v.findViewById(com.velrato.yammydating.R.id.layoutShare)
        layoutUnblock = v.findViewById(R.id.layoutUnblock)

        layoutKingPublic = v.findViewById(R.id.layoutKingPublic)
        layoutKingPublic2 = v.findViewById(R.id.layoutKingPublic2)

        layoutContactPublic = v.findViewById(R.id.layoutContactPublic)
        layoutContactPublic2 = v.findViewById(R.id.layoutContactPublic2)


        // The heart animation is attached once, when the view is inflated.
        val imageKingPrivate2Anim = v.findViewById<ImageView>(R.id.imageKingPrivate2Anim)
        imageKingPrivate2Anim.setupHeartAnimation()

        userNameAgePublic = v.findViewById(com.velrato.yammydating.R.id.userNameAgePublic)
        userLocationPublic = v.findViewById(com.velrato.yammydating.R.id.userLocationPublic)


        // The name and location labels get their fonts here, while the other labels get theirs in
        // onStart.
        changeFontInTextViewBold(userNameAgePublic)
        changeFontInTextView(userLocationPublic)

        return v

    }

    /**
     * Called from the photo pager's scroll listener when the visible page changes. Unlike most of
     * the helpers below, it passes the params as event properties, not as user properties.
     */
    fun sendPhotoSwipeEvent(){
            val params = JSONObject()
            try {
                params.put("screen_name", "profile")
                params.put("photo_type", "main")
            } catch (exception: JSONException) {
                exception.printStackTrace()
                System.err.println("Invalid JSON")
            }
            Amplitude.getInstance().logEvent("Profile photo swipe", params)


    }

    /**
     * Index of the last photo page an event was sent for. It starts at 0 because the pager opens
     * on the first photo.
     */
    private var lastItem = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A photo tap opens the full-screen viewer at the tapped position for the viewed user.
        photosAdapter = UserProfileImagesAdapter(apiChanger) { position ->
            addFragment(FullScreenUserImagesFragment.newInstance(position, false, toUserId!!))
        }


        requireView().findViewById<RecyclerView>(R.id.rvPhotos).apply {
            layoutManager = LinearLayoutManager(this@NewUserPublicFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = photosAdapter
        }

        // PagerSnapHelper makes each fling settle on exactly one photo, the way a ViewPager does.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.rvPhotos))


        requireView().findViewById<RecyclerView>(R.id.rvPhotos).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Only settled scrolls are checked, so one swipe yields at most one event, not one
                // per scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {


                    val recyclerViewPhotos = requireView().findViewById<RecyclerView>(R.id.rvPhotos)




                    val llm: LinearLayoutManager = recyclerViewPhotos.layoutManager as LinearLayoutManager
                    // With one snapped page on screen, the last visible position is that page. For
                    // example, with lastItem 0, settling on page 2 sends one event and stores 2,
                    // and settling on page 2 again sends nothing.
                    val position = llm.findLastVisibleItemPosition()

                    if (lastItem != position){
                        sendPhotoSwipeEvent()
                        lastItem = position
                    }



                }
            }
        })






        // Keeps horizontal photo swipes from being taken over by the parent scroll view
        requireView().findViewById<RecyclerView>(R.id.rvPhotos).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Runs for every touch event, so the parent is told again on each gesture.
                // Returning false leaves the event to the RecyclerView's own scrolling.
                rv.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })

        giftsAdapter = GiftsAdapter(apiChanger)

        requireView().findViewById<RecyclerView>(R.id.rvUserGifts).apply {
            layoutManager = LinearLayoutManager(this@NewUserPublicFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = giftsAdapter
        }
        // Interest chips are laid out in rows that wrap and start from the left edge.
        val manager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        manager.justifyContent = JustifyContent.FLEX_START

        requireView().findViewById<RecyclerView>(R.id.rvIntereses).apply {
            layoutManager = manager
            interestsAdapter = InterestSimpleAdapter()
            adapter = interestsAdapter
        }

        // Logs the gift tap, then opens the gift screen for the viewed user, with the arguments
        // exactly as written here.
        requireView().findViewById<LinearLayout>(R.id.layoutGiftPublic).setOnClickListener {
            sendGiftTapEvent()
            addFragment(NewGiftsFragment.newInstance(toUserId!!, "GIFT_FOR_PROFILE", 0L, 0L, 0), true)
        }


        // This handler only logs the event. The switch to layoutKingPublic2 comes from showState
        // or from onVisible.
        layoutKingPublic.setOnClickListener {
            sendKinglikeEvent()
        }

        // The already-sent variant only explains itself with a toast.
        layoutKingPublic2.setOnClickListener {
            Toast.makeText(
                context!!.applicationContext,
                getString(R.string.king_like_set_already),
                Toast.LENGTH_SHORT
            ).show()
        }


        requireView().findViewById<LinearLayout>(R.id.layoutChatPublic)?.setOnClickListener {
            // One-second debounce. Taps at 5000 ms and 5600 ms are 600 ms apart, so the second is
            // ignored, yet mLastClickTime still becomes 5600, so every tap restarts the window.
            if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                // Both ids come from loaded data. Returning here also skips the mLastClickTime
                // update below.
                if (toUserId == null || myUserId == null) {
                    return@setOnClickListener
                }

                getVerifiedStatus()
            }
            mLastClickTime = SystemClock.elapsedRealtime()
        }

        // Opens the same gift screen as layoutGiftPublic, but logs through AmplUtil with
        // screen_name "events" instead of through sendGiftTapEvent.
        requireView().findViewById<LinearLayout>(R.id.layoutSendGift).setOnClickListener {

            AmplUtil.log("Gift button tap",
                AmplEventParam.screen_name to "events")
            addFragment(NewGiftsFragment.newInstance(toUserId!!, "GIFT_FOR_PROFILE", 0L, 0L, 0), true)

        }

        // ?.let makes a tap before the user id is known do nothing. The visible pair is swapped
        // only after the request succeeds.
        layoutContactPublic.setOnClickListener { toUserId?.let { userId -> addUserToContactList(userId) } }
        layoutContactPublic2.setOnClickListener { toUserId?.let { userId -> removeUserFromContactList(userId) } }

        layoutShare.setOnClickListener {

            // Plain-text share of the profile address with toUserId appended. createChooser asks
            // the user to pick a target app each time.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT,
                    "https://dating-app.example/web/profile/"+toUserId.toString())
            }
            val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_to_friend))
           startActivity(shareIntent)

            // Logged right after the chooser starts, whether or not the user goes on to share.
            sendProfileRecommendEvent()

        }

        // Opens the confirm dialog with the "unblock" action, so the second button calls
        // unBlockUser.
        layoutUnblock.setOnClickListener {
            showDialogAction(
                context!!.getString(R.string.text_unblock2),
                context!!.getString(R.string.cancel_action2),
                context!!.getString(R.string.unblock), "unblock")
        }


        // Opens the complaint screen for the viewed user, with an empty second argument.
        requireView().findViewById<TextView>(R.id.textComplaint).setOnClickListener { v ->
            addFragment(ComplaintFragment.newInstance(toUserId!!, ""), true)
        }

        // The private-profile entry is hidden when the view is set up.
        requireView().findViewById<LinearLayout>(R.id.llUserPivateProfile).visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.llUserPivateProfile).setOnClickListener{
            // Looks up the fragment in the placeholder container. Only a NewUserProfileFragment is
            // asked to show its private page; for anything else, the tap does nothing.
            val currentFragment = mainActivity!!.supportFragmentManager.findFragmentById(R.id.placeholder)
            (currentFragment as? NewUserProfileFragment)?.showPrivatePage()

        }



    }



    /**
     * Sends the banner name as a user property, then logs the event with no properties of its own.
     */
    fun sendBannerAppearEvent(page: Int){
        val params = JSONObject()
        try {
            params.put("screen_name", "profile")
            params.put("banner_name", getBannerName(page))
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(params)
        Amplitude.getInstance().logEvent("Banner appear")
    }

    /**
     * Maps pager pages 0 to 5 to string resources. For example, page 3 gives yamax_third, while
     * any page outside 0..5 gives an empty string.
     */
    fun getBannerName(page:Int):String{
        var banner_name_event = ""

        when(page){
            0 -> banner_name_event = getString(R.string.yammy_max)
            1 -> banner_name_event = getString(R.string.yamax_new_yastar_message)
            2 -> banner_name_event = getString(R.string.yamax_second)
            3 -> banner_name_event = getString(R.string.yamax_third)
            4 -> banner_name_event = getString(R.string.yamax_fourth)
            5 -> banner_name_event = getString(R.string.yamax_fifth)
        }
        return banner_name_event
    }

    /**
     * Builds the strawberry_combo value from the four slot states. For example, photo "True_lock",
     * general "False", interests "True" and preferences "True_lock" give "1-lock_3_4_lock_". The
     * photo slot uses a hyphen before "lock" and the other slots use an underscore.
     */
    fun getStrawberryComboForEvent(strawberry_private_photo: String, strawberry_private_general: String, strawberry_private_interests: String, strawberry_private_preferences: String): String{

        val result = StringBuilder()

        // Only the exact string "False" skips a slot. Any other value, "True" included, adds the
        // plain number.
        if (strawberry_private_photo != "False"){

            if (strawberry_private_photo == "True_lock"){
                result.append("1-lock_") } else {
                result.append("1_")
            }
        }
        if (strawberry_private_general != "False"){

            if (strawberry_private_general == "True_lock"){
                result.append("2_lock_") } else {
                result.append("2_")
            }

        }
        if (strawberry_private_interests != "False"){
            if (strawberry_private_interests == "True_lock"){
                result.append("3_lock_") } else {
                result.append("3_")
            }

        }
        if (strawberry_private_preferences != "False"){
            if (strawberry_private_preferences == "True_lock"){
                result.append("4_lock_") } else {
                result.append("4_")
            }
        }

        return result.toString()
    }

    /**
     * Makes sendProfileScreenViewEvent fire once per fragment instance, even though getInfo, and
     * so showInfo, runs on every onStart and onResume.
     */
    private var isLogSent: Boolean = false

    /**
     * Called from getVerifyList's callback, so social_media_amount already includes the verified
     * networks found by that call.
     */
    fun sendProfileScreenViewEvent(photo_amount: Int, social_media_amount: Int){

        if (!isLogSent) {
            val params = JSONObject()
            try {
                params.put("profile_screen_type", "main")
                params.put("age", ages)
                params.put("strawberry_private_photo", strawberry_private_photo)
                params.put("strawberry_private_general", strawberry_private_general)
                params.put("strawberry_private_interests", strawberry_private_interests)
                params.put("strawberry_private_preferences", strawberry_private_preferences)
                params.put(
                    "strawberry_combo",
                    getStrawberryComboForEvent(
                        strawberry_private_photo,
                        strawberry_private_general,
                        strawberry_private_interests,
                        strawberry_private_preferences
                    )
                )
                // Counts are sent as strings, like the other fields of this event.
                params.put("photo_amount", photo_amount.toString())
                params.put("about_me_field", about_me_field)
                params.put("interests_field", interests_field)
                params.put("presents_field", presents_field)
                params.put("social_media_amount", social_media_amount.toString())
            } catch (exception: JSONException) {
                exception.printStackTrace()
                System.err.println("Invalid JSON")
            }
            Amplitude.getInstance().logEvent("Profile screen view", params)

            isLogSent = true
        }

    }

    /**
     * Sends the same profile description as the screen-view event, minus the photo and social
     * counts and presents_field. The values go in as user properties, and the event itself is
     * logged without properties.
     */
    fun sendProfileRecommendEvent(){
        val params = JSONObject()
        try {
            params.put("profile_screen_type", "main")
            params.put("age", ages)
            params.put("strawberry_private_photo", strawberry_private_photo)
            params.put("strawberry_private_general", strawberry_private_general)
            params.put("strawberry_private_interests", strawberry_private_interests)
            params.put("strawberry_private_preferences", strawberry_private_preferences)
            params.put("strawberry_combo", getStrawberryComboForEvent(strawberry_private_photo,strawberry_private_general,strawberry_private_interests,strawberry_private_preferences))
            params.put("about_me_field", about_me_field)
            params.put("interests_field", interests_field)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(params)
        Amplitude.getInstance().logEvent("Profile recommend")
    }

    /**
     * Sets screen_name as a user property and then logs the event without properties, the same
     * pattern used by the gift-tap and pop-up helpers.
     */
    fun sendKinglikeEvent(){
        val params = JSONObject()
        try {
            params.put("screen_name", "profile")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(params)
        Amplitude.getInstance().logEvent("King-like send")
    }

    fun sendGiftTapEvent(){
        val params = JSONObject()
        try {
            params.put("screen_name", "profile")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(params)
        Amplitude.getInstance().logEvent("Gift button tap")
    }


    fun sendPopupAppearEvent(){
        val params = JSONObject()
        try {
            params.put("screen_name", "profile")
            params.put("pop-up_name", "\u043a\u0443\u043f\u0438\u0442\u044c YaMax")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(params)
        Amplitude.getInstance().logEvent("Pop-up appear")
    }


    /**
     * Loads the viewed user's verified networks, lights up one icon for each token found, and
     * always reports back through onDone on success or failure, except when the response's
     * isStatus is false.
     */
    @SuppressLint("CheckResult")
     fun getVerifyList(onDone: () -> Unit) {
        // A repeated call disposes the earlier request, so two responses never both add to
        // social_media_amount at once.
        disposableVerifyList?.dispose()
        disposableVerifyList = yammyService2.value
            .getVerifyList(toUserId!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ModelSimpleResponse<Any> ->
                if (t.isStatus) {
                    // Tokens are matched as substrings of data's toString(). For example, data
                    // printing as "[VK, IG]" adds 2 to the count and loads the vk and ig icons.
                    if (t.data != null) {
                        val data = t.data.toString()

                        if (data.contains("VK")) {
                            social_media_amount++

                            Glide
                                .with(context!!)
                                .load(R.drawable.vk_new_normal)
                                .into(requireView().findViewById<ImageView>(R.id.vk))
                        }
                        if (data.contains("FB")) {
                            social_media_amount++

                            Glide
                                .with(context!!)
                                .load(R.drawable.fb_new_normal)
                                .into(requireView().findViewById<ImageView>(R.id.fb))
                        }
                        if (data.contains("TW")) {

                            social_media_amount++
                            Glide
                                .with(context!!)
                                .load(R.drawable.twitter_new_normal)
                                .into(requireView().findViewById<ImageView>(R.id.tw))
                        }
                        if (data.contains("IG")) {

                            social_media_amount++

                            Glide
                                .with(context!!)
                                .load(R.drawable.insta_new_normal)
                                .into(requireView().findViewById<ImageView>(R.id.ig))
                        }
                        if (data.contains("OK")) {
                            social_media_amount++

                            Glide
                                .with(context!!)
                                .load(R.drawable.ok_new_normal)
                                .into(requireView().findViewById<ImageView>(R.id.ok))
                        }
                        if (data.contains("GG")) {
                            social_media_amount++
                            Glide
                                .with(context!!)
                                .load(R.drawable.google_new_normal)
                                .into(requireView().findViewById<ImageView>(R.id.gg))
                        }
                    }
                        // Runs for any response with isStatus true, even when data is null. When
                        // isStatus is false, onDone is not called, so no screen-view event is
                        // sent.
                        onDone()

                }
            }) { e ->
                Log.d(this.javaClass.name, "Can't getVerifyList" + e.message)
                // A failed request still lets the caller send its event, using whatever count the
                // field already holds.
                onDone()
            }
    }

    /**
     * Reloads on every resume, so returning from the chat, gift or complaint screens shows fresh
     * data.
     */
    override fun onResume() {
        super.onResume()
        Log.v(LOG_TAG, " : onResume() ")

        if (loginService.value.isLoggedIn()) {
            getInfo()
        }
    }




    /**
     * The short-profile call only records isJannet. The zipped call fills the page from the viewed
     * profile and my own (showInfo), then hides the progress indicator.
     */
    @SuppressLint("CheckResult")
    private fun getInfo() {


        // This short request runs alongside the zipped one below, and each hides the progress
        // indicator when it finishes, so the first to finish hides it.
        yammyService.value
            .getPublicProfileInfoShort(toUserId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { publicProfileShortModelResponse ->
                showProgress(false)
                isJannet = publicProfileShortModelResponse.data!!.isJannet
            }) { e -> Log.d(this.javaClass.name, "Can't getPublicProfileInfoShort" + e.message)
                showProgress(false)
            }

        val singlePublic = yammyService.value
            .getPublicProfileInfoObservable(toUserId!!, 1)
        val singlePrivate = yammyService.value
            .getPublicProfileInfoObservable(0L, 0)



        // zipWith emits one pair only after both requests succeed. If either fails, the single
        // error handler runs and showInfo is skipped.
        val singleZipped = singlePublic.zipWith(singlePrivate)

        // Only the most recent profile subscription is kept here, and onDestroy disposes it.
        // updateInfo holds its own. The short-profile subscription above is not held.
        disposableUserProfile?.dispose()
        disposableUserProfile = singleZipped
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (publicResponse, myResponse) ->
                showInfo(convertStringToProfile(publicResponse.data!!), convertStringToProfile(myResponse.data!!))
                showProgress(false) }) { t -> Log.d(this.javaClass.name, "Can't getPublicProfileInfoObservable" + t.message)
                showProgress(false)
            }


    }



    /**
     * Builds a full-window dialog. The first button only dismisses it, and the second dismisses it
     * and then runs the named action. Only "block" and "unblock" are acted on; any other action
     * string just closes the dialog.
     */
    private fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String) {
        val fontNormal = App.fontNormal
        val popup = PopupDialogBase(context, "dialog_with_action")
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE)
        popup.setCancelable(true)
        popup.setContentView(R.layout.dialog_with_action)
        popup.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The transparent background and light dim let the dialog layout supply its own visible
        // area.
        popup.window?.setDimAmount(0.2f)
        popup.window?.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)
        val title = popup.findViewById<TextView>(com.facebook.R.id.title)
        title.setTypeface(fontNormal)
        title.text = dialogTitle
        val firstButtonText = popup.findViewById<TextView>(R.id.firstButtonText)
        firstButtonText.typeface = fontNormal
        firstButtonText.text = firstBtn
        val secondButtonText = popup.findViewById<TextView>(R.id.secondButtonText)
        secondButtonText.typeface = fontNormal
        secondButtonText.text = secondBtn
        firstButtonText.setOnClickListener { popup.dismiss() }
        secondButtonText.setOnClickListener {
            popup.dismiss()
            // The dialog is dismissed before the request starts, so the page behind it updates
            // when getInfo's response arrives.
            when (action) {
                "block" -> blockUser()
                "unblock" -> unBlockUser()
            }
        }
        popup.show()
    }

    /**
     * On success, the whole page is reloaded through getInfo, so showState redraws the unblock and
     * share buttons from the server's answer. Errors are only logged.
     */
    @SuppressLint("CheckResult")
    private fun blockUser() {

        yammyService.value
            .blockUserObservable(toUserId!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { modelSimpleResponseMessage ->
                getInfo()
            }) { t -> Log.d(this.javaClass.name, "Can't blockUserObservable" + t.message) }
    }

    /**
     * Same flow as blockUser: a successful unblock reloads the page, and a failure leaves the page
     * as it was.
     */
    @SuppressLint("CheckResult")
    private fun unBlockUser() {

        yammyService.value
            .unBlockUserObservable(toUserId!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { modelSimpleResponseMessage ->
                getInfo()
            }) { t -> Log.d(this.javaClass.name, "Can't unBlockUserObservable" + t.message) }
    }

    /**
     * On success, the button pair is swapped locally and a toast is shown, with no page reload. On
     * error, nothing changes on screen.
     */
    @SuppressLint("CheckResult")
    private fun addUserToContactList(userId: Long) {

        yammyService.value
            .addToContactListObservable(userId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { modelSimpleResponseMessage: ModelSimpleResponse<Boolean> ->
                layoutContactPublic2.visibility = View.VISIBLE
                layoutContactPublic.visibility = View.GONE
                Toast.makeText(context!!.applicationContext, getString(R.string.user_has_added_at_contacts), Toast.LENGTH_SHORT).show()
            }) { t -> Log.d(this.javaClass.name, "Can't addToContactListObservable" + t.message) }
    }

    @SuppressLint("CheckResult")
    private fun removeUserFromContactList(userId: Long) {

        // Mirror of addUserToContactList: success swaps back to the add button and shows a toast.
        // The first argument is passed exactly as written.
        yammyService.value
            .removeFromContactListObservable(0L, userId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ModelSimpleResponse<Boolean>> {
                @Throws(Exception::class)
                override fun accept(t: ModelSimpleResponse<Boolean>) {
                    layoutContactPublic2.visibility = View.GONE
                    layoutContactPublic.visibility = View.VISIBLE
                    Toast.makeText(context!!.applicationContext, getString(R.string.user_has_deleted_from_contacts), Toast.LENGTH_SHORT).show()
                }
            }) { t -> Log.d(this.javaClass.name, "Can't removeFromContactListObservable" + t.message) }
    }

    /**
     * The verify-list callback calls requireView, so its subscription is disposed together with
     * the view.
     */
    override fun onDestroyView() {
        disposableVerifyList?.dispose()
        super.onDestroyView()
    }

    /**
     * CameraNewFragmen.photoUri is shared static state, so it is cleared here along with disposing
     * the profile requests.
     */
    override fun onDestroy() {
        super.onDestroy()
        isUserPublicFragment = false
        CameraNewFragmen.photoUri = null
        // Disposing stops a late profile response from reaching showInfo or showState after the
        // fragment is gone.
        disposableUserProfile?.dispose()
        disposableState?.dispose()
    }

    /**
     * Sends the same two requests as getInfo but only redraws state. The destructuring takes only
     * the first element of the pair, the viewed profile, although the zip still waits for both.
     */
    private fun updateInfo() {

        val singleFull = yammyService.value
            .getPublicProfileInfoObservable(toUserId!!, 1)
        val singleShort = yammyService.value
            .getPublicProfileInfoObservable(0L, 0)

        val singleZipped = singleFull
            .zipWith(singleShort)
        disposableState?.dispose()
        disposableState = singleZipped
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { (profileCurrent) -> showState(convertStringToProfile(profileCurrent.data!!)) }) { t -> Log.d(this.javaClass.name, "Can't getPublicProfileInfoObservable" + t.message) }
    }

    /** Draws the action buttons and strawberry slots of the viewed profile (updateInfo, showInfo). */
    private fun showState(currentUserProfile: PublicProfile) {

                // Apart from the unblock button, these checks only ever move the views toward
                // one state, and order matters. A blocked profile gets the unblock button and
                // loses share, but the
                // isSharingAllowed check below can make share visible again. isBlocked and
                // isSharingAllowed are force-unwrapped, so a null value throws inside the success
                // callback.
                if (currentUserProfile.isBlocked!!) {
                    layoutUnblock.visibility = View.VISIBLE
                    layoutShare.visibility = View.GONE
                } else {
                    layoutUnblock.visibility = View.GONE
                }

                if (currentUserProfile.isSharingAllowed!!) {
                    layoutShare.visibility = View.VISIBLE
                }

                if (currentUserProfile.isSuperLikedByMe)  {
                    layoutKingPublic2.visibility = View.VISIBLE
                    layoutKingPublic.visibility = View.GONE
                }

                if (currentUserProfile.isMyContact)  {
                    layoutContactPublic2.visibility = View.VISIBLE
                    layoutContactPublic.visibility = View.GONE
                }

                // Each of the four slots has three looks: closed icon and white border when its
                // hidden flag is exactly true, open icon and white border when the flag is false
                // or null, and disabled icon and transparent border when the slot does not exist.
                if(currentUserProfile.hasPrivateProfile) {
                    if (currentUserProfile.isPrivateProfileHidden == true) {
                        requireView().findViewById<ImageView>(R.id.firstStrawberry)
                            .setImageResource(R.drawable.strawberry_close_icon)
                        requireView().findViewById<LinearLayout>(R.id.firstLayout)
                            .setBackgroundResource(R.drawable.border_white)
                    } else {
                        requireView().findViewById<ImageView>(R.id.firstStrawberry)
                            .setImageResource(R.drawable.strawberry_open_icon)
                        requireView().findViewById<LinearLayout>(R.id.firstLayout)
                            .setBackgroundResource(R.drawable.border_white)
                    }
                }
                else {
                    requireView().findViewById<LinearLayout>(R.id.firstLayout)
                        .setBackgroundResource(R.drawable.border_transparent2)
                    requireView().findViewById<ImageView>(R.id.firstStrawberry)
                        .setImageResource(R.drawable.strawberry_disable_icon)
                }

                // Second slot: general info, same three-way rule as the first.
                if(currentUserProfile.hasPrivateProfileGeneralInfo) {
                if (currentUserProfile.isPrivateProfileGeneralInfoHidden == true) {
                    requireView().findViewById<ImageView>(R.id.secondStrawberry)
                        .setImageResource(R.drawable.strawberry_close_icon)
                    requireView().findViewById<LinearLayout>(R.id.secondLayout)
                        .setBackgroundResource(R.drawable.border_white)
                } else {
                    requireView().findViewById<ImageView>(R.id.secondStrawberry)
                        .setImageResource(R.drawable.strawberry_open_icon)
                    requireView().findViewById<LinearLayout>(R.id.secondLayout)
                        .setBackgroundResource(R.drawable.border_white)
                }
            }
                else {
                requireView().findViewById<LinearLayout>(R.id.secondLayout)
                    .setBackgroundResource(R.drawable.border_transparent2)
                requireView().findViewById<ImageView>(R.id.secondStrawberry)
                    .setImageResource(R.drawable.strawberry_disable_icon)
            }

                // Third slot: private interests, same rule.
                if(currentUserProfile.hasPrivateProfilePrivateInteresets) {
                if (currentUserProfile.isPrivateProfilePrivateInteresetsHidden == true) {
                    requireView().findViewById<ImageView>(R.id.thirdStrawberry)
                        .setImageResource(R.drawable.strawberry_close_icon)
                    requireView().findViewById<LinearLayout>(R.id.thirdLayout)
                        .setBackgroundResource(R.drawable.border_white)
                } else {
                    requireView().findViewById<ImageView>(R.id.thirdStrawberry)
                        .setImageResource(R.drawable.strawberry_open_icon)
                    requireView().findViewById<LinearLayout>(R.id.thirdLayout)
                        .setBackgroundResource(R.drawable.border_white)
                }
                    }
                else {
                    requireView().findViewById<LinearLayout>(R.id.thirdLayout)
                        .setBackgroundResource(R.drawable.border_transparent2)
                    requireView().findViewById<ImageView>(R.id.thirdStrawberry)
                        .setImageResource(R.drawable.strawberry_disable_icon)
                }

                // Fourth slot: private preferences, same rule.
                if(currentUserProfile.hasPrivateProfilePrivatePreferences) {
                if (currentUserProfile.isPrivateProfilePrivatePreferencesHidden == true) {
                    requireView().findViewById<ImageView>(R.id.fourthStrawberry)
                        .setImageResource(R.drawable.strawberry_close_icon)
                    requireView().findViewById<LinearLayout>(R.id.fourthLayout)
                        .setBackgroundResource(R.drawable.border_white)
                } else {
                    requireView().findViewById<ImageView>(R.id.fourthStrawberry)
                        .setImageResource(R.drawable.strawberry_open_icon)
                    requireView().findViewById<LinearLayout>(R.id.fourthLayout)
                        .setBackgroundResource(R.drawable.border_white)
                }
                    }
                    else {
                        requireView().findViewById<LinearLayout>(R.id.fourthLayout)
                            .setBackgroundResource(R.drawable.border_transparent2)
                        requireView().findViewById<ImageView>(R.id.fourthStrawberry)
                            .setImageResource(R.drawable.strawberry_disable_icon)
                    }
    }

    /**
     * Fills the page from the viewed profile and keeps what the chat button and the events read;
     * me is my own profile. "Profile screen view" is sent once the verified networks are counted.
     */
    private fun showInfo(profile: PublicProfile, me: PublicProfile) {
        myUserId = me.userId
        // A missing first name shows the no-content text. Any present name goes through
        // getTranlited.
        name = profile.firstName?.getTranlited() ?: getString(R.string.no_content)
        userPhotoUrl = profile.getPhotoUrl()
        userSexId = profile.sexId
        // overrideIsPassive lets the caller force the passive flag regardless of what the server
        // reports.
        userIsPassive = if (overrideIsPassive) isPassive else profile.isPassive
        isMyContact = profile.isMyContact
        // birthDate is in seconds, hence the times 1000 for java.util.Date. Years.yearsBetween
        // counts only whole years, so someone one day short of a birthday still gets the lower
        // age.
        ages = profile.birthDate?.let { Years.yearsBetween(LocalDate(Date(it * 1000L)), LocalDate()).years.toString() }
        // For example, name "Anna" and ages "27" give "Anna, 27". Without a birth date the line
        // shows the name alone.
        userNameAgePublic.text = if (ages != null) "$name, $ages" else name
        userLocationPublic.text = profile.city ?: getString(R.string.no_content)
        requireView().findViewById<TextView>(R.id.tvAboutMe).text = profile.infoAbout ?: getString(R.string.no_content)
        // The count label shows the full photo list size that the pager receives.
        requireView().findViewById<TextView>(R.id.photosCountPublic).text = profile.photos.size.toString()
        photosAdapter.setList(profile.photos)
        giftsAdapter.setList(profile.gifts ?: emptyList())
        interestsAdapter.setList(profile.interests ?: emptyList())
        // An empty string counts as missing, the same as null, for the event fields.
        about_me_field = if (profile.infoAbout.isNullOrEmpty()) "False" else "True"
        interests_field = if (profile.interests.isNullOrEmpty()) "False" else "True"
        presents_field = if (profile.gifts.isNullOrEmpty()) "False" else "True"
        // Slots that don't exist leave their field untouched, so the field keeps its initial
        // "False" or a value from an earlier load.
        if (profile.hasPrivateProfile) strawberry_private_photo = if (profile.isPrivateProfileHidden) "True_lock" else "True"
        if (profile.hasPrivateProfileGeneralInfo) strawberry_private_general = if (profile.isPrivateProfileGeneralInfoHidden) "True_lock" else "True"
        if (profile.hasPrivateProfilePrivateInteresets) strawberry_private_interests = if (profile.isPrivateProfilePrivateInteresetsHidden) "True_lock" else "True"
        if (profile.hasPrivateProfilePrivatePreferences) strawberry_private_preferences = if (profile.isPrivateProfilePrivatePreferencesHidden) "True_lock" else "True"
        // Runs after the fields above are set, so the button and strawberry states match the same
        // response.
        showState(profile)
        // The screen-view event waits for the verify list, so its social count reflects this
        // profile's networks.
        getVerifyList { sendProfileScreenViewEvent(profile.photos.size, social_media_amount) }
    }



    /**
     * Opens the chat room with both ids, tagged "profile". The chat button checks both ids for
     * null before calling, which is what the force-unwraps rely on.
     */
    private fun getVerifiedStatus() {
        addFragment(ChatRoomFragment.newInstance(toUserId!!, myUserId!!, "profile"))
    }

    companion object {
        var LOG_TAG = "NewUserPublicFragment"
        private var isUserPublicFragment: Boolean = false

        var isLikedFromPublic = false

        private var urlExamplePhoto: String? = null

        /**
         * Bundle keys shared by newInstance and onStart. Both sides must use the same strings.
         */
        private var ARG_TO_USER_ID = "u_id"
        private var ARG_overrideIsPassive = "ARG_overrideIsPassive"
        private var ARG_isPassive = "ARG_isPassive"

        /**
         * Both flags default to false, which makes showInfo use the profile's own passive flag.
         */
        fun newInstance(toUserId: Long, overrideIsPassive: Boolean = false, isPassive: Boolean = false): NewUserPublicFragment {
            val args = Bundle()
            args.putLong(ARG_TO_USER_ID, toUserId)
            args.putBoolean(ARG_overrideIsPassive, overrideIsPassive)
            args.putBoolean(ARG_isPassive, isPassive)
            val fragment = NewUserPublicFragment()
            fragment.arguments = args
            return fragment
        }
    }


}

/**
 * Extension on the companion, letting other code set isLikedFromPublic as
 * NewUserPublicFragment.setLikedFromPublic(value).
 */
fun NewUserPublicFragment.Companion.setLikedFromPublic(value: Boolean) { isLikedFromPublic = value }
