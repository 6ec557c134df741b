/*
 * Shows a one-to-one chat with another user: it loads the message history from the server, caches
 * the latest page as JSON in Prefs per opponent, and sends text, voice, image and sticker
 * messages. Arguments read in onViewCreated set the user ids, onActivityCreated shows the cached
 * page, and onResume or onAppeared then run loadChat, which replaces or extends the adapter's
 * list. After that, loadNext pulls older or newer pages using the adapter's before and after
 * cursors. It is triggered by sends, the two local broadcast receivers, swipe refresh and
 * back-stack changes. The instance field loading and the companion field sending act as a shared
 * busy gate, so that page loads do not overlap with each other or with an upload. Receivers are
 * registered in onStart and removed in onStop, and the online-status timer runs from onResume
 * until onPause.
 */
package com.velrato.yammypremium.fragments.chat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.PermissionListener
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.StickerGroupAdapter
import com.velrato.yammypremium.adapters.StickerPagerAdapter
import com.velrato.yammypremium.adapters.chat_room.ChatRoomAdapter
import com.velrato.yammypremium.dialog.DialogRating
import com.velrato.yammypremium.dialog.yamax.NotificationOnDialog
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.models.Chat
import com.velrato.yammypremium.models.ChatObject
import com.velrato.yammypremium.models.Message
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PublicProfileShort
import com.velrato.yammypremium.models.Sticker
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.network.sendMessage2Observable
import com.velrato.yammypremium.service.ChatService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.util.isKeyboardVisible
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.utils.emoji.EmojIconActions
import com.velrato.yammypremium.utils.emoji.EmojiconEditText
import com.velrato.yammypremium.view.popups.MyCustomPopup
import com.velrato.yammypremium.view.recordbutton.OnRecordClickListener
import com.velrato.yammypremium.view.recordbutton.RecordButton
import com.velrato.yammypremium.view.recordbutton.RecordView
import com.theartofdev.edmodo.cropper.CropImage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.startService
import org.jetbrains.anko.stopService
import org.json.JSONException
import org.json.JSONObject

/**
 * Built only through newInstance, which puts the two user ids, the entry source and the blur flag
 * into the arguments bundle. It also sets the companion's startWithGift and chatWithUser before
 * the fragment exists.
 */
@Suppress("CAST_NEVER_SUCCEEDS")
class ChatRoomFragment : BaseFragment() {

    /**
     * Starts as an empty profile and is replaced by getOpponentInfo. The timer, loadChat and both
     * receivers change isOnline on whichever object is current, so the label follows the latest
     * value.
     */
    var opponentInfo = PublicProfileShort()
    /**
     * Assigned in onViewCreated. backStackListener, the swipe handler and every send path read
     * adapter.after or adapter.before, so they must not run before the view exists.
     */
    lateinit var adapter: ChatRoomAdapter
    /**
     * Zero until onViewCreated reads ARG_TO_USER_ID. It addresses every request and forms the
     * suffix of the Prefs cache key.
     */
    var toUserId: Long = 0
    /**
     * Set by loadChat to "blocked" or "unblock" from the profile. While it is still null, the menu
     * shows the block entry and confirming it blocks.
     */
    var block: String? = null
    var myUserId: Long = 0
    var isBlur = false
    private lateinit var stickerAdapter: StickerPagerAdapter
    private lateinit var stickerGroupAdapter: StickerGroupAdapter
    var popup: MyCustomPopup? = null
    var popupTop: MyCustomPopup? = null
    var popupMenu: MyCustomPopup? = null
    /**
     * Holds the current voice recording from startRecordAudio. It is deleted after a successful
     * upload, and sendSticker marks it for deletion on exit.
     */
    var audioFile: File? = null
    private var usName: String? = null
    private var way: String? = null
    private var isBlocked = false
    private var mDialog: Dialog? = null
    /**
     * Mirrors the server's translateChats setting. checkTranslator refreshes it after each
     * translator toggle.
     */
    private var isEnable = false
    /**
     * The last generator made by playTone. Its delayed release clears this field only when no
     * newer generator has replaced it.
     */
    private var toneGenerator: ToneGenerator? = null
    private var vibro: Vibrator? = null
    private var emojIcon: EmojIconActions? = null
    internal var isPlay = false
    private var stickerLayout: LinearLayout? = null
    /**
     * Non-null only between startRecordAudio and stopRecord, which releases it and sets it to
     * null.
     */
    var mRecorder: MediaRecorder? = null
    /**
     * True while a chat-page request is running. loadChat and loadNext return early while it is
     * set, and the record and send buttons ignore taps.
     */
    var loading: Boolean = false
    private var file: File? = null
    var imm: InputMethodManager? = null
    /**
     * Recreated in every onResume because onPause cancels it, and a cancelled java.util.Timer
     * cannot be scheduled again.
     */
    private lateinit var timerOnline: Timer


    /**
     * Keeps the last page returned by loadChat; loadNext does not write it.
     */
    private var messageList = ArrayList<Chat>()

    /**
     * Runs on every back-stack change of the activity's fragment manager while it is registered,
     * which is from onActivityCreated until onDestroyView. It asks for messages newer than the
     * adapter's newest one, so returning from a pushed screen such as gifts or a profile adds what
     * arrived meanwhile.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        Log.d(LOG_TAG, "addOnBackStackChangedListener")
        loadNext(after = adapter.after)
    }


    /**
     * Set false when the cache held messages and true when it was empty or after an image upload
     * starts; uploadImageMessage clears it again on a server reply.
     */
    private var showProgressFlag = true

    /**
     * Only the sticker panel reference is kept; every other view is looked up through
     * requireView() when it is used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.layout_for_chat_room, container, false)
        stickerLayout = rootView.findViewById<View>(R.id.stickerLayout) as LinearLayout
        checkGiftsLimit()
        return rootView
    }

    /**
     * Fetches the short public profile. On success it swaps opponentInfo, shows the transliterated
     * name, and hands the new object to the adapter with a full redraw so every row sees it.
     * Because RxJava 2 sends exceptions thrown in the success lambda to the error lambda, a null
     * data field ends up logged there.
     */
    private fun getOpponentInfo() {
        yammyService.value
                .getPublicProfileInfoShort(toUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showProgress(false)
                        opponentInfo = it.data!!

                        // Update opponent name
                        requireView().findViewById<TextView>(R.id.userName).text = opponentInfo.name.getTranlited()
                        adapter.opponentInfo = opponentInfo
                        adapter.notifyDataSetChanged()
                    },
                    {
                        Log.d(javaClass.name, "Can't getPublicProfileInfoShort" + it.message)
                        showProgress(false)
                    })
    }

    /**
     * retainInstance keeps this instance and its fields across configuration changes.
     * ADJUST_RESIZE shrinks the window for the soft keyboard, so the input row stays visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onStart() {
        super.onStart()
        // Tabs are hidden at once and again 100 ms later. The isAdded check skips the second call
        // if the fragment was detached in between.
        showTabs(false)

        Handler().postDelayed(fun () {
            if (isAdded) {
                showTabs(false)
            }
        }, 100)

        // The sticker panel always starts closed when the screen comes back.
        if (stickerLayout?.visibility == View.VISIBLE) {
            stickerLayout?.visibility = View.GONE
        }

        context?.run {
            imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            vibro = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        // These two registrations are undone in onStop; keep the pairs in step when adding
        // receivers.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(chatedReceiver, IntentFilter(ChatService.INTENT_CHATED))
        // One receiver handles both delivery and seen updates through a single filter with two
        // actions.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
            chatMessageStatusReceiver,
            IntentFilter("message-delivered").apply {
                addAction(ChatService.INTENT_CHAT_SEEN)
            })
        // ChatService runs with showNotification false while this screen is visible. onStop stops
        // it with showNotification true in the intent.
        activity?.run {
            startService<ChatService>(
                "showNotification" to false
            )
        }
        changeFontInEditTextView(requireView().findViewById<EmojiconEditText>(R.id.input))

        requireView().findViewById<TextView>(R.id.userName)?.text = opponentInfo.name.getTranlited()

        updateOnlineStatusLabel()
        // Runs on every start. A grant arms the record button and continues into the tutorial or
        // gift flow through showTutorial.
        checkAudioPermission()

        initUserNameButtons()

    }

    /**
     * The name and the online label both open the opponent's profile.
     */
    private fun initUserNameButtons() {
        requireView().findViewById<TextView>(R.id.userName).setOnClickListener { openUserProfile() }
        requireView().findViewById<TextView>(R.id.onlineStatus).setOnClickListener { openUserProfile() }
    }

    /**
     * When App.primaryPhotoRequired() is true, the UNLIMITED_CHAT page of GetYamaxFragment is
     * shown instead of the profile. Otherwise the main activity's current fragment is cleared
     * first and the profile is pushed under the "user-profile" tag.
     */
    private fun openUserProfile() {
        if (App.primaryPhotoRequired()) {
            replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
        } else {
            mainActivity?.setFragment(null)
            replaceFragment(NewUserProfileFragment.newInstance(toUserId, "chat", false), true, "user-profile")
        }
    }

    /**
     * Restores the page that loadChat saved under the prefix plus toUserId; for toUserId 42 the
     * key is "CACHED_CHAT_WITH_USER_PREFIX42". A missing key does nothing. The empty string
     * written by cleanChat only sets the progress flag. JSON is parsed into Chat objects, shown,
     * and scrolled to the last row.
     */
    private fun showCachedChat() {
        val str = Prefs.getString("CACHED_CHAT_WITH_USER_PREFIX$toUserId", null)
        val gson = Gson()

        if (str == null) return
        if (TextUtils.isEmpty(str)) {
            showProgressFlag = true
        } else {
            showProgressFlag = false
            // The anonymous TypeToken subclass keeps the generic element type Chat. Without it
            // Gson would build maps instead of Chat objects.
            val list1 = gson.fromJson<List<Chat>>(str, object : TypeToken<List<Chat>>() {

            }.type)
            if (list1 == null || list1.isEmpty()) {
                showProgressFlag = true
            }
            if (list1 != null) {
                adapter.setList(list1)
                // Scrolls to the last row, where the newest message sits with this layout manager.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
            }
        }

    }

    /**
     * Closes the emoji and sticker panels and drops focus. The record and add-content buttons come
     * back only if the input is empty; with typed text the send button stays in their place.
     */
    internal fun hideKeyboardAndFocus() {
        emojIcon?.closeEmojIcon()
        showStickers(false)
        requireView().findViewById<EmojiconEditText>(R.id.input)?.run {
            clearFocus()
            if (text.toString().isEmpty()) {
                requireView().findViewById<RecordButton>(R.id.record_button).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.addContentFrame).visibility = View.VISIBLE
            }
        }
        imm?.showSoftInput(requireView().findViewById<EmojiconEditText>(R.id.input), InputMethodManager.SHOW_IMPLICIT)
        hideKeyboard()
    }

    /**
     * NewGiftsFragment.dontShowTabsOnStop is set before the gifts screen is added on top, not
     * replacing this one. That way the tabs stay hidden when it closes and this chat resumes
     * underneath.
     */
    fun makeGift() {
        checkGiftsLimit()
        NewGiftsFragment.dontShowTabsOnStop = true
        sendGiftTapEvent()
        addFragment(NewGiftsFragment.newInstance(toUserId, "GIFT_FOR_PROFILE", 0L, 0L, 2), true)
    }

    private fun checkGiftsLimit() {}

    /**
     * screen_name is written as a user property, not as an event property, before the tap event is
     * logged.
     */
    fun sendGiftTapEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("screen_name", "chat")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Gift button tap")
    }

    /**
     * The banner event is logged only on a change from not visible to visible, so repeated calls
     * with true log it once per showing.
     */
    private fun setEmptyChatFormVisibility(isVisible: Boolean) {
        if (isVisible) {
            if (requireView().findViewById<ScrollView>(R.id.llEmptyChatForm).visibility != View.VISIBLE) {
                AmplUtil.log(
                    "Banner appear",
                    AmplEventParam.screen_name to "chat_room",
                    AmplEventParam.banner_name to "start_chat_with_gift"
                )
                requireView().findViewById<ScrollView>(R.id.llEmptyChatForm).visibility = View.VISIBLE
            }
        } else {
            if (requireView().findViewById<ScrollView>(R.id.llEmptyChatForm).visibility != View.GONE)
                requireView().findViewById<ScrollView>(R.id.llEmptyChatForm).visibility = View.GONE
        }
    }

    /**
     * The entry source from the arguments is stored as a user property, then the view event is
     * logged.
     */
    fun sendEvent(way: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("source", way)
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Chat view")
    }

    /**
     * Arguments must be read before the adapter is built below, because the adapter receives
     * myUserId and toUserId by value.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            toUserId = getLong(ARG_TO_USER_ID)
            myUserId = getLong(ARG_MY_USER_ID)
            way = getString(ARG_WAY)
            isBlur = getBoolean(ARG_BLUR)
            // newInstance always stores a non-null way, so this holds for fragments made through
            // it.
            sendEvent(way!!)
        }

        requireView().findViewById<TextView>(R.id.btnSendGift).setOnClickListener { makeGift() }
        initEmoji()
        changeFontInTextView(requireView().findViewById<TextView>(R.id.userName))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.onlineStatus))
        requireView().findViewById<RecordButton>(R.id.record_button)
            .setRecordView(requireView().findViewById<RecordView>(R.id.record_view))
        // A tap arms recording only when no page load or send is running.
        requireView().findViewById<RecordButton>(R.id.record_button).setOnClickListener {
            if (!loading && !sending) {
                requireView().findViewById<RecordButton>(R.id.record_button).setListenForRecord(true)
            }
        }
        // The record view's own click listener re-runs the permission check, which arms the button
        // again when permission is granted.
        requireView().findViewById<RecordButton>(R.id.record_button).setOnRecordClickListener(object : OnRecordClickListener {
            override fun onClick(v: View) {
                checkAudioPermission()
            }
        })
        requireView().findViewById<RecordView>(R.id.record_view).cancelBounds = -30f
        requireView().findViewById<RecordView>(R.id.record_view).setLessThanSecondAllowed(false)
        requireView().findViewById<RecordView>(R.id.record_view).setSlideToCancelText(getString(R.string.label_slide_to_cancel))
        requireView().findViewById<RecordView>(R.id.record_view).setCustomSounds(R.raw.record_start, R.raw.record_finished, 0)
        requireView().findViewById<RecordView>(R.id.record_view).setSoundEnabled(false)
        // stackFromEnd fills the list from the bottom in normal order. Newest messages sit at
        // itemCount - 1, which is where every scroll in this class goes.
        val linearLayoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = true

        // The lambdas are passed by position. In order they start a gift, resend a text through
        // SendTextHandler, put text into the input, save an image through SaveImageHandler, open
        // the UNLIMITED_CHAT paywall, hide the keyboard, toggle the empty-chat banner, and load
        // older messages when logged in.
        adapter = ChatRoomAdapter(
            apiChanger,
            myUserId,
            toUserId,
            opponentInfo,
            { makeGift() },
            { id, text, name, photo -> SendTextHandler(this)(id!!, text, name, photo.toString()) },
            { text ->
                requireView().findViewById<EmojiconEditText>(R.id.input)?.setText(text)
            },
            { url -> url?.let(SaveImageHandler(this)) },
            { _, _ ->
                hideKeyboardAndFocus()
                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
            },
            {
                hideKeyboardAndFocus()
            },
            {
                // The empty-chat banner is only toggled when App.isMale() is true and the
                // opponent's sexId is 2; otherwise the adapter's request is ignored.
                if (App.isMale() && opponentInfo.sexId == 2) {
                    setEmptyChatFormVisibility(it)
                }
            },
            {
                if (loginService.value.isLoggedIn()) {
                    loadNext(adapter.before)
                }
            }
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Scrolling up (dy < 0) closes the keyboard; scrolling down leaves it open.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (dy < 0) {
                    hideKeyboard()
                }
            }
        })
        // A tap on a sticker sends it straight to the opponent through sendSticker.
        stickerAdapter = StickerPagerAdapter(apiChanger, context!!) {
            sendSticker(toUserId, it)
        }
        // Keeps up to seven sticker pages on each side of the current one alive, so switching
        // groups does not rebuild them.
        requireView().findViewById<ViewPager>(R.id.stickerPager).offscreenPageLimit = 7
        requireView().findViewById<ViewPager>(R.id.stickerPager).adapter = stickerAdapter
        requireView().findViewById<RecyclerView>(R.id.rvRecently).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Tapping a group in the strip jumps the pager to that index. also() keeps the adapter so
        // that getStickerGroupList can fill the strip and the pager with the same list.
        requireView().findViewById<RecyclerView>(R.id.rvRecently).adapter = StickerGroupAdapter(apiChanger) {
            requireView().findViewById<ViewPager>(R.id.stickerPager).currentItem = it
        }.also { stickerGroupAdapter = it }
        requireView().findViewById<ImageView>(R.id.actionAddContent).setOnClickListener(ShowAddActionPopupListener(this, view))
        // Opens text input only when neither gate applies. Without YaMax, an opponent with sexId 2
        // and needBomg false sends the user to the YaMax screen, and so does a blurred adapter.
        // Otherwise the panels close, the input gets focus and the keyboard is requested.
        requireView().findViewById<ImageView>(R.id.actionKeyboard).setOnClickListener {
            if (!App.isYaMaxEnabled() && opponentInfo.sexId == 2 && !opponentInfo.needBomg) {
                showYaMaxRequiredForChatsDialog()
            } else {
                if (adapter.isHasBlur) {
                    showYaMaxRequiredForChatsDialog()
                } else {
                    emojIcon?.closeEmojIcon()
                    showStickers(false)
                    requireView().findViewById<RecordButton>(R.id.record_button).visibility = View.VISIBLE
                    requireView().findViewById<EmojiconEditText>(R.id.input)?.requestFocus()
                    requireView().findViewById<FrameLayout>(R.id.addContentFrame).visibility = View.VISIBLE
                    imm!!.showSoftInput(requireView().findViewById<EmojiconEditText>(R.id.input), InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
        requireView().findViewById<RecordView>(R.id.record_view).setOnRecordListener(RecordCallback(this))
        requireView().findViewById<ImageButton>(R.id.emoji_btn).setOnClickListener { emojIcon?.ShowEmojIcon() }

        // Swaps the record and send buttons on every edit. Text made only of whitespace counts as
        // empty, so "   " still shows the record button.
        requireView().findViewById<EmojiconEditText>(R.id.input)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.trim().isNotEmpty()) {
                    requireView().findViewById<RecordButton>(R.id.record_button).visibility = View.GONE
                    requireView().findViewById<ImageButton>(R.id.actionSend).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecordButton>(R.id.record_button).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.actionSend).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Ignored while the input is empty or another load or send runs. The companion sending
        // flag is raised before the request, so loadNext and the other senders stay blocked until
        // the reply.
        requireView().findViewById<ImageButton>(R.id.actionSend).setOnClickListener {
            val input = requireView().findViewById<EmojiconEditText>(R.id.input)
            if (TextUtils.isEmpty(input.text) || sending || loading) {
                return@setOnClickListener
            }
            val text = input.text.toString()

            sending = true

            yammyService2.value
                .sendMessage2Observable(Message(to = toUserId, text = text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // sending must be cleared before loadNext below, because loadNext does
                        // nothing while it is true.
                        sending = false

                        if (it.isStatus) {
                            Amplitude.getInstance().logEvent("Message send")
                            // As SendMessageClickListener: the server may ask for the app's review.
                            if (it.isReviewDialog) showRatingDialog()
                            loadNext(after = adapter.after)
                            input.text?.clear()
                            input.requestFocus()
                            // On a successful send the adapter gets updateStatus(null, 1) after
                            // the newer page is requested.
                            adapter.updateStatus(null, 1)
                        } else {
                            // Gson reads untyped JSON numbers as Double, which is why the code is
                            // compared with values like 531.0. If localized is missing,
                            // localized!! throws in this lambda, and RxJava passes the exception
                            // to the error lambda below.
                            val code = (it.data as Map<String, Double>)["code"]
                            val localized = (it.data as Map<String, String>)["localized"]

                            // 531 and 556 open the UNLIMITED_CHAT page, 554 turns the translator
                            // off and offers a balance top-up, 545 does nothing, 553 asks the user
                            // to fill their profile, and any other code toasts the server's
                            // localized text.
                            if (code == 531.0) {
                                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                            } else if (code == 554.0) { // No credit
                                disableTranslator()
                                showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                            } else if (code == 556.0) {
                                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                            } else if (code == 545.0) { // It will not added

                            } else if (code == 553.0) { // No profile filled
                                showDialogFillProfile(opponentInfo.name, opponentInfo.photo)
                            } else { // Unknown error
                                App.toast(localized!!)
                            }
                        }
                    },
                    {
                        // Clearing sending here lets the user retry after a network failure.
                        Log.d(javaClass.name, "Can't sendMessage2Observable" + it.message)
                        sending = false
                        App.toast(getString(R.string.chat_network_error))
                    })
        }


        // Starts hidden; only the adapter's banner callback shows it.
        requireView().findViewById<ScrollView>(R.id.llEmptyChatForm).visibility = View.GONE

        // Asks the server for settings and shows NotificationOnDialog when chat notifications are
        // off.
        checkNotifSettings()
        FontHelper.overrideTypeface(requireView().findViewById<ScrollView>(R.id.llEmptyChatForm))
    }

    /**
     * Sets GetYamaxFragment.showingTabsOnStop, then replaces this screen with GetYamaxFragment's
     * default page rather than a dialog.
     */
    internal fun showYaMaxRequiredForChatsDialog() {
        GetYamaxFragment.showingTabsOnStop = true
        replaceFragment(
            GetYamaxFragment(),
            true
        )
    }

    internal fun showRatingDialog() {
        DialogRating.show(this.fragmentManager, "DialogRating")
    }

    /**
     * Full reload that ends scrolled to the newest row. If onResume's reload is still running, the
     * loading guard makes this call return at once.
     */
    override fun onAppeared() {
        super.onAppeared()
        Log.d(LOG_TAG, "Appeared")

        showTabs(false)
        loadChat(true)
    }

    /**
     * Slides the input 1000 px to the right instead of changing its visibility; showInput sets the
     * offset back to zero.
     */
    internal fun hideInput() {
        requireView().findViewById<EmojiconEditText>(R.id.input)?.translationX = 1000f
    }

    internal fun showInput() {
        requireView().findViewById<EmojiconEditText>(R.id.input)?.translationX = 0f
    }

    /**
     * loadFromResume keeps the scroll position during the resume reload. The timer first fires
     * after 100 ms and then every 180000 ms, which is three minutes. It refreshes only the
     * opponent's online flag, and its subscription delivers on the main thread.
     */
    override fun onResume() {
        super.onResume()
        loadChat(true, true)
        showTabs(false)
        timerOnline = Timer()
        timerOnline.schedule(object : TimerTask() {
            override fun run() {
                yammyService.value
                    .getPublicProfileInfoObservable(toUserId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            val profile = it.data!!.convertStringToProfile()
                            val profileTrans = ProfileService.translate(profile, App.applicationContext!!.resources.configuration.locale.language)

                            opponentInfo.isOnline = profileTrans.isOnline()
                            updateOnlineStatusLabel()
                        },
                        {
                            Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + it.message)
                        })
            }
        }, 100, 180000)
    }

    /**
     * Stopping the timer here pairs with the new one made in onResume; purge drops the cancelled
     * task from its queue.
     */
    override fun onPause() {
        super.onPause()
        popupMenu?.dismiss()
        timerOnline.cancel()
        timerOnline.purge()
    }

    /**
     * Binds the emoji panel to the root view, the input and the emoji button. The two drawables
     * are the keyboard and smiles icons, and the device's own emoji are used.
     */
    private fun initEmoji() {
        emojIcon = EmojIconActions(
            context,
            requireView().findViewById(R.id.root_view),
            requireView().findViewById(R.id.input),
            requireView().findViewById(R.id.emoji_btn)
        )
        emojIcon!!.setIconsIds(R.drawable.keyboard_icon, R.drawable.icon_new_smiles_gray)
        emojIcon!!.setUseSystemEmoji(true)

        // Hide the sticker panel when the soft keyboard opens
        emojIcon!!.setKeyboardListener(object : EmojIconActions.KeyboardListener {
            override fun onKeyboardOpen() {
                showStickers(false)
            }

            override fun onKeyboardClose() {}
        })
    }

    /**
     * Asks for storage, camera and microphone together. Only when all four are granted does it
     * open the cropper with a 2:2, square, frame. Passing this fragment routes the crop result to
     * onActivityResult with CropImage's request code.
     */
    internal fun addFromCamera() {
        Dexter.withActivity(mainActivity)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report?.areAllPermissionsGranted() == true) {
                        CropImage.activity()
                            .setAspectRatio(2, 2)
                            .start(context!!, this@ChatRoomFragment)
                    }
                }

                // Continues straight to the system prompt without showing a custom rationale.
                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * With all four permissions granted, it opens a picker for image/jpeg content. The pick comes
     * back to onActivityResult under GALLERY_REQUEST_CODE, and a missing picker app is only
     * logged.
     */
    internal fun addFromGallery() {
        Dexter.withActivity(mainActivity)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    try {
                        if (report!!.areAllPermissionsGranted()) {
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "image/jpeg"
                            try {
                                startActivityForResult(intent, GALLERY_REQUEST_CODE)
                            } catch (e: ActivityNotFoundException) {
                                Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + e.message)
                            }
                        }
                    } catch (e: IOException) {
                        App.toast(getString(R.string.chat_file_error))
                    }

                }

                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * Runs after onViewCreated, so the adapter and sticker adapters already exist when
     * showCachedChat and getStickerGroupList fill them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.chat_room_toolbar))
        mainActivity!!.supportActionBar?.setTitle(null)

        if (loginService.value.isLoggedIn()) {
            getOpponentInfo()
            checkTranslator()
            showCachedChat()
            getStickerGroupList()

        }

        // Back depends on the entry source. From a notification, the keyboard is closed and the
        // chat list hard-replaces the stack; from a photo, the chat list replaces this screen.
        // Otherwise an open keyboard is closed first, and only a second tap updates badges and
        // pops the back stack.
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            when (way) {
                "notification" -> {
                    hideKeyboardAndFocus()
                    mainActivity!!.hardReplaceFragment(ChatFragment())
                }

                "photo" -> {
                    replaceFragment(ChatFragment(), false)
                }

                else -> {
                    if (isKeyboardVisible(context)) {
                        hideKeyboardAndFocus()
                    } else {
                        mainActivity!!.updateBadges()
                        mainActivity!!.supportFragmentManager.popBackStack()
                    }
                }
            }
        }

        // The popup is rebuilt on each tap after dismissing the previous one. Items 8, 1 and 0 map
        // to balance, profile and block or unblock in onClick below.
        requireView().findViewById<LinearLayout>(R.id.toolbarMenu).setOnClickListener {
            popupMenu?.dismiss()

            popupMenu = MyCustomPopup(activity!!, listener = object : MyCustomPopup.Listener {
                override fun onClick(id: Int) {
                    when (id) {
                        // "blocked" leads to an unblock confirmation; any other value, including
                        // null before the first load, leads to a block confirmation. Both use the
                        // same title formatted with usName.
                        0 -> if (block == "blocked") {
                            showDialogAction(String.format(getString(R.string.block_this_user), usName), getString(R.string.cancel_action2), getString(R.string.confirm), "unblock")
                        } else {
                            showDialogAction(String.format(getString(R.string.block_this_user), usName), getString(R.string.cancel_action2), getString(R.string.confirm), "block")
                        }
                        1 -> openUserProfile()
                        8 -> replaceFragment(NewBillingServicesFragment.newInstance("chat"), true)
                    }
                }
            })

            popupMenu?.addItem(8, getString(R.string.balans), R.drawable.ic_new_more_echo)
                ?.addItem(1, getString(R.string.menu_profile), R.drawable.ic_profile)

            popupMenu?.addItem(0, getString(if (block == "blocked") R.string.unblock else R.string.block), -1)

            popupMenu?.show(it)
        }

        // Pulling from the top loads older messages before adapter.before; pulling from the bottom
        // loads newer ones after adapter.after. loadNext clears the spinner when its request
        // finishes.
        requireView().findViewById<SwipyRefreshLayout>(R.id.swipyrefreshlayout)?.setOnRefreshListener {
            if (it == SwipyRefreshLayoutDirection.TOP) {
                if (loginService.value.isLoggedIn()) {
                    loadNext(adapter.before)
                }
            } else {
                if (loginService.value.isLoggedIn()) {
                    loadNext(after = adapter.after)
                }
            }
        }

        // Removed again in onDestroyView.
        mainActivity!!.supportFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    // Load chat messages
    private fun loadChat(
        forceReload: Boolean = false,
        loadFromResume: Boolean = false
    ) {

        // Fetches a chat page and the opponent's profile together. With forceReload no after
        // cursor is sent and the page replaces the list; without it the page is appended after
        // adapter.after. Unlike loadNext, this checks only loading and not sending.
        if (loading) return


        var afterParam: String? = null
        if (!forceReload) {
            // toString() turns an after cursor of 0 into "0" rather than null, unlike loadNext,
            // which drops zero cursors.
            afterParam = adapter.after.toString()
        }
        loading = true
        val chatRoomObservable = yammyService.value
            .getChatRoomObservable(toUserId, null, afterParam)

        val profileInfoObservable =
            yammyService.value.getPublicProfileInfoObservable(toUserId, 1)


        // zipWith pairs the first emission of each request, and an error from either one goes to
        // the single error handler.
        chatRoomObservable.zipWith(
            profileInfoObservable,
            BiFunction<ModelsResponse<Chat>, ModelSimpleResponse<String>, kotlin.Pair<ModelsResponse<Chat>, ModelSimpleResponse<String>>>
            { t, u ->
                kotlin.Pair(t, u)
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    // The profile arrives as a string, is parsed, and is translated into the
                    // device locale's language before it is read.
                    val profile = it.second.data!!.convertStringToProfile()

                    val profileTrans = ProfileService.translate(profile, App.applicationContext!!.resources.configuration.locale.language)
                    // Records the opponent id in the companion as an Int; toInt keeps only the low
                    // 32 bits of the Long.
                    chatWithUser = profileTrans.getUserId().toInt()
                    if (profileTrans.getFirstName() != null) {
                        requireView().findViewById<TextView>(R.id.userName)?.text = profileTrans.getFirstName()
                    }
                    usName = profileTrans.getFirstName()
                    if (profileTrans.isBlocked()!!) {
                        isBlocked = false
                        block = "blocked"
                    } else {
                        block = "unblock"
                    }

                    opponentInfo.isOnline = profileTrans.isOnline()

                    updateOnlineStatusLabel()

                    messageList = (it.first.data!! as ArrayList<Chat>)
                    val gson = Gson()
                    // This write is what showCachedChat reads the next time the chat opens.
                    Prefs.putString("CACHED_CHAT_WITH_USER_PREFIX$toUserId", gson.toJson(it.first.data))
                    if (forceReload) {
                        adapter.setList(messageList)
                    } else {
                        adapter.addAfter(messageList)
                    }

                    // Resume reloads keep the user's position; other loads jump to the newest row.
                    if (!loadFromResume) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
                    }
                    showProgress(false)
                    loading = false
                },
                {
                    Log.d(javaClass.name, "Can't getChatRoomObservable" + it.message)
                    loading = false
                    showProgress(false)
                })
    }

    /**
     * Only the boolean in opponentInfo decides the label, so callers update it first and then call
     * this.
     */
    internal fun updateOnlineStatusLabel() {
        if (opponentInfo.isOnline) {
            requireView().findViewById<TextView>(R.id.onlineStatus)?.text = getString(R.string.chat_online)
        } else {
            requireView().findViewById<TextView>(R.id.onlineStatus)?.text = getString(R.string.chat_offline)
        }
    }

    /**
     * Records into filesDir under "audio" followed by the millisecond clock. MediaRecorder needs
     * source, format, output file and encoder set in this order before prepare.
     */
    internal fun startRecordAudio() {
        audioFile = File(context!!.filesDir, "audio" + Date().time)

        mRecorder = MediaRecorder()
        mRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder?.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        mRecorder?.setOutputFile(audioFile!!.absolutePath)

        mRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // Recording is capped at 30 * 1000 ms, which is 30 s. The info listener below then calls
        // stopRecord, which uploads what was captured.
        mRecorder?.setMaxDuration(30 * 1000)
        try {
            mRecorder?.prepare()
            mRecorder?.start()
        } catch (e: IllegalStateException) {
            // A failed prepare or start is only logged, and mRecorder stays set until stopRecord
            // releases it.
            Log.d(javaClass.name, e.message ?: "")
        } catch (e: IOException) {
            Log.d(javaClass.name, e.message ?: "")
        }

        mRecorder!!.setOnInfoListener { recorder, what, extra ->
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                stopRecord()
            }
        }
    }

    /**
     * stop() throws a RuntimeException when nothing was captured. The finally block releases the
     * recorder either way, so the microphone is freed before the upload starts.
     */
    internal fun stopRecord() {

        sending = true
        try {
            mRecorder?.stop()
        } catch (e: RuntimeException) {
            // stop() fails when nothing has been recorded
        } finally {
            mRecorder?.release()
            mRecorder = null
        }
        playTone()

        // The path becomes a Uri with no scheme. If the retriever cannot read the file it throws,
        // the upload is skipped, and the outer catch only logs.
        val uri = Uri.parse(audioFile!!.absolutePath)
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(context, uri)

            // The recording goes as the "Audio" part with file name audio.mp4 and type audio/mp4,
            // and the recipient goes in the "ToUserId" form field.
            val reqFileBody = RequestBody.create(MediaType.parse("audio/mp4"), audioFile!!)
            val filePart = MultipartBody.Part.createFormData("Audio", "audio.mp4", reqFileBody)

            val namePart = MultipartBody.Part.createFormData("ToUserId", toUserId.toString())

            // A blurred chat sends the user to the YaMax screen instead of uploading, and the
            // recording file is kept.
            if (adapter.isHasBlur) {
                showYaMaxRequiredForChatsDialog()
            } else {
                sending = true

                yammyService2.value.sendAudioMessageObservable2(filePart, namePart)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            if (it.isStatus) {

                                Amplitude.getInstance().logEvent("Voice message send")
                                loadNext(after = adapter.after)
                                // The recording is deleted only after the server accepts it.
                                if (audioFile != null) {
                                    audioFile!!.delete()
                                    audioFile = null
                                }

                                requireView().findViewById<EmojiconEditText>(R.id.input)?.text!!.clear()
                                requireView().findViewById<EmojiconEditText>(R.id.input)?.requestFocus()

                                adapter.updateStatus(null, 1)


                            } else {
                                // Uses the same code handling as a text send, except that there is
                                // no separate low-balance branch.
                                val code = (it.data as Map<String, Double>)["code"]
                                val localized = (it.data as Map<String, String>)["localized"]

                                if (code == 531.0) {
                                    replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                                } else if (code == 545.0) { // It will not added

                                } else if (code == 553.0) { // No profile filled
                                    showDialogFillProfile(opponentInfo.name, opponentInfo.photo)
                                } else if (code == 556.0) {
                                    replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                                } else { // Unknown error
                                    App.toast(localized!!)
                                }
                            }
                            sending = false
                        },
                        {
                            sending = false
                            App.toast(getString(R.string.chat_network_error))
                            Log.d(javaClass.name, "Can't sendAudioMessageObservable2" + it.message)
                        })
            }
        } catch (e: RuntimeException) {
            Log.d(javaClass.name, e.message ?: "")
        }
        // This runs as soon as the request is dispatched, not when it finishes, because the upload
        // is subscribed on the io scheduler. The callbacks also set the flag to false when the
        // reply comes.
        sending = false
    }

    /**
     * Plays a 200 ms beep at volume 100 of ToneGenerator's 0 to 100 scale and vibrates for 50 ms.
     * The delayed release clears the field only if no newer tone has replaced it; a failure to
     * create the generator is logged.
     */
    internal fun playTone() {
        try {
            toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 200)
            val tone = toneGenerator
            Handler(Looper.getMainLooper()).postDelayed({
                tone?.release()
                if (toneGenerator === tone) toneGenerator = null
            }, 200)
            vibro?.vibrate(50)
        } catch (ex: Exception) {
            Log.d(javaClass.name, ex.message ?: "")
        }
    }


    /**
     * Shows a four-step tutorial in which each tap on the root moves to the next visible step.
     * After the last step it saves first_chat_screen, so showTutorial skips it next time, and then
     * checks the gift start.
     */
    private fun showStudiedDialog() {
        mDialog?.dismiss()
        mDialog = Dialog(requireContext(), R.style.CustomDialog)
        mDialog?.setCancelable(true)
        mDialog?.setContentView(R.layout.stud_dialog_chat)
        val typeface = App.fontNormal

        val rootFrame: FrameLayout? = mDialog?.findViewById(R.id.root_chat) as FrameLayout?
        val firstStep: FrameLayout? = mDialog?.findViewById(R.id.first_step_chat) as FrameLayout?
        val secondStep: FrameLayout? = mDialog?.findViewById(R.id.second_step_chat) as FrameLayout?
        val thirdStep: FrameLayout? = mDialog?.findViewById(R.id.third_step_chat) as FrameLayout?
        val fourStep: FrameLayout? = mDialog?.findViewById(R.id.four_step_chat) as FrameLayout?

        val text: TextView? = mDialog?.findViewById(R.id.text_chat) as TextView?
        val text2: TextView? = mDialog?.findViewById(R.id.text_chat_2) as TextView?
        val text3: TextView? = mDialog?.findViewById(R.id.text_chat_3) as TextView?
        val textSticker: TextView? = mDialog?.findViewById(R.id.textSticker) as TextView?
        val textTranslator: TextView? = mDialog?.findViewById(R.id.textTranslator) as TextView?
        val textCamera: TextView? = mDialog?.findViewById(R.id.textCamera) as TextView?
        val textGift: TextView? = mDialog?.findViewById(R.id.textGift) as TextView?
        val textGallery: TextView? = mDialog?.findViewById(R.id.textGallery) as TextView?
        val textComplaint: TextView? = mDialog?.findViewById(R.id.textComplaint) as TextView?
        val textClear: TextView? = mDialog?.findViewById(R.id.textClear) as TextView?
        val textBlock: TextView? = mDialog?.findViewById(R.id.textBlock) as TextView?


        text?.typeface = typeface
        text2?.typeface = typeface
        text3?.typeface = typeface
        textSticker?.typeface = typeface
        textTranslator?.typeface = typeface
        textCamera?.typeface = typeface
        textGift?.typeface = typeface
        textGallery?.typeface = typeface
        textComplaint?.typeface = typeface
        textClear?.typeface = typeface
        textBlock?.typeface = typeface



        // Steps are checked in order and the first visible one decides the move, so exactly one
        // step advances per tap.
        rootFrame?.setOnClickListener {
            if (firstStep != null && firstStep.visibility == View.VISIBLE) {
                firstStep.visibility = View.GONE
                secondStep?.visibility = View.VISIBLE
            } else if (secondStep != null && secondStep.visibility == View.VISIBLE) {
                firstStep?.visibility = View.GONE
                secondStep.visibility = View.GONE
                thirdStep?.visibility = View.VISIBLE
            } else if (thirdStep != null && thirdStep.visibility == View.VISIBLE) {
                thirdStep.visibility = View.GONE
                fourStep?.visibility = View.VISIBLE
            } else if (fourStep != null && fourStep.visibility == View.VISIBLE) {
                Prefs.putBoolean("first_chat_screen", true)
                mDialog?.dismiss()
                checkIfStartWithGift()
            }
        }

        mDialog?.show()
    }

    /**
     * Undoes onStart in reverse: it unregisters both receivers, stops ChatService and shows the
     * tabs again.
     */
    override fun onStop() {
        popupMenu?.dismiss()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(chatedReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(chatMessageStatusReceiver)
        activity!!.stopService<ChatService>("showNotification" to true)
        showTabs(true)
        showProgress(false)
        super.onStop()
    }

    /**
     * Shows the tutorial until it has been completed once; after that it goes straight to the gift
     * check.
     */
    private fun showTutorial() {
        if (!Prefs.getBoolean("first_chat_screen", false)) {
            showStudiedDialog()
        } else {
            checkIfStartWithGift()
        }
    }

    /**
     * The companion flag is cleared before makeGift, so the gift screen opens at most once per
     * newInstance call.
     */
    private fun checkIfStartWithGift() {
        if (startWithGift) {
            startWithGift = false
            makeGift()
        }
    }

    /**
     * A grant arms the record button and continues to showTutorial. A denial disarms the button,
     * toasts, and shows an alert that offers app settings.
     */
    private fun checkAudioPermission() {
        Dexter.withActivity(mainActivity)
            .withPermission(Manifest.permission.RECORD_AUDIO)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    requireView().findViewById<RecordButton>(R.id.record_button)?.setListenForRecord(true)
                    showTutorial()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    App.toast(getString(R.string.need_permission_audio_record))
                    requireView().findViewById<RecordButton>(R.id.record_button)?.setListenForRecord(false)
                    showAlert()
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * Both buttons dismiss the alert, and the dismiss listener then calls showTutorial, so the
     * tutorial or gift flow still runs after a denial.
     */
    private fun showAlert() {
        var simpleAlert =
            AlertDialog.Builder(context).create()
        simpleAlert.setTitle(getString(R.string.chat_audio_error))
        simpleAlert.setButton(android.app.Dialog.BUTTON_POSITIVE, "ОК") { di, i -> simpleAlert.dismiss();  }
        simpleAlert.setButton(android.app.Dialog.BUTTON_NEGATIVE, getString(R.string.settings)) { di, i -> simpleAlert.dismiss(); openSettings() }
        simpleAlert.setOnDismissListener { showTutorial() }
        simpleAlert.show()
    }

    /**
     * Opens the system's app-details screen for this package, where the microphone permission can
     * be granted by hand.
     */
    private fun openSettings()
    {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity?.packageName))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity!!.startActivity(intent)
    }

    /**
     * Copies translateChats into isEnable. A null value throws inside the success lambda and ends
     * up in the logging error lambda.
     */
    private fun checkTranslator() {

        yammyService.value.getSettingsObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isEnable = it.data!!.translateChats!! },
                { Log.d(javaClass.name, "Can't settingsObservable" + it.message) })
    }

    /**
     * The strip and the pager get the same group list, with the pager receiving a mutable copy, so
     * their indices match for the jump in the strip's click handler.
     */
    private fun getStickerGroupList() {
        yammyService.value.getStickerGroupListObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    stickerGroupAdapter.setList(it.data!!)
                    stickerAdapter.setList(it.data!!.toMutableList())
                },
                { Log.d(javaClass.name, "Can't stickerGroupListObservable" + it.message) })
    }


    /**
     * Raises all three busy flags so that no page load runs during the upload. The image goes as
     * the "Image" part named image.jpg with type image/png, and the recipient goes in "ToUserId".
     */
    internal fun uploadImageMessage(file: File, photoSource: String) {
        showProgressFlag = true
        sending = true
        loading = true
        val reqFileBody = RequestBody.create(MediaType.parse("image/png"), file)
        val filePart = MultipartBody.Part.createFormData("Image", "image.jpg", reqFileBody)
        val namePart = MultipartBody.Part.createFormData("ToUserId", toUserId.toString())
        yammyService2.value
            .sendMessage1Observable(filePart, namePart)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Both flags are cleared before loadNext below, which would otherwise return
                    // at once. The local file is deleted on any server reply, whether accepted or
                    // refused.
                    showProgressFlag = false
                    sending = false
                    loading = false
                    file.delete()

                    if (it.isStatus) {

                        loadNext(after = adapter.after)
                        adapter.updateStatus(null, 1)

                        sendPhotoEvent(photoSource)


                    } else {
                        val code = (it.data as Map<String, Double>)["code"]
                        val localized = (it.data as Map<String, String>)["localized"]

                        if (code == 531.0) {
                            replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                        } else if (code == 545.0) { // It will not added

                        } else if (code == 556.0) {
                            replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                        } else if (code == 553.0) { // No profile filled
                            showDialogFillProfile(opponentInfo.name, opponentInfo.photo)
                        } else { // Unknown error
                            App.toast(localized!!)
                        }

                        showProgress(false)
                    }
                    sending = false
                },
                {
                    sending = false
                    loading = false
                    showProgress(false)
                    App.toast(getString(R.string.chat_network_error))
                    Log.d(javaClass.name, "Can't sendMessage1Observable" + it.message)
                })
    }

    /**
     * A gallery pick is copied into filesDir as "img" plus the millisecond clock, so the cropper
     * gets a local file. A finished crop from either the gallery or the camera path is uploaded
     * with the photo source "gallery".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GALLERY_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                try {

                    file = File(context!!.filesDir, "img" + Date().time)

                    val contentResolver = mainActivity!!.contentResolver
                    val imageUri = data!!.data
                    val inputStream = contentResolver.openInputStream(imageUri!!)
                    file!!.createNewFile()

                    // use() closes both the content stream and the output stream, even when the
                    // copy throws.
                    inputStream?.use { input -> FileOutputStream(file!!).use { input.copyTo(it) } }

                    file!!.absolutePath
                    CropImage.activity(Uri.fromFile(file))
                        .setAspectRatio(2, 2)
                        .start(context!!, this)
                } catch (e: IOException) {
                    Log.d(javaClass.name, e.message ?: "")
                }

            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri.toString()
                val uri = URI(resultUri)
                file = File(uri)
                uploadImageMessage(file!!, "gallery")
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.error
            }

        }
    }

    /**
     * Sends the sticker by id. On success it closes the sticker panel, fetches newer messages, and
     * restores the add-content and record buttons with the keyboard.
     */
    private fun sendSticker(toUserId: Long, sticker: Sticker) {
        sending = true
        // A pending voice recording is only marked for deletion when the process exits.
        audioFile?.let {
            it.deleteOnExit()
            audioFile = null
        }

        val chatObject = ChatObject("Sticker", null, sticker.image?.url!!)
        Chat(0L, myUserId, toUserId, System.currentTimeMillis() / 1000, chatObject, -1L)

        yammyService2.value
            .sendStickerFromChat2(toUserId, sticker.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    sending = false
                    if (it.isStatus) {

                        sendStickerEvent(sticker.stickerGroupId)
                        stickerLayout!!.visibility = View.GONE
                        loadNext(after = adapter.after)


                        requireView().findViewById<FrameLayout>(R.id.addContentFrame).visibility = View.VISIBLE
                        requireView().findViewById<RecordButton>(R.id.record_button).visibility = View.VISIBLE
                        requireView().findViewById<EmojiconEditText>(R.id.input)?.requestFocus()

                        requireView().findViewById<EmojiconEditText>(R.id.input)?.run {
                            val text = text
                            text?.clear()
                        }

                        imm!!.showSoftInput(requireView().findViewById<View>(R.id.input), InputMethodManager.SHOW_IMPLICIT)

                        adapter.updateStatus(null, 1)


                    } else {
                        val code = (it.data as Map<String, Double>)["code"]
                        val localized = (it.data as Map<String, String>)["localized"]

                        // For stickers, code 530 offers the balance top-up; the rest of the codes
                        // match the text send.
                        if (code == 530.0) {
                            showDialogAction(
                                getString(R.string.match_no_credit),
                                getString(R.string.cancel_action2),
                                getString(R.string.balans_add_2),
                                "low_balance"
                            )
                        } else if (code == 531.0) {
                            replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)

                        } else if (code == 545.0) { // It will not added

                        } else if (code == 553.0) { // No profile filled
                            showDialogFillProfile(opponentInfo.name, opponentInfo.photo)
                        } else if (code == 556.0) {
                            replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                        } else { // Unknown error
                            App.toast(localized!!)
                        }
                    }
                    sending = false
                    showProgress(false)
                },
                {
                    sending = false
                    App.toast(getString(R.string.chat_network_error))
                    Log.d(javaClass.name, "Can't sendStickerFromChat2" + it.message)
                })
    }

    /**
     * Throws if called before onCreateView has set stickerLayout.
     */
    internal fun showStickers(show: Boolean) {
        stickerLayout!!.visibility = if (show) View.VISIBLE else View.GONE
    }


    /**
     * Group id 5 is sent as the user property "stickerGroupId - 5" before the send event.
     */
    fun sendStickerEvent(stickerType: Long) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("sticker_type", "stickerGroupId - $stickerType")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Sticker send")
    }

    /**
     * The source string passed by the caller ("gallery" from onActivityResult) becomes a user
     * property.
     */
    fun sendPhotoEvent(photoSource: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("photo_source", photoSource)
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Photo send")
    }



    /**
     * Shows a full-screen dialog with a transparent background and a light dim. The first button
     * only dismisses. The second dismisses and then runs the named action: "unblock", "block",
     * "clear" or "low_balance"; any other value only dismisses. For low_balance the action string
     * is also the billing screen's source.
     */
    internal fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String) {
        val typeface = App.fontNormal

        val dialog = context?.run { Dialog(this) }

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setContentView(R.layout.dialog_with_action)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setDimAmount(0.2f)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val text = dialog?.findViewById(R.id.title) as TextView?
        text?.typeface = typeface
        text?.text = dialogTitle


        val button = dialog?.findViewById(R.id.firstButtonText) as TextView?
        button?.typeface = typeface
        button?.text = firstBtn

        val button2 = dialog?.findViewById(R.id.secondButtonText) as TextView?
        button2?.typeface = typeface
        button2?.text = secondBtn

        button?.setOnClickListener { dialog?.dismiss() }

        button2?.setOnClickListener {
            dialog?.dismiss()
            when (action) {
                "unblock" -> unBlockUser()
                "block" -> blockUser()
                "clear" -> cleanChat()
                "low_balance" -> replaceFragment(NewBillingServicesFragment.newInstance(action), true)
            }
        }
        dialog?.show()
    }

    /**
     * The avatar URL is the current API base, then the image path, then "200?Token=", then the
     * access token. The start button opens the user's own profile editor.
     */
    internal fun showDialogFillProfile(usrName: String?, userImage: String?) {
        val typeface = App.fontNormal
        val typeFaceBold = App.fontBold
        val currentAPI = apiChanger.getCurrentApi()

        val dialog = context?.run { Dialog(this) }

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setContentView(R.layout.dialog_for_fill_profile)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setDimAmount(0.2f)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val avatar = dialog?.findViewById(R.id.avatar) as ImageView?

        val subTitle = dialog?.findViewById(R.id.subTitle) as TextView?
        val userName = dialog?.findViewById(R.id.userName) as TextView?
        val textStart = dialog?.findViewById(R.id.textStart) as TextView?
        val textClose = dialog?.findViewById(R.id.closeText) as TextView?

        subTitle?.typeface = typeface
        userName?.typeface = typeFaceBold
        textStart?.typeface = typeface
        textClose?.typeface = typeface

        Glide.with(context!!)
            .load(currentAPI + userImage + "200?Token=" + loginService.value.accessToken)
            .into(avatar!!)
        userName?.text = usrName

        subTitle?.text = getString(R.string.fill_private_profile3)


        textStart?.setOnClickListener {
            dialog?.dismiss()

            replaceFragment(NewMyProfileFragment.newInstance(true), true)
        }

        textClose?.setOnClickListener { dialog?.dismiss() }

        dialog?.show()
    }

    // Clear the whole chat on the server
    private fun cleanChat() {
        // The empty string written on success makes showCachedChat show nothing. The screen is
        // then replaced by the chat list.
        yammyService.value.observableCleanChat(toUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    Prefs.putString("CACHED_CHAT_WITH_USER_PREFIX$toUserId", "")

                    replaceFragment(ChatFragment(), false)
                },
                {
                    Log.d(javaClass.name, "Can't observableCleanChat" + it.message)
                })
    }

    /**
     * After blocking, loadChat() without forceReload appends newer messages and refreshes the
     * block field, which updates the menu label.
     */
    private fun blockUser() {
        yammyService.value.blockUserObservable(toUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Amplitude.getInstance().logEvent("User block")
                    loadChat()
                },
                {
                    Log.d(javaClass.name, "Can't blockUserObservable" + it.message)
                })
    }

    private fun unBlockUser() {
        yammyService.value.unBlockUserObservable(toUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Amplitude.getInstance().logEvent("User unblock")
                    loadChat()
                },
                {
                    Log.d(javaClass.name, "Can't unBlockUserObservable" + it.message)
                })
    }

    /**
     * On success it toasts and refreshes isEnable. A refusal with code 540 opens the translator
     * offer dialog, and any other refusal is ignored.
     */
    internal fun enableTranslator() {
        yammyService2.value.enableTranslator(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.isStatus) {
                        App.toast(getString(R.string.chat_translate_on))
                        checkTranslator()
                    } else {
                        if ((it.data as Map<String, Double>)["code"] == 540.0) {
                            showTranslatorDialog()
                        }
                    }
                },
                { Log.d(javaClass.name, "Can't enableTranslator" + it.message) })
    }

    /**
     * Does not check isStatus; any reply toasts and re-reads the setting.
     */
    internal fun disableTranslator() {
        yammyService.value.enableTranslator(false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    App.toast(getString(R.string.chat_translate_off))
                    checkTranslator()
                },
                { Log.d(javaClass.name, "Can't enableTranslator" + it.message) })
    }

    /**
     * textInfo2 leads to the billing screen with the source "chat"; the plain button only
     * dismisses.
     */
    private fun showTranslatorDialog() {

        val typefaceFontNormal = App.fontNormal
        val typefaceFontBold = App.fontBold

        val dialog = context?.run { Dialog(requireContext()) }
        if (dialog != null) if (!dialog.isShowing) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.layout_for_translator)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setDimAmount(0.2f)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val textTitle = dialog.findViewById(R.id.textTitle) as TextView?
            textTitle?.typeface = typefaceFontBold
            val textSubTitle = dialog.findViewById(R.id.textSubTitle) as TextView?
            val textInfo = dialog.findViewById(R.id.textInfo) as TextView?
            val textInfo2 = dialog.findViewById(R.id.textInfo2) as TextView?
            val btn = dialog.findViewById(R.id.btnText) as TextView?
            textSubTitle?.typeface = typefaceFontNormal
            textInfo?.typeface = typefaceFontNormal
            textInfo2?.typeface = typefaceFontNormal
            btn?.typeface = typefaceFontNormal


            textInfo2?.setOnClickListener {
                dialog.dismiss()

                replaceFragment(NewBillingServicesFragment.newInstance("chat"), true)
            }

            btn?.setOnClickListener { dialog.dismiss() }

            dialog.show()
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into filesDir/saved_images, named Shutta_ followed
     * by the yyyyMMdd_HHmmss clock. Two saves within the same second overwrite each other. A
     * compression failure is only logged, and the file is still returned and scanned.
     */
    internal fun saveImage(finalBitmap: Bitmap): File {
        val myDir = File(context!!.filesDir.toString() + "/saved_images")
        myDir.mkdirs()

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fName = "Shutta_$timeStamp.jpg"
        val file = File(myDir, fName)

        if (file.exists())
            file.delete()
        try {
            FileOutputStream(file).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

        } catch (e: Exception) {
            Log.d(javaClass.name, "Can't compress file" + e.message)
        }

        refreshAndroidGallery(Uri.fromFile(file))

        return file
    }

    /**
     * Asks the media scanner to index the file, then toasts a confirmation one second later on the
     * main looper.
     */
    private fun refreshAndroidGallery(fileUri: Uri) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = fileUri
        context!!.sendBroadcast(intent)
        Handler(Looper.getMainLooper()).postDelayed({ App.toast(getString(R.string.chat_photo_saved)) }, 1000)
    }

    /**
     * A false notifyOnChat setting opens NotificationOnDialog; a null one throws into the logging
     * error lambda.
     */
    private fun checkNotifSettings() {
        yammyService.value.getSettingsObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (!it.data!!.notifyOnChat!!)
                        NotificationOnDialog.show(fragmentManager,"NotificationOnDialog")
                },
                { Log.d(javaClass.name, "Can't settingsObservable" + it.message) })
    }

    /**
     * Any INTENT_CHATED broadcast marks the opponent online and, when nothing is loading or
     * sending, fetches messages after the newest one.
     */
    private val chatedReceiver = object : BroadcastReceiver() {
        override
        fun onReceive(context: Context?, intent: Intent?) {
            opponentInfo.isOnline = true
            updateOnlineStatusLabel()

            if (!loading && !sending) {
                loadNext(0, adapter.after)
            }
        }
    }


    /**
     * Delivery and seen broadcasts carry an ActivityLineObject under "message". The adapter
     * updates that row's status and the opponent is shown as online; a broadcast without it is
     * ignored.
     */
    private val chatMessageStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Get extra data included in the Intent
            val message = intent?.extras?.getParcelable<ActivityLineObject>("message")

            message?.let {
                adapter.updateStatus(it)

                opponentInfo.isOnline = true
                updateOnlineStatusLabel()
            }
        }
    }

    /**
     * Zero cursors are left out of the request: loadNext(after = 120) sends after "120" and no
     * before. A page with before set is prepended; otherwise it is appended and the list scrolls
     * to the end. If appending grew the list, loadNext clears loading and calls itself with the
     * new after cursor, repeating until a page adds nothing.
     */
    internal fun loadNext(before: Long = 0, after: Long = 0) {

        if (!loading && !sending) {
            loading = true


            var afterParam: String? = after.toString()
            var beforeParam: String? = before.toString()

            if (after == 0.toLong()) {
                afterParam = null
            }

            if (before == 0.toLong()) {
                beforeParam = null
            }


            yammyService.value
                .getChatRoomObservable(toUserId, beforeParam, afterParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {

                        if (!it.data!!.isEmpty()) {

                            if (before != 0L) {
                                adapter.addBefore(it.data!!)
                            } else {
                                val itemCount = adapter.getItemCount()
                                adapter.addAfter(it.data!!)
                                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                                    .scrollToPosition(adapter.getItemCount() - 1)

                                if (itemCount != adapter.getItemCount()) {
                                    // loading is reset before the recursive call, because loadNext
                                    // returns at once while it is true.
                                    loading = false
                                    loadNext(after = adapter.after)
                                    return@subscribe
                                }
                            }

                        }
                        loading = false
                        showProgress(false)
                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipyrefreshlayout)?.isRefreshing = false
                    },
                    {
                        Log.d(javaClass.name, "Can't getChatRoomObservable" + it.message)
                        loading = false
                        showProgress(false)
                        requireView().findViewById<SwipyRefreshLayout>(R.id.swipyrefreshlayout)?.isRefreshing = false
                    })

        }
    }

    /**
     * Removes the back-stack listener added in onActivityCreated and resets the companion's
     * chatWithUser to 0.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        popup?.dismiss()
        popupTop?.dismiss()
        mainActivity?.supportFragmentManager?.removeOnBackStackChangedListener(backStackListener)
        chatWithUser = 0
    }

    /**
     * Companion fields are shared by every instance. startWithGift and chatWithUser hold whatever
     * the last newInstance call set, and sending is the busy flag that RecordCallback sets through
     * setSending.
     */
    companion object {
        fun newInstance(toUserId: Long, myUserId: Long, way: String, startWithGiftArg: Boolean = false, isBlur: Boolean = false): ChatRoomFragment {
            val args = Bundle()

            args.putLong(ARG_TO_USER_ID, toUserId)
            args.putLong(ARG_MY_USER_ID, myUserId)
            args.putString(ARG_WAY, way)
            args.putBoolean(ARG_BLUR, isBlur)

            startWithGift = startWithGiftArg
            // The id is stored as an Int here, and only its low 32 bits are kept.
            chatWithUser = toUserId.toInt()

            val fragment = ChatRoomFragment()

            fragment.arguments = args
            return fragment
        }

        val LOG_TAG = "ChatRoomFragment"
        private val ARG_TO_USER_ID = "u_id"
        private val ARG_MY_USER_ID = "my_u_id"
        private val ARG_WAY = "from_where"
        private val ARG_BLUR = "blur"
        private var startWithGift = false
        var sending = false
        var chatWithUser: Int = 0
        /**
         * Tags the picker intent in addFromGallery and is matched in onActivityResult.
         */
        val GALLERY_REQUEST_CODE = 2103
    }
}

// The call form RecordCallback uses for the companion's sending flag.
fun ChatRoomFragment.Companion.setSending(sending: Boolean) { ChatRoomFragment.sending = sending }
