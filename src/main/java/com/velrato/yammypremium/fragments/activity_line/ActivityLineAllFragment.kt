/*
 * Shows a scrollable feed of activity groups, refreshed from the server and from a cached JSON
 * copy in Prefs. onStart registers a local broadcast receiver and fills the adapter from the
 * cache. onResume reuses that cache if the last full load was under a minute ago; otherwise it
 * fetches again when logged in. getAllActivityLineItems loads pages by the before/after cursors,
 * guarded by isLoading. Adapter callbacks navigate by handing a fragment to
 * mainActivity.setFragment and then adding or replacing it in R.id.placeholder on the back stack.
 * Companion fields carry a one-time match-dialog request and the shared cache timestamp.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.activity_line.ActivityLineGroupAdapter
import com.velrato.yammypremium.adapters.activity_line.ActivityLineObjectAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.ActivityLineGroup
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.util.convertStringToProfile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_all.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Feed screen that also serves as the adapter's CallbackLineObject, since it passes itself into
 * ActivityLineGroupAdapter.
 */
@Suppress("KDocUnresolvedReference")
class ActivityLineAllFragment : BaseFragment(), Pageable,
        ActivityLineObjectAdapter.CallbackLineObject {

    /**
     * Set together with titleForDialog whenever dialogCallBack2 opens the match dialog.
     */
    private var imgForDialog: String? = null
    private var titleForDialog: String? = null
    /**
     * Holds only the most recent getAllActivityLineItems subscription; each call overwrites it,
     * and onDestroy disposes whatever is held then.
     */
    private var disposableAll: Disposable? = null

    private lateinit var activityLineGroupAdapter: ActivityLineGroupAdapter
    /**
     * Holds only the groups from the last response, not the adapter's full contents, so it can be
     * smaller than what is shown.
     */
    private var activityLineGroupList: MutableList<ActivityLineGroup>? = null
    /**
     * True while a getAllActivityLineItems request is in flight; both the success and error paths
     * reset it.
     */
    private var isLoading = false


    /**
     * Only receives while the fragment is started: onStart registers it for "custom-event-name"
     * and onStop unregisters it.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Badges are refreshed for every broadcast while logged in, whatever the EventType,
            // before the payload is inspected.
            if (loginService.value.isLoggedIn) {
                mainActivity!!.updateBadges()
            }

            intent.extras?.let {
                // EventType is compared by its toString form, so numeric and string extras match
                // alike; values outside the listed set do nothing beyond the badge update.
                if (it["EventType"] != null) {
                    val payload = it["EventType"].toString()
                    Log.d("svcom", "mMessageReceiver in activity fragment, type - $payload")
                    when (payload) {
                        "3", "4", "5", "6", "12", "14", "15", "19", "20", "21", "22", "23", "24",
                        -> {
                            // Both requests use cursors 0, 0. Zip emits only once both have
                            // answered, and an error in either skips the whole update.
                            val response = yammyService.value.getActivityLineObservable(0, 0)
                            val response2 = yammyService.value.getPublicProfileInfoObservable(0, 0)
                            val zipped = Observable.zip(response, response2,
                                BiFunction<ModelsResponse<ActivityLineGroup>, ModelSimpleResponse<String>,
                                        Pair<ModelsResponse<ActivityLineGroup>, ModelSimpleResponse<String>>> { t1, t2 -> Pair(t1, t2) })
                            // A null data field or a failed profile conversion throws inside the
                            // success lambda; RxJava 2 passes that to the error lambda, which logs
                            // it.
                            zipped.subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { pair ->
                                        val profile = pair.first.data!!
                                        // The fresh groups go through addAfter rather than
                                        // setList, so what is already shown is kept.
                                        activityLineGroupAdapter.addAfter(profile)

                                        val profile2 = pair.second.data!!.convertStringToProfile()!!
                                        Prefs.putString(
                                            "my_profile_public",
                                            Gson().toJson(profile2)
                                        )
                                        // The public-profile timestamp uses time since boot,
                                        // unlike lastCached, which uses wall-clock milliseconds.
                                        Prefs.putLong(
                                            "time_of_update_public",
                                            SystemClock.elapsedRealtime()
                                        )
                                    },
                                    { t -> Log.d(javaClass.name, "Can't getActivityLineObservable" + t.message) })
                        }

                    }
                }
            }
        }
    }

    /**
     * Pageable hook: clears the keyboard and refreshes badges each time this page becomes visible.
     */
    override fun onVisible() {
        hideKeyboard()
        mainActivity!!.updateBadges()
    }

    override fun onStart() {
        super.onStart()
        hideKeyboard()
        LocalBroadcastManager.getInstance(mainActivity!!).registerReceiver(mMessageReceiver,
            IntentFilter("custom-event-name"))
        // The cached list is shown right away on every start, before onResume decides whether a
        // network fetch is needed.
        loadListFromCache()
    }

    /**
     * Replaces the adapter contents with the last full first-page response stored in Prefs. With
     * no cached value it does nothing. Any parse or adapter error is swallowed, so the list stays
     * as it was.
     */
    private fun loadListFromCache() {
        try {
            val list: List<ActivityLineGroup>
            val activityLine = Prefs.getString("CACHED_EVENTS_LIST_KEY", null)
            if (activityLine != null) {
                list =
                    Gson().fromJson<List<ActivityLineGroup>>(activityLine,
                        object : TypeToken<List<ActivityLineGroup>>() {}.type)
                activityLineGroupAdapter.setList(list)
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
        // Example: a full load at time T lets a resume at T+30 s reuse the cache, while a resume
        // at T+90 s, or one with an empty adapter, fetches again if logged in.
        if (activityLineGroupAdapter.itemCount != 0 && System.currentTimeMillis() - lastCached < 60000) {
            loadListFromCache()
        } else if (loginService.value.isLoggedIn) {
            getAllActivityLineItems()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_all, container, false)
    }

    /**
     * Builds the adapter and its navigation callbacks, wires swipe refresh, and shows a pending
     * match dialog. The scroll-to-bottom callback asks for older items with adapter.before and no
     * progress flag.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated view starts without the loading guard held, so a fetch left over from a
        // destroyed view cannot block the new one.
        isLoading = false
        rlEmptyList.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setEmptyView(rlEmptyList)

        /**
         * adapters declaration
         */
        activityLineGroupAdapter = ActivityLineGroupAdapter(apiChanger, profileCallback = { userId ->
            if (App.primaryPhotoRequired())
                replaceFragment(GetYamaxFragment(), true)
            else {
                // Profile-opening callbacks first check App.primaryPhotoRequired and send the user
                // to GetYamaxFragment instead. The private variant below passes true as the third
                // argument where this one passes false.
                mainActivity!!.setFragment(NewUserProfileFragment.newInstance(userId, "all", false))
                AmplUtil.log("Events open profile tap")
                val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
                // Added rather than replaced, so the feed stays underneath and comes back on back
                // navigation.
                transaction.add(R.id.placeholder, mainActivity!!.getFragment()!!, "profile_tag")
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }, chatcallback = { userId, dialogId ->
            mainActivity!!.setFragment(ChatRoomFragment.newInstance(userId, dialogId, ""))
            val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.placeholder,
                mainActivity!!.getFragment()!!,
                "chat_room_tag")
            transaction.addToBackStack(null)
            transaction.commit()
        }, giftCallBack = { _ ->

        }, invisCallback = {
            mainActivity!!.setFragment(NewBillingServicesFragment())
            val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
            transaction.add(R.id.placeholder, mainActivity!!.getFragment()!!, "billing_tag")
            transaction.addToBackStack(null)
            transaction.commit()
        }, profilePrivateCallback = { id ->
            if (App.primaryPhotoRequired())
                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE), true)
            else {
                // Same flow as the public profile, but with the private flag set and its own tag.
                AmplUtil.log("Events open profile tap")
                mainActivity!!.setFragment(NewUserProfileFragment.newInstance(id,
                    "all",
                    true))
                val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
                transaction.add(R.id.placeholder, mainActivity!!.getFragment()!!, "private_tag")
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }, this, giftReplyCallBack = { id, _, lineId ->
            sendGiftTapEvent()
            mainActivity!!.setFragment(NewGiftsFragment.newInstance(id, "GIFT_REPLY_REQUEST", lineId, 0L))
            val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
            transaction.add(R.id.placeholder, mainActivity!!.getFragment()!!, "gift_reply_tag")
            transaction.addToBackStack(null)
            transaction.commit()
        }, giftReplyCallBack2 = { lineId, id ->
            sendGiftTapEvent()
            mainActivity!!.setFragment(NewGiftsFragment.newInstance(id,
                    "GIFT_REQUEST_PRIVATE",
                    0L,
                    profileLevel = lineId))
            val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
            transaction.add(R.id.placeholder, mainActivity!!.getFragment()!!, "request_private_tag")
            transaction.addToBackStack(null)
            transaction.commit()
        }, obtainCallBack = {
            showDialogAction(getString(R.string.match_no_credit),
                getString(R.string.cancel_action2),
                getString(R.string.balans_add_2),
                "low_balance")

        }, dialogCallBack = {
            replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)

        }, giftedCallBack = { userId ->
            sendGiftTapEvent()
            mainActivity!!.setFragment(NewGiftsFragment.newInstance(userId, "GIFT_FOR_PROFILE", 0L, 0L))
            val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
            transaction.add(R.id.placeholder, mainActivity!!.getFragment()!!, "request_private_tag")
            transaction.addToBackStack(null)
            transaction.commit()

        }, dialogCallBack2 = { name, _, image ->
            titleForDialog = name
            imgForDialog = image
            showDialogWithMatch(name, image)

        }, likeCallBack = {
            if (App.primaryPhotoRequired())
                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.ACTIVATED_YAMAX), true)
            else {
                AmplUtil.log("Events open profile tap")
                // fromUserId is asserted non-null; a like entry without it throws here.
                mainActivity!!.setFragment(NewUserProfileFragment.newInstance(it.fromUserId!!, "all", false))
                val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
                transaction.add(R.id.placeholder, mainActivity!!.getFragment()!!, "profile_tag")
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }, callBackScrollOnBottom = {
            Log.d(LOG_TAG, "need load before  $it")
            getAllActivityLineItems(activityLineGroupAdapter.before, isshowProgres = false)
        })

        /**
         * and recyclerview
         */
        recyclerView.adapter = activityLineGroupAdapter

        /**
         * swipetorefresh
         */
        swipyrefreshlayout.setOnRefreshListener {
            // A pull from the top reloads from cursor 0, which replaces the list and rewrites the
            // cache. A pull from the bottom requests items before the adapter's current before
            // cursor.
            when (it) {
                SwipyRefreshLayoutDirection.TOP -> getAllActivityLineItems()
                else -> getAllActivityLineItems(activityLineGroupAdapter.before)
            }
            // The spinner is cleared as soon as the request is issued, not when it finishes; the
            // success path clears it again.
            swipyrefreshlayout?.isRefreshing = false
        }

        // Shows the exchange dialog once per process. The flag starts true, so the non-null name
        // and image are what actually gate it, and the flag is cleared first so later view
        // creations skip it.
        if (startWithAcceptExchange && startWithAcceptExchangeUserName != null && startWithAcceptExchangeUserImage != null) {
            startWithAcceptExchange = false
            showDialogWithMatch(startWithAcceptExchangeUserName!!,
                startWithAcceptExchangeUserImage!!)
        }

        // Applies the app font to the empty-state view, which the layout inflater does not do on
        // its own.
        FontHelper.overrideTypeface(rlEmptyList)
    }

    /**
     * Tags the user with screen_name "events" before logging the tap, so the property is set when
     * the event is recorded.
     */
    private fun sendGiftTapEvent() {
        val userUpdate = JSONObject()
        try {
            userUpdate.put("screen_name", "events")
        } catch (e: JSONException) {
            // Invalid value provided in JSONObject
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(userUpdate)
        Amplitude.getInstance().logEvent("Gift button tap")
    }

    /**
     * Opens the default GetYamaxFragment when the adapter asks for its dialog.
     */
    override fun fragmentDialogShow() {
        replaceFragment(GetYamaxFragment(), true)
    }

    /**
     * Loads one page, where before and after act as cursors and 0 means unset; calls made while a
     * load is running are dropped, not queued. The activity_line fragment's badges are updated
     * right after subscribing, without waiting for the response.
     */
    private fun getAllActivityLineItems(
        before: Long = 0, after: Long = 0,
        isshowProgres: Boolean = true,
    ) {
        if (isLoading) return
        isLoading = true
        disposableAll = yammyService.value.getActivityLineObservable(before, after)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ modelAl ->
                activityLineGroupList = modelAl.data!!.toMutableList()
                // Any response with before == 0 overwrites the cache and its timestamp, including
                // one for an after-only request.
                if (before == 0L) {
                    Prefs.putString("CACHED_EVENTS_LIST_KEY",
                        Gson().toJson(activityLineGroupList))
                    lastCached = System.currentTimeMillis()
                }
                // With both cursors 0 the list is replaced. A non-zero before takes the addBefore
                // branch even when after is also set. Otherwise the groups go to addAfter.
                if (before == 0L && after == 0L) {
                    activityLineGroupAdapter.setList(activityLineGroupList!!)
                } else if (before != 0L) {
                    activityLineGroupAdapter.addBefore(activityLineGroupList!!)
                } else {
                    activityLineGroupAdapter.addAfter(activityLineGroupList!!)
                }
                // Safe call because the synthetic view can be null if the view was destroyed
                // before the response arrived.
                swipyrefreshlayout?.isRefreshing = false
                showProgress(false)
                isLoading = false
            }, { t ->
                Log.e(LOG_TAG, t.message.toString())
                showProgress(false)
                isLoading = false
            })

        (fragmentManager!!.findFragmentByTag("activity_line") as FragmentActivityLineNew?)?.updateBadges()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only the latest page request, so a later result cannot touch a dead fragment.
        disposableAll?.dispose()
    }

    /**
     * Full-screen transparent dialog with a title and two buttons. The first button just
     * dismisses. The second dismisses and opens billing with the action string, for example
     * "low_balance" from obtainCallBack.
     */
    private fun showDialogAction(
        dialogTitle: String,
        firstBtn: String,
        secondBtn: String,
        action: String,
    ) {
        val typeFace = App.fontNormal

        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back or an outside tap also closes it, with the same effect as the first button.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_with_action)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        val dialogTitleText = dialog.findViewById(R.id.title) as TextView
        dialogTitleText.typeface = typeFace
        dialogTitleText.text = dialogTitle

        val firstButtonText = dialog.findViewById(R.id.firstButtonText) as TextView
        firstButtonText.typeface = typeFace
        firstButtonText.text = firstBtn

        val secondButtonText = dialog.findViewById(R.id.secondButtonText) as TextView
        secondButtonText.typeface = typeFace
        secondButtonText.text = secondBtn

        firstButtonText.setOnClickListener {
            dialog.dismiss()
        }

        secondButtonText.setOnClickListener {
            dialog.dismiss()
            replaceFragment(NewBillingServicesFragment.newInstance(action), true)
        }

        dialog.show()
    }

    /**
     * Non-cancelable dialog, so only Start, which opens GetYamaxFragment, or Close can dismiss it.
     */
    private fun showDialogWithMatch(name: String, image: String) {
        val dialog = Dialog(context!!, R.style.CustomDialog)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_for_exchange_with_yamax)

        // The API base is read each time the dialog opens, so it follows the current apiChanger
        // setting.
        val url = apiChanger.getCurrentApi()

        val typeFace = App.fontNormal
        val typeFaceBold = App.fontBold

        val dialogTitle = dialog.findViewById(R.id.title) as TextView
        val dialogText = dialog.findViewById(R.id.text) as TextView
        val dialogSubTitle = dialog.findViewById(R.id.subTitle) as TextView
        val dialogStart = dialog.findViewById(R.id.textStart) as TextView
        val dialogCloseText = dialog.findViewById(R.id.closeText) as TextView
        val dialogAvatar = dialog.findViewById(R.id.avatar) as ImageView

        dialogTitle.typeface = typeFaceBold
        dialogTitle.text = name + " " + getString(R.string.exchange_text3)

        dialogText.typeface = typeFace

        dialogSubTitle.typeface = typeFace

        dialogStart.typeface = typeFace

        dialogCloseText.typeface = typeFace

        // The URL is built by plain concatenation (base, then image, then "200?Token=" and the
        // access token), so image must supply its own separators.
        Glide.with(this).load(url + image + "200?Token=" + loginService.value.accessToken)
            .into(dialogAvatar)

        dialogStart.setOnClickListener {
            dialog.dismiss()
            replaceFragment(GetYamaxFragment(), true)
        }

        dialogCloseText.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart; broadcasts sent while stopped are not received.
        LocalBroadcastManager.getInstance(mainActivity!!).unregisterReceiver(mMessageReceiver)
    }

    /**
     * Shared by every instance in the process, so a recreated fragment still sees the previous
     * cache time and the pending-dialog values.
     */
    companion object {

        private val LOG_TAG = ActivityLineAllFragment::class.java.canonicalName
        var startWithAcceptExchange = true
        var startWithAcceptExchangeUserImage: String? = null
        var startWithAcceptExchangeUserName: String? = null
        /**
         * Wall-clock time of the last cached first-page load; 0 until one succeeds, so the first
         * resume always counts as stale.
         */
        private var lastCached: Long = 0
    }

}

/**
 * Companion extensions that just assign the shared fields; they act the same as setting
 * startWithAcceptExchange and the related fields directly.
 */
fun ActivityLineAllFragment.Companion.setStartWithAcceptExchange(v: Boolean) { startWithAcceptExchange = v }
fun ActivityLineAllFragment.Companion.setStartWithAcceptExchangeUserName(v: String?) { startWithAcceptExchangeUserName = v }
fun ActivityLineAllFragment.Companion.setStartWithAcceptExchangeUserImage(v: String?) { startWithAcceptExchangeUserImage = v }
