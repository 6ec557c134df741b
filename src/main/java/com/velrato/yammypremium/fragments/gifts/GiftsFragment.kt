/*
 * Shows a two-column grid of gifts and sends the chosen one to another user, or attaches it to a
 * request. newInstance packs the recipient, source and ids into arguments, and onStart reads them
 * back and loads the gift list for a logged-in user. Each load fills the adapter and installs a
 * tap listener. After a one-second debounce, the listener picks one of three server calls from
 * sourceFragment. Failures share a mapping: code 530 opens a low-balance dialog leading to
 * billing, codes 531 and 556 open GetYamaxFragment (the reply call handles only 531), and any
 * other code shows the server's localized text. Success logs an analytics event, shows a toast and
 * pops the back stack.
 */
package com.velrato.yammypremium.fragments.gifts

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NewGiftsAdapter
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.utils.RecyclerItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class GiftsFragment : BaseFragment() {

    lateinit var activeServices: NewGiftsAdapter
    /**
     * Read from arguments in onStart; only the reply-to-request branch uses it.
     */
    var activityId: Long? = null
    private var disposableGifts: Disposable? = null
    private var giftsTouchListener: RecyclerView.OnItemTouchListener? = null
    /**
     * Time in milliseconds of the last accepted tap. It starts at 0, so the first tap always
     * passes the debounce.
     */
    var mLastClickTime: Long = 0
    /**
     * Passed on only to sendRequestWithGift.
     */
    var profileLevel: Long = 0
    /**
     * Chooses the server call on tap and the second argument of setList.
     */
    var sourceFragment: String? = null
    var toUserId: Long = 0
    /**
     * Overwritten in onStart by getInt, which gives 0 when the key is absent, so -1 lasts only
     * until the first start.
     */
    private var sourceType: Int? = -1

    companion object {
        const val LOG_TAG = "GiftsFragment"
        /**
         * Static flag shared by every instance, reset in onDestroy and reached through the
         * extension functions at the end of the file.
         */
        var isSuccess = false
        private var arg_sourceType = "sourceType"
        private const val arg_activityId = "activity_id"
        private const val arg_toUserId = "id"
        /**
         * Bundle key under which sourceFragment is stored.
         */
        private const val arg_sourceFragment = "chat"
        private const val arg_profileLevel = "profileLevel"
        /**
         * The keys used here must match the ones onStart reads, or the values come back as 0 or
         * null.
         */
        fun newInstance(
            toUserId: Long,
            sourceFragment: String,
            activityId: Long,
            profileLevel: Long,
            sourceType: Int
        ): GiftsFragment {
            val arg = Bundle()
            arg.putLong(arg_toUserId, toUserId)
            arg.putString(arg_sourceFragment, sourceFragment)
            arg.putLong(arg_activityId, activityId)
            arg.putInt(arg_sourceType, sourceType)
            arg.putLong(arg_profileLevel, profileLevel)
            Log.d(LOG_TAG, ": $arg")
            val fragment = GiftsFragment()
            fragment.arguments = arg
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Throws if the fragment was created without arguments. A missing key yields 0, or null
        // for the string; a missing sourceType then maps to "profile" in sendGiftSentEvent.
        toUserId = this.arguments!!.getLong(arg_toUserId)
        sourceFragment = this.arguments!!.getString(arg_sourceFragment)
        activityId = this.arguments!!.getLong(arg_activityId)
        profileLevel = this.arguments!!.getLong(arg_profileLevel)
        sourceType = this.arguments!!.getInt(arg_sourceType)

        // The gift list is reloaded on every start, but only for a logged-in user.
        if (loginService.value.isLoggedIn())
            getGiftsList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_for_new_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activeServices = NewGiftsAdapter(
            apiChanger
        )

        // The same RecyclerView is looked up again on each load to attach the tap listener.
        view!!.findViewById<RecyclerView>(R.id.rvServices).layoutManager =
            GridLayoutManager(context, 2)

        view.findViewById<RecyclerView>(R.id.rvServices).adapter = activeServices

    }

    private fun getGiftsList() {

        disposableGifts = yammyService.value.getGiftListObservable(0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // The second setList argument is true only for the private-request and
                // activity-line sources.
                if (sourceFragment == "GIFT_REQUEST_PRIVATE" || sourceFragment == "activity_line") {
                    activeServices.setList(it.data!!, true)
                } else {
                    activeServices.setList(it.data!!, false)
                }

                // The listener reads gift id, title and price from the list of this response, so a
                // tapped position must match the order passed to setList above. Each successful
                // load replaces the listener added by the previous load.
                val rvServices = view!!.findViewById<RecyclerView>(R.id.rvServices)
                giftsTouchListener?.let { rvServices.removeOnItemTouchListener(it) }
                rvServices
                    .addOnItemTouchListener(
                        RecyclerItemClickListener(context, object :
                            RecyclerItemClickListener.OnItemClickListener {
                            // `it` inside this listener is the gift-list response captured from
                            // the enclosing subscribe. A position is only valid against that list.
                            override fun onItemClick(view: View, position: Int) {

                                val real = System.currentTimeMillis()

                                // With mLastClickTime at 10000, a tap at 10600 is ignored because
                                // 600 is not over 1000. A tap at 11200 passes and moves
                                // mLastClickTime to 11200.
                                if (real - mLastClickTime > CLICK_TIME_INTERVAL) {
                                    Log.e("CLICK", "CLICK")
                                    mLastClickTime = real
                                } else {
                                    return
                                }

                                // A tap from a logged-out user still counts for the debounce but
                                // sends nothing.
                                if (loginService.value.isLoggedIn()) {

                                    val giftId = it.data!![position].id
                                    val giftName = it.data!![position].title
                                    val giftCoinsSpend = it.data!![position].price

                                    // "GIFT_REPLY_REQUEST" answers an existing request and
                                    // "GIFT_REQUEST_PRIVATE" sends a new request with the gift.
                                    // Any other value, including null, sends the gift directly.
                                    when (sourceFragment) {
                                        "GIFT_REPLY_REQUEST" -> {
                                            yammyService2.value.acceptDeclineRequestObservable(
                                                activityId!!,
                                                0,
                                                giftId.toLong()
                                            )
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({
                                                    if (it.isStatus) {
                                                        goBack()
                                                    } else {
                                                        // data is read as an untyped map, so code must be a
                                                        // Double to equal 530.0; an Integer 530 would fall
                                                        // through to the toast.
                                                        val code = (it.data as Map<*, *>)["code"]
                                                        val localized = (it.data as Map<*, *>)["localized"]

                                                        if (code == 530.0) {
                                                            showDialogAction(
                                                                getString(R.string.match_no_credit),
                                                                getString(R.string.cancel_action2),
                                                                getString(R.string.balans_add_2),
                                                                "low_balance"
                                                            )

                                                        } else if (code == 531.0) {
                                                            replaceFragment(
                                                                GetYamaxFragment(),
                                                                true
                                                            )
                                                        } else {
                                                            // A missing localized entry makes the toast read
                                                            // "null".
                                                            App.toast(localized.toString())
                                                        }
                                                    }
                                                }, {
                                                    // Network errors are only logged; the user sees no
                                                    // message.
                                                    Log.d(
                                                        this@GiftsFragment.javaClass.name,
                                                        "Can't acceptDeclineRequestObservable" + it.message
                                                    )

                                                })
                                            return
                                        }
                                        "GIFT_REQUEST_PRIVATE" -> {
                                            yammyService2.value.sendRequestWithGift(
                                                profileLevel,
                                                toUserId,
                                                giftId
                                            )
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({
                                                    // This event is logged for every response, before
                                                    // the status is checked. A null title or price
                                                    // throws at !!.
                                                    sendRequestOnPrivateDataEvent(
                                                        giftId,
                                                        giftName!!,
                                                        giftCoinsSpend!!
                                                    )
                                                    if (!it.isStatus) {
                                                        val code = (it.data as Map<*, *>)["code"]
                                                        val localized = (it.data as Map<*, *>)["localized"]

                                                        if (code == 530.0) {
                                                            showDialogAction(
                                                                getString(R.string.match_no_credit),
                                                                getString(R.string.cancel_action2),
                                                                getString(R.string.balans_add_2),
                                                                "low_balance"
                                                            )

                                                        } else if (code == 531.0 || code == 556.0) {
                                                            replaceFragment(GetYamaxFragment(), true)
                                                        } else {
                                                            App.toast(localized.toString())
                                                        }

                                                    } else {
                                                        // On success the screen is popped, so the user
                                                        // returns to the screen that opened the gifts.
                                                        sendGiftSentEvent(giftName, giftCoinsSpend)
                                                        Toast.makeText(
                                                            context!!.applicationContext,
                                                            getString(R.string.success_send_gift),
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                        mainActivity!!.supportFragmentManager.popBackStack()
                                                    }
                                                }, {
                                                    Log.d(
                                                        this@GiftsFragment.javaClass.name,
                                                        "Can't sendRequestWithGift" + it.message
                                                    )

                                                })
                                            return
                                        } else -> {
                                            // Any other sourceFragment value, including
                                            // "activity_line" and null, sends the gift straight to
                                            // toUserId.
                                            yammyService2.value.sendGiftToUserObservable2(
                                                toUserId,
                                                giftId
                                            )
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({
                                                    Log.d("GIFT_FRAG", "getGiftsList: $it")

                                                    if (!it.isStatus) {
                                                        val code = (it.data as Map<*, *>)["code"]
                                                        val localized = (it.data as Map<*, *>)["localized"]

                                                        if (code == 530.0) {
                                                            showDialogAction(
                                                                getString(R.string.match_no_credit),
                                                                getString(R.string.cancel_action2),
                                                                getString(R.string.balans_add_2),
                                                                "low_balance"
                                                            )

                                                        } else if (code == 531.0 || code == 556.0) {
                                                            replaceFragment(GetYamaxFragment(), true)
                                                        } else {
                                                            App.toast(localized.toString())
                                                        }
                                                    } else {

                                                        // A null title or price throws here, after the
                                                        // server has already accepted the gift.
                                                        sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                        Toast.makeText(
                                                            context!!.applicationContext,
                                                            getString(R.string.success_send_gift),
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                        mainActivity!!.supportFragmentManager.popBackStack()
                                                    }
                                                }, {
                                                    Log.d(
                                                        this@GiftsFragment.javaClass.name,
                                                        "Can't sendGiftToUserObservable2" + it.message
                                                    )

                                                })
                                        }
                                    }
                                }
                            }
                        }).also { giftsTouchListener = it }
                    )

            }, {
                Log.d(javaClass.name, "Can't getGiftListObservable" + it.message)
            })

    }


    /**
     * Sets button_name as a user property and then logs the tap event; a JSONException is only
     * printed.
     */
    fun sendEvent(button_name: String) {
        var jsonObject = JSONObject()
        try {
            jsonObject.put("button_name", button_name)
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(jsonObject)

        Amplitude.getInstance().logEvent("YaMax screen button tap")
    }

    fun sendBannerAppearEvent(page: Int) {
        var jsonObject = JSONObject()
        try {
            jsonObject.put("screen_name", "gifts")
            jsonObject.put("banner_name", getBannerName(page))
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(jsonObject)

        Amplitude.getInstance().logEvent("Banner appear")
    }

    /**
     * Pages 0 to 5 map to string resources, for example page 3 to yamax_third. Any other page
     * gives an empty name.
     */
    fun getBannerName(page: Int): String {
        var bannerName: String = ""
        if (page == 0) {
            bannerName = getString(R.string.yammy_max)
        } else if (page == 1) {
            bannerName = getString(R.string.yamax_new_yastar_message)
        } else if (page == 2) {
            bannerName = getString(R.string.yamax_second)
        } else if (page == 3) {
            bannerName = getString(R.string.yamax_third)
        } else if (page == 4) {
            bannerName = getString(R.string.yamax_fourth)
        } else if (page == 5) {
            bannerName = getString(R.string.yamax_fifth)
        }
        return bannerName
    }

    /**
     * Same dialog shape as in the billing screen, but the second button passes action on to
     * NewBillingServicesFragment. Every call in this file passes "low_balance".
     */
    internal fun showDialogAction(
        dialogTitle: String,
        firstBtn: String,
        secondBtn: String,
        action: String
    ) {

        val fontNormal = App.getFontNormal()
        val popup = PopupDialogBase(context, "dialog_with_action")
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE)
        popup.setCancelable(true)
        popup.setContentView(R.layout.dialog_with_action)
        popup.window?.setBackgroundDrawableResource(android.R.color.transparent)
        popup.window?.setDimAmount(0.2f)
        popup.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popup.apply {
            popup.findViewById<TextView>(com.facebook.R.id.title).apply {
                this.typeface = fontNormal
                this.text = dialogTitle
            }
            popup.findViewById<TextView>(R.id.firstButtonText).apply {
                this.typeface = fontNormal
                this.text = firstBtn
            }
            popup.findViewById<TextView>(R.id.secondButtonText).apply {
                this.typeface = fontNormal
                this.text = secondBtn
            }
        }


        popup.findViewById<TextView>(R.id.firstButtonText).setOnClickListener {
            popup.dismiss()
        }

        popup.findViewById<TextView>(R.id.secondButtonText).setOnClickListener {
            popup.dismiss()
            replaceFragment(NewBillingServicesFragment.newInstance(action), true)
        }

        popup.show()

    }

    /**
     * Disposes the gift-list load and clears the shared flag when this instance is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableGifts?.dispose()
        isSuccess = false
    }

    /**
     * gift_type holds the gift id as text, and gift_name is always the literal "sticker".
     */
    fun sendRequestOnPrivateDataEvent(
        gift_type: Int,
        gift_name: String,
        credits_amount: Float
    ) {
        var jsonObject = JSONObject()
        try {
            jsonObject.put("gift_type", gift_type.toString())
            jsonObject.put("gift_name", "sticker")
            jsonObject.put("credits_amount", credits_amount.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Private info request", jsonObject)
    }

    /**
     * sourceType 1, 0 and 2 become "faces", "profile" and "message"; any other value falls back to
     * sourceFragment, which throws if it is null.
     */
    fun sendGiftSentEvent(giftName: String, giftCoinsSpend: Float) {

        val source = when (sourceType) {
            1 -> { "faces" }
            0 -> { "profile" }
            2 -> { "message" }
            else -> {
                sourceFragment!!
            }
        }

        var jsonObject = JSONObject()
        try {
            jsonObject.put("source", source)
            jsonObject.put("gift_type", "gifts")
            jsonObject.put("gift_name", "sticker")
            jsonObject.put("coins_spend", giftCoinsSpend.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Gift send", jsonObject)
    }

}


/**
 * Debounce window in milliseconds for gift taps.
 */
val CLICK_TIME_INTERVAL: Long = 1000

/**
 * Accessors on the companion for reading and setting the shared flag from outside the class.
 */
fun GiftsFragment.Companion.isSuccess() = isSuccess
fun GiftsFragment.Companion.setSuccess(v: Boolean) { isSuccess = v }
