/*
 * Shows another user's private profile: a swipeable photo pager, four private sections (photos,
 * general info, interests, preferences) each gated by a numeric state from the server, and buttons
 * for king likes, contacts, chat, gifts, unblocking and sharing. onCreateView binds the lateinit
 * views, onViewCreated wires the shared photo adapter and click listeners, and onStart reads the
 * arguments and applies fonts. onResume, when logged in, loads the viewer's own profile (for
 * myUserId) and the target's profile. onVisible refreshes through updateInfo. Both profile loads
 * zip the private and public responses into one Pair handled on the main thread, and the
 * strawberry and text fields hold values that the analytics methods report to Amplitude.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.kingfisher.easyviewindicator.RecyclerViewIndicator
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.UserProfileImagesAdapter
import com.velrato.yammypremium.adapters.my_public_profile.InterestNewSimpleAdapter
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.DismissDialogListener
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.activity_line.Pageable
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.setupHeartAnimation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.user_private_profile.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements Pageable so a pager can call onVisible, which refreshes the profile each time the
 * page is shown to a logged-in user.
 */
class NewUserPrivateFragment : BaseFragment(), Pageable {


    lateinit var interestsAdapter: InterestNewSimpleAdapter
    /**
     * A single adapter backs both rvPhotos and rvPhotos_blur. setList switches it between blurred
     * and plain photos, so whichever list is visible shows the current mode.
     */
    lateinit var photosAdapter: UserProfileImagesAdapter

    /**
     * Read from the arguments in onStart, so it is null before then. getInfo, updateInfo,
     * blockUser, unBlockUser and the gift, photo and chat actions all unwrap it with !!, so they
     * depend on onStart having run first.
     */
    var toUserId: Long? = null
    /**
     * Set only when getMyInfo succeeds. The chat and complaint listeners return early while it is
     * still null.
     */
    private var myUserId: Long? = null
    /**
     * Overwritten with the viewer's sexId from the profile that getMyInfo loads.
     */
    var genderId: Int? = 0
    /**
     * Guards sendEvent so that "Profile screen view" is logged at most once per fragment instance,
     * however often the profile reloads.
     */
    private var isLogSent: Boolean = false
    var name: String? = null
    var userPhotoUrl: String? = null
    var userSexId: Int? = null
    var userIsPassive: Boolean? = false
    var reqType = ""
    var isMyContact: Boolean? = false
    /**
     * Both flags come from the arguments in onStart. getBoolean returns false when the
     * one-argument newInstance did not store them.
     */
    var isPassive: Boolean = false
    var overrideIsPassive: Boolean = false
    var lastItem: Int = 0
    /**
     * Each strawberry flag is "False", "True_lock" or another value. getStrawberryComboForEvent
     * turns these three cases into no token, a lock token or a plain token.
     */
    internal var strawberry_private_photo = "False"
    internal var strawberry_private_general = "False"
    internal var strawberry_private_interests = "False"
    internal var strawberry_private_preferences = "False"
    /**
     * Free-text values copied into the analytics events. They start empty, so an event sent before
     * they are filled reports empty strings.
     */
    internal var about_me_field = ""
    internal var interests_field = ""
    internal var ageStr = ""
    private var presents_field = ""
    /**
     * Disposed in onDestroy. getInfo and updateInfo both assign disposableUserProfile, so it holds
     * only the most recent of their subscriptions.
     */
    private var disposableMyProfile: Disposable? = null
    private var disposableUserProfile: Disposable? = null
    /**
     * Time of the last chat tap, from SystemClock.elapsedRealtime, used to debounce
     * chatClickListener.
     */
    internal var mLastClickTime: Long = 0L
    /**
     * These views are bound in onCreateView and used by loadFontsForTextViews, onVisible,
     * onViewCreated and updateInfo, so none of those may run before the view is inflated.
     */
    lateinit var userNameAgePublic : TextView
    lateinit var userLocationPublic : TextView
     lateinit var layoutContactPrivate : LinearLayout
     lateinit var layoutContactPrivate2 : FrameLayout
     lateinit var layoutKingPrivate : LinearLayout
     lateinit var layoutKingPrivate2 : FrameLayout
    private lateinit var layoutShare : LinearLayout
     lateinit var layoutUnblock : LinearLayout
    /**
     * The private part of the zipped response, stored by updateInfo. Its levelState1 to
     * levelState4 values choose how each section is gated.
     */
    var userProfile: PrivateProfile? = null
    // The photo list's listeners added by the last GetInfoConsumer, removed before it adds the
    // next pair
    internal var photoScrollListener: RecyclerView.OnScrollListener? = null
    internal var photoTouchListener: RecyclerView.OnItemTouchListener? = null

    /**
     * Runs when the king button is already in its set state, and only shows a toast. If the
     * fragment is detached, context is null and the tap does nothing.
     */
    private val kingSetClickListener = View.OnClickListener {

        context?.let { context ->
            context.applicationContext?.let { cntxt ->
                Toast.makeText(
                    cntxt,
                    getString(R.string.king_like_set_already),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }


    }

    /**
     * Debounces taps to one per second. mLastClickTime is updated on every tap, including ignored
     * ones. Example: taps at 5000, 5600 and 6300 ms since boot. The first passes, because 5000 - 0
     * > 1000. The second is ignored (600 ms). The third is also ignored, because it is compared
     * with 5600 and gives 700 ms.
     */
    private val chatClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Both ids must be known before getVerifiedStatus runs, because its success handler
            // unwraps them with !!.
            if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                if (toUserId == null || myUserId == null) return
                getVerifiedStatus()
            }
            mLastClickTime = SystemClock.elapsedRealtime()

        }
    }

    /**
     * Opens the gift screen for this user with the "GIFT_FOR_PROFILE" source and two zero
     * arguments. updateInfo swaps this listener for NoOpClickListener while the photos are gated.
     */
    private val giftClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {

            replaceFragment(
                NewGiftsFragment.newInstance(toUserId!!, "GIFT_FOR_PROFILE", 0, 0),
                true
            )
        }
    }

    /**
     * Argument keys and static flags. isUserPrivateFragment lives in the companion, so it is
     * shared by every instance, and onDestroy clears it.
     */
    companion object {
        private const val BLUR_ARG = "blur"
        private var ARG_TO_USER_ID: String = "u_id"
        private var ARG_overrideIsPassive: String = "ARG_overrideIsPassive"
        private var ARG_isPassive: String = "ARG_isPassive"
        private var urlExamplePhoto: String? = null
        val LOG_TAG : String = "NewUserPrivateFragment"
        private var isUserPrivateFragment: Boolean = false
        var isLikedFromPrivate: Boolean= false

        /**
         * Stores only the user id, so onStart reads both passive flags as false.
         */
        fun newInstance(toUserId: Long): NewUserPrivateFragment {

            val args = Bundle()
            args.putLong(ARG_TO_USER_ID, toUserId)

            val fragment = NewUserPrivateFragment()
            fragment.arguments = args
            return fragment

        }
        /**
         * Stores the user id, the "toolbar" flag and the two passive flags as Bundle arguments,
         * which survive fragment re-creation.
         */
        fun newInstance(
            toUserId: Long,
            toolbar: Boolean,
            overrideIsPassive: Boolean = false,
            isPassive: Boolean = false
        ): NewUserPrivateFragment {

            val args = Bundle()
            args.putLong(ARG_TO_USER_ID, toUserId)
            args.putBoolean("toolbar", toolbar)
            args.putBoolean(ARG_overrideIsPassive, overrideIsPassive)
            args.putBoolean(ARG_isPassive, isPassive)

            val fragment = NewUserPrivateFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Server state codes compared with levelState1 to levelState4. 0 prompts the user with the
     * see_data text, 1 prompts with the get-YaMax text, and 2 shows the content.
     */
    var PrivateProfileStates_ForbiddenRequestRequired = 0
     val PrivateProfileStates_ForbiddenYaMaxRequired = 1
     val PrivateProfileStates_Available = 2



    /**
     * Refreshes only for a logged-in user. If the public profile screen recorded a like, the king
     * button switches to its set variant here even before the refreshed data arrives.
     */
    override fun onVisible() {
        if (loginService.value.isLoggedIn) {
            updateInfo()
            if (NewUserPublicFragment.isLikedFromPublic){
                layoutKingPrivate2.visibility = View.VISIBLE
                layoutKingPrivate.visibility = View.GONE

            }
        }

    }
    /**
     * Looks up the label views in the inflated view and makes each one bold. It is called from
     * onStart, after onCreateView, so view!! and the lateinit text views are available.
     */
    private fun loadFontsForTextViews() {

        val textGeneralData: TextView = view!!.findViewById(R.id.textGeneralData)
        val textPrivateInterests: TextView = view!!.findViewById(R.id.textPrivateInterests)
        val textPrivatePrefer: TextView = view!!.findViewById(R.id.textPrivatePrefer)

        val textViews = arrayOf(textGeneralData, textPrivateInterests, textPrivatePrefer,userNameAgePublic)
        val photosCountPublic: TextView = view!!.findViewById(R.id.photosCountPublic)
        val textShare: TextView = view!!.findViewById(R.id.textShare)
        val textComplaint: TextView = view!!.findViewById(R.id.textComplaint)
        val textSendComplaint: TextView = view!!.findViewById(R.id.textComplaint)
        val textShowGeneralInfoData: TextView = view!!.findViewById(R.id.textShowGeneralInfoData)
        val textInteresesData: TextView = view!!.findViewById(R.id.textInteresesData)
        val textPrivatePreferencesData: TextView =
            view!!.findViewById(R.id.textPrivatePreferencesData)
        val textUnblock: TextView = view!!.findViewById(R.id.textUnblock)
        val textPrivatePreferences: TextView = view!!.findViewById(R.id.textPrivatePreferences)
        val textView = arrayOf(
            photosCountPublic,
            textShare,
            textComplaint,
            textSendComplaint,
            textShowGeneralInfoData,
            textInteresesData,
            textPrivatePreferencesData,
            textUnblock,
            textPrivatePreferences,
            userLocationPublic
        )


        // Both arrays go through the same bold helper. They are kept separate only as groups of
        // lookups.
        for (textView in textViews) {
            changeFontInTextViewBold(textView)
        }

        for (textView in textView) {
            changeFontInTextViewBold(textView)
        }
    }
    /**
     * Arguments are read here, not in onCreate, and onStart always precedes onResume. That makes
     * toUserId set before onResume calls getInfo.
     */
    override fun onStart() {
        super.onStart()
        showTabs(true)
        toUserId = arguments!!.getLong(ARG_TO_USER_ID)
        overrideIsPassive = arguments?.getBoolean(ARG_overrideIsPassive) ?: false
        isPassive = arguments?.getBoolean(ARG_isPassive) ?: false
        loadFontsForTextViews()
    }

    /**
     * Binds the views kept as lateinit fields. The other views are reached through synthetic
     * properties or findViewById on the fragment view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.user_private_profile, container, false)
        layoutShare = v.findViewById(R.id.layoutShare)
        layoutUnblock = v.findViewById(R.id.layoutUnblock)
        layoutKingPrivate = v.findViewById(R.id.layoutKingPrivate)
        layoutKingPrivate2 = v.findViewById(R.id.layoutKingPrivate2)
        // Starts the heart animation on the image inside the set-king layout, which stays hidden
        // until a king like is known.
        setupHeartAnimation(v.findViewById(R.id.imageKingPrivate2Anim))
        layoutContactPrivate = v.findViewById(R.id.layoutContactPrivate)
        layoutContactPrivate2 = v.findViewById(R.id.layoutContactPrivate2)
        userNameAgePublic = v.findViewById(R.id.userNameAgePublic)
        userLocationPublic = v.findViewById(R.id.userLocationPublic)



        return v
    }


    /**
     * Runs after onCreateView, so the synthetic view properties resolve against the inflated
     * layout. The listeners set here are the defaults that updateInfo later replaces or restores
     * according to levelState1.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping a photo opens the full-screen viewer at that adapter position for this user. It
        // unwraps toUserId, which is set by onStart.
        photosAdapter = UserProfileImagesAdapter(
            apiChanger
        ) { position ->
            replaceFragment(
                FullScreenUserImagesFragment.newInstance(position, true,
                    toUserId!!))
        }

        // Each horizontal list gets its own PagerSnapHelper, so a swipe settles on exactly one
        // photo. A RecyclerView accepts only one snap helper.
        rvPhotos_blur.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvPhotos_blur.adapter = photosAdapter
        rvPhotos_blur.run {
            PagerSnapHelper().attachToRecyclerView(this)
        }

        rvPhotos.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvPhotos.adapter = photosAdapter
        rvPhotos.run {
            PagerSnapHelper().attachToRecyclerView(this)
        }

        // The king and contact buttons get listener objects that receive this fragment. The set
        // variants get the toast listener or the ContactPrivate2 listener.
        layoutKingPrivate.setOnClickListener(KingPrivateClickListener(this))

        layoutKingPrivate2.setOnClickListener(kingSetClickListener)

        layoutChatPrivate?.setOnClickListener(chatClickListener)
        layoutGiftPrivate?.setOnClickListener(giftClickListener)
        // Opens the confirmation dialog with action "unblock". Its second button dismisses the
        // dialog and then calls unBlockUser.
        layoutUnblock.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDialogAction(
                    context!!.getString(R.string.text_unblock2),
                    context!!.getString(R.string.cancel_action2),
                    context!!.getString(R.string.unblock),
                    "unblock"
                )
            }
        })
        // Opens the chat with both ids unwrapped. Taps before getMyInfo has set myUserId are
        // ignored.
        textComplaint?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (toUserId == null || myUserId == null) return
                replaceFragment(
                    ChatRoomFragment.newInstance(
                        toUserId!!,
                        myUserId!!,
                        "profile"
                    )
                )
            }
        })


        layoutContactPrivate.setOnClickListener(ContactPrivateClickListener(this))
        layoutContactPrivate2.setOnClickListener(ContactPrivate2ClickListener(this))
        // Shares a plain-text profile link built from toUserId through the system chooser, then
        // logs the recommend event. The event is logged even if the user cancels the chooser.
        layoutShare.setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_SEND)
            val shareBody = "https://profiles.example/web/profile/$toUserId"
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            val intent = Intent.createChooser(sendIntent, getString(R.string.share_to_friend))
            startActivity(intent)
            sendProfileRecommendEvent()
        }
    }

    /**
     * Sends the screen and banner names as user properties, then logs "Banner appear" with no
     * event properties of its own. Positions outside 0 to 5 give an empty banner name.
     */
    fun sendBannerAppearEvent(position : Int){
        val event = JSONObject()
        try {
            event.put("screen_name", "profile")
            event.put("banner_name", getBannerName(position))
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        // The properties are attached to the user, not to this event, so they stay on later events
        // as well.
        Amplitude.getInstance().setUserProperties(event)
        Amplitude.getInstance().logEvent("Banner appear")
    }

    /**
     * Logs a swipe in the private photo list, with the properties attached to this event only.
     */
    fun sendPhotoSwipeEvent(){
        val event = JSONObject()
        try {
            event.put("screen_name", "profile")
            event.put("photo_type", "private")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Profile photo swipe", event)
    }

    /**
     * Maps a banner position from 0 to 5 to its localized title. Any other position, including
     * negative ones, yields an empty string.
     */
    fun getBannerName(position: Int): String {
        return when(position){
            0 -> getString(R.string.yammy_max)
            1 -> getString(R.string.yamax_new_yastar_message)
            2-> getString(R.string.yamax_second)
            3-> getString(R.string.yamax_third)
            4-> getString(R.string.yamax_fourth)
            5-> getString(R.string.yamax_fifth)
            else -> ""
        }
    }

    /**
     * Loads the viewer's own public profile. It parses the data string with convertStringToProfile
     * and keeps only userId and sexId. A failure is only logged, which leaves myUserId null and
     * keeps the chat actions inert.
     */
    private fun getMyInfo() {
        disposableMyProfile = yammyService.value.getPublicProfileInfoObservable(0L,0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    val dataUserProfileJson = it?.data!!
                    val profile = convertStringToProfile(dataUserProfileJson)
                    myUserId = profile.userId
                    genderId = profile.sexId
                }, {
                    Log.d(this::class.java.name, "Can't getPublicProfileInfoObservable" + it?.message)
                }
            )
    }

    /**
     * Builds a non-cancelable two-button dialog. The first button dismisses it, and the second
     * passes both the fragment and the dialog to UnblockConfirmClickListener.
     */
    private fun unBlock() {
        val fontNormal: Typeface = App.fontNormal

        val dialog = PopupDialogBase(context, "dialog_with_two_buttons")
        dialog.setContentView(R.layout.dialog_with_two_buttons)
        dialog.setCancelable(false)
        val title = dialog.findViewById(com.facebook.R.id.title) as TextView
        title.text = getString(R.string.text_unblock2)
        title.typeface = fontNormal

        val action = dialog.findViewById(R.id.action) as TextView
        action.text = getString(R.string.cancel_action2)
        action.typeface = fontNormal

        val action2 = dialog.findViewById(R.id.action2) as TextView
        action2.text = getString(R.string.yes)
        action2.typeface = fontNormal

        action.setOnClickListener(DismissDialogListener(dialog))
        action2.setOnClickListener(UnblockConfirmClickListener(this, dialog))

        dialog.show()
    }
    /**
     * Adds the YaMax purchase screen on top of this one, with the add flag set to true.
     */
    fun buyYaMaxPopup() {
        addFragment(GetYamaxFragment(), true)
    }
    /**
     * Java-style accessors over the analytics fields. Values written through these setters are
     * what sendEvent and sendProfileRecommendEvent later report. presents_field is the exception,
     * since neither event includes it.
     */
    fun getStrawberry_private_photo(): String {
        return strawberry_private_photo
    }
    fun setStrawberry_private_photo(strawberry_private_photo: String) {
        this.strawberry_private_photo = strawberry_private_photo
    }
    fun getStrawberry_private_general(): String {
        return strawberry_private_general
    }
    fun setStrawberry_private_general(strawberry_private_general: String) {
        this.strawberry_private_general = strawberry_private_general
    }
    fun getStrawberry_private_interests(): String {
        return strawberry_private_interests
    }
    fun setStrawberry_private_interests(strawberry_private_interests: String) {
        this.strawberry_private_interests = strawberry_private_interests
    }
    fun getStrawberry_private_preferences(): String {
        return strawberry_private_preferences
    }
    fun setStrawberry_private_preferences(strawberry_private_preferences: String) {
        this.strawberry_private_preferences = strawberry_private_preferences
    }
    fun getAbout_me_field(): String {
        return about_me_field
    }
    fun setAbout_me_field(about_me_field: String) {
        this.about_me_field = about_me_field
    }
    fun getInterests_field(): String {
        return interests_field
    }
    fun setInterests_field(interests_field: String) {
        this.interests_field = interests_field
    }
    fun getPresents_field(): String {
        return presents_field
    }
    fun setPresents_field(presents_field: String) {
        this.presents_field = presents_field
    }
    fun getAgeStr(): String {
        return ageStr
    }
    fun setAgeStr(age_str: String) {
        this.ageStr = age_str
    }

    /**
     * Requests the private and public profiles in parallel. zipWith emits one Pair only after both
     * have emitted, and hands it to GetInfoConsumer on the main thread. If either request fails,
     * the error handler logs the failure and hides the progress indicator.
     */
    internal fun getInfo() {
        val profileObservable = yammyService.value.getPrivateProfileInfoObservable(toUserId!!)

        val publicInfo = yammyService.value.getPublicProfileInfoObservable(toUserId!!, 1)
        val zipper = profileObservable.zipWith(
            publicInfo, { privateResponse, publicResponse -> Pair(privateResponse, publicResponse) }
        )
        disposableUserProfile = zipper
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GetInfoConsumer(this), Consumer {

                Log.d(this::class.java.name, "Can't getPrivateProfileInfoObservable" + it?.message)
                showProgress(false)

            })
    }
    /**
     * Builds a compact code from the four strawberry flags in a fixed order: photo, general,
     * interests, preferences. A "False" flag adds nothing, "True_lock" adds the lock token, and
     * any other value adds the plain token. Example: "True", "False", "True_lock", "True" gives
     * "1_3_lock_4_". A locked photo gives "1-lock_" instead. All four "False" give an empty
     * string.
     */
    fun getStrawberryComboForEvent(
        strawberry_private_photo: String,
        strawberry_private_general: String,
        strawberry_private_interests: String,
        strawberry_private_preferences: String
    ): String {

        val event = StringBuilder()

        if (strawberry_private_photo != "False") {
            if (strawberry_private_photo == "True_lock") {
                event.append("1-lock_")
            } else {
                event.append("1_")
            }
        }

        if (strawberry_private_general != "False") {
            if (strawberry_private_general == "True_lock") {
                event.append("2_lock_")
            } else {
                event.append("2_")
            }
        }

        if (strawberry_private_interests != "False") {
            if (strawberry_private_interests == "True_lock") {
                event.append("3_lock_")
            } else {
                event.append("3_")
            }
        }

        if (strawberry_private_preferences != "False") {
            if (strawberry_private_preferences == "True_lock") {
                event.append("4_lock_")
            } else {
                event.append("4_")
            }
        }

        return event.toString()


    }
    /**
     * Reports the profile view once, with the current age, strawberry flags, combo code, photo
     * count as text, and about-me and interests fields. Calling it before those fields are filled
     * sends their defaults, and the once-only flag blocks any later call.
     */
    fun sendEvent(photo_amount: Int) {
        if (!isLogSent) {
            val event = JSONObject()
            try {
                event.put("profile_screen_type", "private")
                event.put("age", ageStr)
                event.put("strawberry_private_photo", strawberry_private_photo)
                event.put("strawberry_private_general", strawberry_private_general)
                event.put("strawberry_private_interests", strawberry_private_interests)
                event.put("strawberry_private_preferences", strawberry_private_preferences)
                event.put(
                    "strawberry_combo",
                    getStrawberryComboForEvent(
                        strawberry_private_photo,
                        strawberry_private_general,
                        strawberry_private_interests,
                        strawberry_private_preferences
                    )
                )
                // The photo count is stored as a string, not a number.
                event.put("private_photo_amount", photo_amount.toString())
                event.put("about_me_field", about_me_field)
                event.put("interests_field", interests_field)

            } catch (e: JSONException) {
                e.printStackTrace()
                System.err.println("Invalid JSON")
            }
            Amplitude.getInstance().logEvent("Profile screen view", event)

            // Set even when JSON building failed, so a failed view event is not retried.
            isLogSent = true
        }
    }
    /**
     * Sends the same profile snapshot as sendEvent, but as user properties, and has no once-only
     * guard, so every share logs it again.
     */
    fun sendProfileRecommendEvent() {

        val event = JSONObject()
        try {
            event.put("profile_screen_type", "private")
            event.put("age", ageStr)
            event.put("strawberry_private_photo", strawberry_private_photo)
            event.put("strawberry_private_general", strawberry_private_general)
            event.put("strawberry_private_interests", strawberry_private_interests)
            event.put("strawberry_private_preferences", strawberry_private_preferences)
            event.put(
                "strawberry_combo",
                getStrawberryComboForEvent(
                    strawberry_private_photo,
                    strawberry_private_general,
                    strawberry_private_interests,
                    strawberry_private_preferences
                )
            )
            event.put("about_me_field", about_me_field)
            event.put("interests_field", interests_field)
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        // The event itself is logged without properties. The snapshot travels only as the user
        // properties set just before.
        Amplitude.getInstance().setUserProperties(event)
        Amplitude.getInstance().logEvent("Profile recommendw")
    }

    /**
     * Shows a full-screen dialog with a transparent background, dim set to 0.2, and two text
     * buttons. The first button dismisses it. The second dismisses it and then dispatches on the
     * action string, where any value other than "unblock" or "block" only closes the dialog.
     */
    private fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String) {
        // Loads the font from assets on each call. If the fragment is detached, context?.assets is
        // null.
        val fontNormal: Typeface = Typeface.createFromAsset(context?.assets, "font/notosansdisplay.ttf")

        val dialogEditChat = PopupDialogBase(context, "dialog_with_action").apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_with_action)

            // The window calls are null-safe because a dialog may have no window before it is
            // shown.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.setDimAmount(0.2f)
            window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        }

        with(dialogEditChat) {
            val title = findViewById(com.facebook.R.id.title) as TextView
            title.typeface = fontNormal
            title.text = dialogTitle
            val tv = findViewById(R.id.firstButtonText) as TextView
            tv.typeface = fontNormal
            tv.text = firstBtn

            val tvsecondButtonText = findViewById(R.id.secondButtonText) as TextView
            tvsecondButtonText.typeface = fontNormal
            tvsecondButtonText.text = secondBtn

            tv.setOnClickListener(DismissDialogListener(dialogEditChat))
            tvsecondButtonText.setOnClickListener {
                dismiss()
                // The dialog is dismissed before the network call starts, so the user gets no wait
                // state while the request runs.
                when(action){
                    "unblock" -> unBlockUser()
                    "block" -> blockUser()
                }
            }
            show()
        }
    }
    /**
     * Blocks the user and, on success, reloads the profile through getInfo so the unblock layout
     * can reflect the new state. Failures are only logged.
     */
    private fun blockUser() {
        yammyService.value.blockUserObservable(toUserId!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    getInfo()
                }, {
                    Log.d(this::class.java.name, "Can't blockUserObservable" + it?.message)
                }
            )
    }

    /**
     * Mirrors blockUser for unblocking. It is called from the dialog's second button, and possibly
     * from UnblockConfirmClickListener, which can reach it because it is internal.
     */
    internal fun unBlockUser() {
        yammyService.value.unBlockUserObservable(toUserId!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    getInfo()
                }, {
                    Log.d(this::class.java.name, "Can't unBlockUserObservable" + it?.message)
                }
            )
    }

    /**
     * Disposes only the two stored subscriptions. The block, unblock and verified-status requests
     * are not stored in fields.
     */
    override fun onDestroy() {
        super.onDestroy()
        isUserPrivateFragment = false
        disposableMyProfile?.dispose()
        disposableUserProfile?.dispose()

    }
    private fun logEvent() {

    }
    /**
     * Loads the same zipped pair as getInfo and renders it directly. The first item carries the
     * private profile object, and the second carries the public profile as a JSON string. Most
     * branches only switch views on, so a later response without a flag leaves earlier visibility
     * in place.
     */
    private fun updateInfo() {
        val profileObservable = yammyService.value.getPrivateProfileInfoObservable(toUserId!!)

        val publicInfo = yammyService.value.getPublicProfileInfoObservable(toUserId!!, 1)
        val zipper = profileObservable.zipWith(
            publicInfo, { privateResponse, publicResponse -> Pair(privateResponse, publicResponse) }
        )
        disposableUserProfile = zipper
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    // Both data values are unwrapped with !!, so a response without data raises
                    // inside the success handler.
                    val dataUserProfileJson = it.second?.data!!
                    val profile = convertStringToProfile(dataUserProfileJson)
                    userProfile = it.first?.data!!


                    // The unblock, king-set and contact-set views are only ever switched to
                    // visible here. Clearing a flag on the server does not hide them again until
                    // the view is recreated.
                    if (profile.isBlocked!!) {
                        layoutUnblock.visibility = View.VISIBLE
                    }

                    //3.king
                    if (profile.isSuperLikedByMe){
                        layoutKingPrivate2.visibility = View.VISIBLE
                        layoutKingPrivate.visibility = View.GONE
                    }

                    if (profile.isMyContact){
                        layoutContactPrivate2.visibility = View.VISIBLE
                        layoutContactPrivate.visibility = View.GONE
                    }
                    //2.private
                    if (profile.hasPrivateProfile) {

                        // Each strawberry indicator follows the same rule. If the section exists
                        // and is hidden, it gets the closed icon on a white border. If it exists
                        // and is visible, it gets the open icon on a white border. If the section
                        // does not exist, it gets the disabled icon on a transparent border.
                        if (profile.isPrivateProfileHidden) {
                            //скрыл
                            view!!.findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                            view!!.findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_white)
                        } else {
                            //не скрыл
                            view!!.findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                            view!!.findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_white)
                        }
                    } else {
                        //ничего не сделал
                        view!!.findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_transparent2)
                        view!!.findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
                    }

                    // Same three-way rule for the second indicator. Here the hidden flag is
                    // unwrapped with !!, so it must be non-null whenever the section exists.
                    if (profile.hasPrivateProfileGeneralInfo) {

                        if (profile.isPrivateProfileGeneralInfoHidden!!) {
                            //скрыл
                            view!!.findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                            view!!.findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_white)
                        } else {
                            //не скрыл
                            view!!.findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                            view!!.findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_white)
                        }
                    } else {
                        //ничего не сделал
                        view!!.findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_transparent2)
                        view!!.findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
                    }

                    // Same rule for the third indicator. Both flags are unwrapped, so null values
                    // raise.
                    if (profile.hasPrivateProfilePrivateInteresets!!) {

                        if (profile.isPrivateProfilePrivateInteresetsHidden!!) {
                            //скрыл
                            view!!.findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                            view!!.findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_white)
                        } else {
                            //не скрыл
                            view!!.findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                            view!!.findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_white)
                        }
                    } else {
                        //ничего не сделал
                        view!!.findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_transparent2)
                        view!!.findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
                    }

                    // Same rule for the fourth indicator, with both flags unwrapped.
                    if (profile.hasPrivateProfilePrivatePreferences!!) {

                        if (profile.isPrivateProfilePrivatePreferencesHidden!!) {
                            //скрыл
                            view!!.findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                            view!!.findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_white)
                        } else {
                            //не скрыл
                            view!!.findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                            view!!.findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_white)
                        }
                    } else {
                        //ничего не сделал
                        view!!.findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_transparent2)
                        view!!.findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
                    }
                    // levelState1 gates the photos and every action button. A value of 0 or 1
                    // blurs the photos and makes all buttons inert. A value of 2 shows the plain
                    // photos and restores the real listeners. A null or any other value leaves the
                    // screen unchanged.
                    val privateInfo = userProfile?.levelState1

                    // Every contact, king, chat and gift button gets NoOpClickListener, so nothing
                    // on the profile can be acted on until access is granted.
                    if (privateInfo != null && (privateInfo == PrivateProfileStates_ForbiddenRequestRequired || privateInfo == PrivateProfileStates_ForbiddenYaMaxRequired)) {
                            rvPhotos.visibility = View.GONE
                            blur_recycler.visibility = View.VISIBLE
                            blur_recycler.setOnClickListener(NoOpClickListener)
                            layoutGiftPrivate.setOnClickListener(NoOpClickListener)
                            layoutKingPrivate.setOnClickListener(NoOpClickListener)
                            layoutContactPrivate.setOnClickListener(NoOpClickListener)
                            layoutChatPrivate.setOnClickListener(NoOpClickListener)
                            layoutKingPrivate2.setOnClickListener(NoOpClickListener)
                            layoutContactPrivate2.setOnClickListener(NoOpClickListener)
                            looks_data_hiden.visibility = View.VISIBLE
                            rvPhotos_blur.visibility = View.VISIBLE

                             // The blurred list shows the same photos with isBlur set. photos is
                             // unwrapped with !!, so a gated profile must still carry a photo
                             // list.
                             photosAdapter?.setList(userProfile!!.photos!!.toMutableList(), isBlur = true)
                             // The indicator is re-attached to whichever list is visible, and
                             // forceUpdateItemCount makes the dot count match the new list.
                             circleIndicator.setRecyclerView(rvPhotos_blur)
                             circleIndicator.forceUpdateItemCount()
                             // State 0 asks for a request, so the text invites the user to see the
                             // data. State 1 prompts the user to get YaMax instead.
                             if (userProfile != null && userProfile!!.levelState1 == PrivateProfileStates_ForbiddenRequestRequired) {
                                text_hidden.text = getString(R.string.see_data)
                            } else {
                                text_hidden.text = getString(R.string.get_yamax_to_see_data)
                            }
                            text_hidden.gravity = Gravity.CENTER

                    } else if (privateInfo != null && privateInfo == PrivateProfileStates_Available) {
                            // Restores the same listeners onViewCreated set, with new listener
                            // objects for the king and contact buttons, so a profile that was
                            // gated before becomes usable again.
                            layoutGiftPrivate.setOnClickListener(giftClickListener)
                            layoutKingPrivate.setOnClickListener(KingPrivateClickListener(this))
                            layoutContactPrivate.setOnClickListener(ContactPrivateClickListener(this))
                            layoutChatPrivate.setOnClickListener(chatClickListener)
                            layoutKingPrivate2.setOnClickListener(kingSetClickListener)
                            layoutContactPrivate2.setOnClickListener(ContactPrivate2ClickListener(this))
                            rvPhotos.run {
                                visibility = View.VISIBLE
                                rvPhotos_blur.visibility = View.GONE
                                blur_recycler.visibility = View.GONE
                                photosAdapter?.setList(userProfile!!.photos!!.toMutableList(), isBlur = false)
                                circleIndicator.setRecyclerView(this)
                                circleIndicator.forceUpdateItemCount()
                                looks_data_hiden.visibility = View.GONE
                                // The touch listener never intercepts, so swipes and taps still
                                // reach the list and its snap helper.
                                rvPhotos.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                                        override fun onTouchEvent(p0: RecyclerView, p1: MotionEvent) {
                                        }

                                        override fun onInterceptTouchEvent(p0: RecyclerView, p1: MotionEvent): Boolean {
                                            return false
                                        }

                                        override fun onRequestDisallowInterceptTouchEvent(p0: Boolean) {
                                        }
                                    })

                                // This label return only leaves the run block. The general,
                                // interests and preferences sections below still render.
                                return@run
                            }

                    }

                    //general

                    val generalInfo = userProfile?.levelState2!!

                    // levelState2 is unwrapped with !!. 0 and 1 show the gate with the matching
                    // text, where the YaMax text is centered. 2 shows levelValue1, or the
                    // no_content string when it is null.
                    if (generalInfo == PrivateProfileStates_ForbiddenRequestRequired) {
                        view!!.findViewById<FrameLayout>(R.id.showGeneralInfoData).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvGeneralInfo).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.textShowGeneralInfoData).text = getString(R.string.see_data)
                    } else if (generalInfo == PrivateProfileStates_ForbiddenYaMaxRequired) {
                        view!!.findViewById<FrameLayout>(R.id.showGeneralInfoData).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvGeneralInfo).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.textShowGeneralInfoData).text = getString(R.string.get_yamax_to_see_data)
                        view!!.findViewById<TextView>(R.id.textShowGeneralInfoData).gravity = Gravity.CENTER
                    } else if (generalInfo == PrivateProfileStates_Available) {
                        view!!.findViewById<FrameLayout>(R.id.showGeneralInfoData).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.tvGeneralInfo).visibility = View.VISIBLE

                        if (userProfile?.levelValue1 != null) {
                            view!!.findViewById<TextView>(R.id.tvGeneralInfo).text = userProfile?.levelValue1
                        } else {
                            view!!.findViewById<TextView>(R.id.tvGeneralInfo).text = getString(R.string.no_content)
                        }
                    }

                    //intereses

                    val interesesInfo = userProfile?.levelState3!!

                    // Same gating for interests using levelState3. The available branch only shows
                    // the list and does not fill it.
                    if (interesesInfo == PrivateProfileStates_ForbiddenRequestRequired) {
                        view!!.findViewById<FrameLayout>(R.id.showInteresesData).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.rvPrivateIntereses).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.textInteresesData).text = getString(R.string.see_data)
                    } else if (interesesInfo == PrivateProfileStates_ForbiddenYaMaxRequired) {

                        view!!.findViewById<FrameLayout>(R.id.showInteresesData).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.rvPrivateIntereses).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.textInteresesData).text = getString(R.string.get_yamax_to_see_data)
                        view!!.findViewById<TextView>(R.id.textInteresesData).gravity = Gravity.CENTER
                    } else if (interesesInfo == PrivateProfileStates_Available) {
                        view!!.findViewById<FrameLayout>(R.id.showInteresesData).visibility = View.GONE
                        view!!.findViewById<RecyclerView>(R.id.rvPrivateIntereses).visibility = View.VISIBLE
                    }

                    //preferences

                    val preferencesInfo = userProfile?.levelState4!!

                    // Same gating for preferences using levelState4. The content is made INVISIBLE
                    // rather than GONE, so it still takes up space under the gate.
                    if (preferencesInfo == PrivateProfileStates_ForbiddenRequestRequired) {
                        view!!.findViewById<FrameLayout>(R.id.showPrivatePreferencesData).visibility = View.VISIBLE
                        view!!.findViewById<HorizontalScrollView>(R.id.horizontal_view).visibility = View.INVISIBLE
                        view!!.findViewById<TextView>(R.id.textPrivatePreferencesData).text = getString(R.string.see_data)
                    } else if (preferencesInfo == PrivateProfileStates_ForbiddenYaMaxRequired) {
                        view!!.findViewById<FrameLayout>(R.id.showPrivatePreferencesData).visibility = View.VISIBLE
                        view!!.findViewById<HorizontalScrollView>(R.id.horizontal_view).visibility = View.INVISIBLE
                        view!!.findViewById<TextView>(R.id.textPrivatePreferencesData).text = getString(R.string.get_yamax_to_see_data)
                        view!!.findViewById<TextView>(R.id.textPrivatePreferencesData).gravity = Gravity.CENTER
                    } else if (preferencesInfo == PrivateProfileStates_Available) {
                        view!!.findViewById<FrameLayout>(R.id.showPrivatePreferencesData).visibility = View.GONE
                        view!!.findViewById<HorizontalScrollView>(R.id.horizontal_view).visibility = View.VISIBLE

                    }

                }, {

                    Log.d(this::class.java.name, "Can't getPrivateProfileInfoObservable" + it?.message)
                }
            )

    }

    /**
     * Requests the viewer's public profile again, then ignores the result. Only success opens the
     * chat. Progress is hidden on both success and failure.
     */
    private fun getVerifiedStatus() {
        yammyService.value.getPublicProfileInfoObservable(0L,0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Both ids were checked as non-null before this request started, and no code
                    // here clears them afterwards.
                    replaceFragment(ChatRoomFragment.newInstance(toUserId!!, myUserId!!,"profile"))
                    showProgress(false)
                }, {
                    Log.d(this::class.java.name, "Can't getPublicProfileInfoObservable" + it?.message)
                    showProgress(false)
                }
            )
    }

    /**
     * Every resume of a logged-in session reloads both the viewer's profile and the target's
     * profile. The previous disposableUserProfile reference is replaced rather than disposed.
     */
    override fun onResume() {
        super.onResume()

        if (loginService.value.isLoggedIn) {
            getMyInfo()
            getInfo()
        }

    }
}
