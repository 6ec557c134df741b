/*
 * Shows the signed-in user's matches in a swipe-to-refresh list and keeps that list current. Each
 * load zips a matches request with a public-profile request. Both run off the main thread. The
 * combined result either replaces the adapter's list or is added at one end, using the cursors the
 * adapter returns from getBefore and getAfter. After a load succeeds while the fragment is at
 * least started, a local broadcast receiver is registered. An EventType of "12" makes it reload
 * the whole list, and onStop unregisters it. Row callbacks open chat, profile or paywall screens.
 * Subscriptions gather in compositeMatches and are cleared in onDestroy.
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
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.activity_line.ActivityLineMatchesAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_matches.view.*

import org.json.JSONException
import org.json.JSONObject

class MatchesFragment : BaseFragment(), Pageable {

    companion object {
        private val LOG_TAG = MatchesFragment::class.java.canonicalName
    }

    /**
     * Holds only the latest load's subscription, because each getMatchesItems call overwrites it.
     * Every one is also added to compositeMatches.
     */
    private var disposableMatches: Disposable? = null
    private val compositeMatches = CompositeDisposable()
    /**
     * Set from each getMatchesItems result after locale translation. The receiver's reload builds
     * its own profile and leaves this field unchanged.
     */
    private var publicProfile: PublicProfile? = null
    /**
     * Assigned in onViewCreated, which runs before onStart, so the load started from onStart finds
     * it initialized.
     */
    private lateinit var activityLineMatchesAdapter: ActivityLineMatchesAdapter

    /**
     * Listens for local "custom-event-name" broadcasts. It refreshes badges when logged in. Only
     * EventType "12" triggers a full reload with before=0 and after=0, which replaces the adapter
     * contents.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (loginService.value.isLoggedIn()) {
                mainActivity!!.updateBadges()
            }

            val extras = intent.extras
            // Read with get, so the value may be of any type. It is compared through toString, so
            // an Int 12 and a String "12" both match.
            val chanelId = extras?.get("EventType")

            if (chanelId != null && chanelId.toString() == "12") {
                compositeMatches.add(yammyService.value.getAllMatchesObservable(0, 0)
                    .zipWith( yammyService.value.getPublicProfileInfoObservable(0, 0), BiFunction { t1, t2 -> Pair(t1, t2) })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t2 ->

                        val profile: PublicProfile = ProfileService.translate(convertStringToProfile(t2.second.data!!), App.applicationContext!!.resources.configuration.locale.language)
                        // The profile is translated to the device locale's language, but unlike in
                        // getMatchesItems it is not stored in publicProfile or Prefs.
                        activityLineMatchesAdapter.setList(t2.first.data!!, profile)
                    }, { error ->
                        Log.d(javaClass.name, "Can't getAllMatchesObservable" + error.message)
                    }))
            }
        }
    }

    /**
     * Runs each time this page becomes visible. It hides the keyboard and refreshes badges but
     * does not reload the list.
     */
    override fun onVisible() {
        hideKeyboard()
        mainActivity!!.updateBadges()
    }

    override fun onStart() {
        super.onStart()
        hideKeyboard()
        // Both cursors default to 0, so every start replaces the list instead of extending it.
        if (loginService.value.isLoggedIn()) {
            getMatchesItems()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_matches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView.setEmptyView(requireView().llEmptyList)
        requireView().llEmptyList.visibility = View.GONE
        FontHelper.overrideTypeface(requireView().llEmptyList)

        // Callbacks by position: the first opens chat with a conversation id and user id. The next
        // two open the user profile and differ only in the final flag (true versus false). The
        // last sends a request without a gift. Profile taps go to the unlimited-chat paywall
        // instead when App.primaryPhotoRequired() is true.
        activityLineMatchesAdapter = ActivityLineMatchesAdapter(apiChanger, { convId: Long, userId: Long ->
            replaceFragment(ChatRoomFragment.newInstance(convId, userId, ""), addToBackStack = true)
        }, { it: Long ->
            if (App.primaryPhotoRequired()) {
                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), addToBackStack = true)
            } else {
                AmplUtil.log("Events open profile tap")
                replaceFragment(NewUserProfileFragment.newInstance(it, "matches", true), addToBackStack = true)
            }

        }, { it: Long ->
            if (App.primaryPhotoRequired()) {
                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), addToBackStack = true)
            } else {
                AmplUtil.log("Events open profile tap")
                replaceFragment(NewUserProfileFragment.newInstance(it, "matches", false), addToBackStack = true)
            }

        }, { userId ->
            val sended = getString(R.string.request_sended)
            // The toast appears before the request is sent, so the user sees it even when the
            // server later rejects the request.
            App.toast(sended)

            yammyService2.value.sendRequestWithOutGift(userId, 0).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ message ->
                    if (!message.isStatus) {
                        // On a failed status, data is read as a map. The code is compared as a
                        // Double, so a server value of 530 must arrive as 530.0 to match.
                        val code = (message.data as Map<String, Double>)["code"]
                        val localized = (message.data as Map<String, String>)["localized"]
                        when (code) {
                            // Code 530 opens the top-up dialog and passes "low_balance" through to
                            // the billing screen.
                            530.0 -> {
                                showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")

                            }
                            // Code 531 sends the user to the unlimited-chat paywall page.
                            531.0 -> {
                                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), addToBackStack = true)
                            }
                            else -> {
                                // Any other code, including a missing one, shows the localized
                                // text. A null localized value prints as "null" through the string
                                // template.
                                App.toast("$localized")
                            }
                        }
                    }
                }, { error ->
                    Log.d(javaClass.name, "Can't sendRequestWithOutGift" + error.message)
                })
        })
        requireView().recyclerView.adapter = activityLineMatchesAdapter

        // TOP passes the adapter's getAfter value as after. Any other direction passes getBefore
        // as before. The spinner is cleared right away and again when the result arrives.
        requireView().swipyrefreshlayoutMatches.setOnRefreshListener { direction ->
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                requireView().swipyrefreshlayoutMatches.isRefreshing = false
                getMatchesItems(after = activityLineMatchesAdapter.getAfter())
            } else {
                requireView().swipyrefreshlayoutMatches.isRefreshing = false
                getMatchesItems(before = activityLineMatchesAdapter.getBefore())
            }
        }

        // Opens the own-profile editor without adding to the back stack.
        requireView().tvFillPrivate.setOnClickListener { replaceFragment(NewMyProfileFragment.newInstance(true), addToBackStack = false) }
    }

    /**
     * Sets Amplitude user properties, screen_name "matches" and banner_name, then logs "Banner
     * appear". If a put throws, the properties already set are still sent.
     */
    fun sendBannerAppearEvent(page: Int) {
        val userProperties = JSONObject()
        try {
            userProperties.put("screen_name", "matches")
            userProperties.put("banner_name", getBannerName(page))
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(userProperties)
        Amplitude.getInstance().logEvent("Banner appear")
    }

    /**
     * Maps pages 0 to 5 to string resources. Any other page yields an empty string.
     */
    fun getBannerName(page: Int): String {
        var name = ""
        when (page) {
            0 -> {
                name = getString(R.string.yammy_max)
            }
            1 -> {
                name = getString(R.string.yamax_new_yastar_message)
            }
            2 -> {
                name = getString(R.string.yamax_second)
            }
            3 -> {
                name = getString(R.string.yamax_third)
            }
            4 -> {
                name = getString(R.string.yamax_fourth)
            }
            5 -> {
                name = getString(R.string.yamax_fifth)
            }
        }
        return name
    }

    /**
     * Builds a full-screen, transparent dialog with a 0.2 dim. The first button only dismisses it.
     * The second dismisses it and opens billing with action passed to newInstance. context!!
     * throws if the fragment is detached.
     */
    fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String) {
        var fontLight = App.fontNormal
        val dialogEditChat = Dialog(context!!)
        dialogEditChat.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditChat.setCancelable(true)
        dialogEditChat.setContentView(R.layout.dialog_with_action)
        dialogEditChat.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogEditChat.window?.setDimAmount(0.2f)
        dialogEditChat.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        var title = dialogEditChat.findViewById(R.id.title) as TextView
        title.typeface = fontLight
        title.text = dialogTitle

        var firstButton = dialogEditChat.findViewById(R.id.firstButtonText) as TextView
        firstButton.typeface = fontLight
        firstButton.text = firstBtn

        var secondButton = dialogEditChat.findViewById(R.id.secondButtonText) as TextView
        secondButton.typeface = fontLight
        secondButton.text = secondBtn

        firstButton.setOnClickListener() {
            dialogEditChat.dismiss()
        }

        secondButton.setOnClickListener() {
            dialogEditChat.dismiss()
            replaceFragment(NewBillingServicesFragment.newInstance(action), addToBackStack = true)
        }

        dialogEditChat.show()
    }

    /**
     * before and after select the mode: both 0 means a full replace, a non-zero before means
     * addBefore, and otherwise addAfter. If both are non-zero, before wins. The profile is always
     * requested with (0, 0). zipWith emits only when both requests succeed. Errors reach the empty
     * handler, which leaves the spinner state untouched.
     */
    private fun getMatchesItems(before: Long = 0, after: Long = 0) {
        disposableMatches =
            yammyService.value.getAllMatchesObservable(before, after)
                .zipWith(yammyService.value.getPublicProfileInfoObservable(0, 0), BiFunction { t1, t2 -> Pair(t1, t2) })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t2 ->
                    publicProfile = convertStringToProfile(t2.second.data!!)
                    publicProfile = ProfileService.translate(publicProfile!!, App.applicationContext!!.resources.configuration.locale.language)
                    // Caches the translated profile as JSON with an elapsedRealtime timestamp.
                    // That clock restarts at boot, so the timestamp is only comparable within the
                    // same boot.
                    Prefs.putString("my_profile_public", Gson().toJson(publicProfile!!))
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                    // When matches data is null, the list stays as it was and the receiver is not
                    // registered.
                    t2.first.data?.let { matchesResponse ->
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            // The receiver is registered only after a successful load while
                            // started, so broadcasts sent before that are not received.
                            LocalBroadcastManager.getInstance(mainActivity!!).registerReceiver(mMessageReceiver, IntentFilter("custom-event-name"))
                        }
                        // For example, before=0 and after=0 calls setList. before=500 calls
                        // addBefore. before=0 and after=700 calls addAfter.
                        if (before == 0.toLong() && after == 0.toLong()) {
                            activityLineMatchesAdapter.setList(matchesResponse, publicProfile!!)
                            requireView().swipyrefreshlayoutMatches.isRefreshing = false
                        } else {
                            if (before != 0.toLong()) {
                                activityLineMatchesAdapter.addBefore(matchesResponse)
                                requireView().swipyrefreshlayoutMatches.isRefreshing = false
                            } else {
                                activityLineMatchesAdapter.addAfter(matchesResponse)
                                requireView().swipyrefreshlayoutMatches.isRefreshing = false
                            }

                        }

                    }
                }, {

                })
        disposableMatches?.let { compositeMatches.add(it) }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in getMatchesItems, so event-driven reloads stop while the
        // fragment is not started.
        LocalBroadcastManager.getInstance(mainActivity!!).unregisterReceiver(mMessageReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the latest load directly. clear then disposes every subscription collected in
        // compositeMatches, including earlier loads and receiver reloads.
        disposableMatches?.dispose()
        compositeMatches.clear()
    }

}
