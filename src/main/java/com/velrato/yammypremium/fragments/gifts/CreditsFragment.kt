/*
 * Shows a two-column grid of credit packs and, when the user taps one, sends it through a backend
 * call chosen by where the screen was opened from. newInstance packs the recipient, origin string,
 * position, activity id, level and source type into arguments. onStart unpacks them into fields
 * and, for a logged-in user, loads the list into the adapter that onViewCreated created earlier in
 * the lifecycle. Each tap's result either logs Amplitude events and navigates back, or turns the
 * response's numeric code into a top-up dialog, a GetYamaxFragment screen or a toast. Only the
 * list-loading subscription is kept for disposal.
 */
package com.velrato.yammypremium.fragments.gifts

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.amplitude.api.Amplitude
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NewCreditsAdapter
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.dialog.RequestWithGiftDialog
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.utils.RecyclerItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_for_new_services.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Fields are filled from arguments in onStart, not in the constructor, so they hold their defaults
 * until the fragment first starts.
 */
class CreditsFragment : BaseFragment() {
    /**
     * Holds only the list-loading subscription; the per-tap send subscriptions are not stored here
     * and are never disposed by this class.
     */
    private var disposableCredits: Disposable? = null
    /**
     * Kept so a reload can detach the previous touch listener before attaching a new one.
     */
    private var itemClickListener: RecyclerItemClickListener? = null
    /**
     * Read from arguments but not used by any logic in this class.
     */
    private var positionForGift: Int? = null
    var toUserId: Long = 0
    var fromWhere: String? = null
    var activityId: Long? = null
    /**
     * Starts at -1, but onStart overwrites it, and Bundle.getInt gives 0 for a missing key, so
     * after onStart a missing value reads as 0 ("profile" in sendGiftSentEvent).
     */
    private var sourceType: Int? = -1
    var level: Long = 0

    /**
     * lateinit: it is created in onViewCreated, which runs before onStart, where getCoinsList
     * first uses it.
     */
    lateinit var activeServices: NewCreditsAdapter


    companion object {
        const val LOG_TAG = "CreditsFragment"
        private const val ARG_TO_USER_ID = "id"
        private const val ARG_FROM_CHAT = "chat"
        private const val ARG_POSITION = "position_in_al"
        private const val ARG_ACTIVITY_ID = "activity_id"
        private const val ARG_LEVEL = "level"
        private val arg_sourceType = "sourceType"


        /**
         * Always sets every argument key, so the arguments!! reads in onStart do not throw for
         * fragments built through this factory.
         */
        fun newInstance(
            toUserId: Long,
            fromChat: String,
            positionForGift: Int,
            activityId: Long,
            level: Long,
            sourceType: Int
        ): CreditsFragment {
            val args = Bundle()
            args.putLong(ARG_TO_USER_ID, toUserId)
            args.putString(ARG_FROM_CHAT, fromChat)
            args.putInt(ARG_POSITION, positionForGift)
            args.putLong(ARG_ACTIVITY_ID, activityId)
            args.putLong(ARG_LEVEL, level)
            args.putInt(arg_sourceType, sourceType)
            val fragment = CreditsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_for_new_services, container, false)
    }

    /**
     * Runs on every start, so returning to this fragment re-reads the arguments and fetches the
     * list again.
     */
    override fun onStart() {
        super.onStart()
        showTabs(true)

        // arguments!! throws if the fragment was built without a Bundle; absent keys fall back to
        // Bundle defaults (0, 0L or null).
        toUserId = arguments!!.getLong(ARG_TO_USER_ID)
        fromWhere = arguments!!.getString(ARG_FROM_CHAT)
        positionForGift = arguments!!.getInt(ARG_POSITION)
        activityId = arguments!!.getLong(ARG_ACTIVITY_ID)
        sourceType = arguments!!.getInt(arg_sourceType)
        level = arguments!!.getLong(ARG_LEVEL)



        // A logged-out user gets an empty grid: no request is made and no click listener is
        // attached.
        if (loginService.value.isLoggedIn()) {
            getCoinsList()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter receives apiChanger as its only constructor argument; the data arrives later
        // through setList in getCoinsList.
        activeServices = NewCreditsAdapter(apiChanger)

        with(rvServices) {
            // Two columns; the layout manager uses this fragment's context, which is attached
            // while the view is being created.
            layoutManager = GridLayoutManager(this@CreditsFragment.context, 2)
            adapter = activeServices
        }
    }


    /**
     * Sends the "Private info request" event after every response from sendRequestWithGift,
     * whether it succeeded or failed. Numbers are stored as strings, e.g. gift_type 5 becomes "5"
     * and credits_amount 2.5f becomes "2.5".
     */
    fun sendRequestOnPrivateDataEvent(gift_type: Int, gift_name: String, credits_amount: Float) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("gift_type", gift_type.toString())
            eventProperties.put("gift_name", gift_name)
            eventProperties.put("credits_amount", credits_amount.toString())

        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        val amplitude = Amplitude.getInstance()
        amplitude.logEvent("Private info request", eventProperties)
    }

    /**
     * CheckResult is suppressed because the inner sends inside the click handler discard their
     * Disposables.
     */
    @SuppressLint("CheckResult")
    private fun getCoinsList() {
        // The request runs on a new thread and its callbacks run on the main thread, where the
        // adapter, views and fragment transactions are touched.
        disposableCredits = yammyService.value.getCreditsListObservable(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The adapter's boolean flag is true only for the "activityLine" origin; every
                    // other value, including null, passes false.
                    if (fromWhere == "activityLine") {
                        activeServices.setList(it.data!!, true)
                    } else {
                        activeServices.setList(it.data!!, false)
                    }

                    // Removing the old listener first stops taps from firing once per reload when
                    // onStart fetches the list again.
                    itemClickListener?.let { rvServices.removeOnItemTouchListener(it) }
                    // Inside onItemClick, `it` still means the list response that built this
                    // listener, so a tapped position indexes the same data shown in the grid.
                    itemClickListener = RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {

                            // The login check is repeated on tap because the user may have logged
                            // out since the list was loaded.
                            if (loginService.value.isLoggedIn()) {
                                // it.data!![position] throws if the response carried no data or
                                // the position is outside the list.
                                val giftId = it.data!![position].id
                                // The first three grid positions get fixed analytics names
                                // regardless of content; from position 3 on, the item's title is
                                // used. For example, tapping position 4 gives that item's title,
                                // and a null title makes the later giftName!! throw.
                                val giftName = if (position == 0) "the_best_credits_puck"
                                               else if (position == 1) "light_credits_puck"
                                               else if (position == 2) "affordable_credits_puck"
                                               else it.data!![position].title
                                val giftCoinsSpend = it.data!![position].price

                                // The origin string picks the backend call. "activity_line" and
                                // "activityLine" are two separate cases with different calls, and
                                // any unmatched value, including null, reaches the else branch.
                                when (fromWhere) {
                                    "activity_line" -> {
                                        // sendRequestWithGift takes the level read from arguments,
                                        // the recipient and the gift id; "profile" and "faces"
                                        // make the same call but react differently to the result.
                                        yammyService2.value.sendRequestWithGift(level, toUserId, giftId)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ it2 ->
                                                            sendRequestOnPrivateDataEvent(giftId, giftName!!, giftCoinsSpend!!)
                                                            // Only on success does this branch show a toast,
                                                            // call GiftsFragment.setSuccess(true) and then
                                                            // goBack; the private-data event above is sent
                                                            // either way.
                                                            if (it2.isStatus) {
                                                                sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                                App.toast(getString(R.string.request_sended))
                                                                GiftsFragment.setSuccess(true)
                                                                goBack()
                                                            } else {
                                                                // Failure payloads are read as a string-keyed map.
                                                                // `as Double?` throws ClassCastException if code
                                                                // arrives as another numeric type, and a missing key
                                                                // gives null, so no branch below runs.
                                                                val data = it2.data as Map<String, Any>
                                                                // Code 530.0 opens the dialog offering the
                                                                // "low_balance" billing action; 531.0 replaces this
                                                                // screen with GetYamaxFragment; any other code in
                                                                // this branch does nothing visible.
                                                                val code: Double? = data["code"] as Double?
                                                                if (code == 530.0) {
                                                                    showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                                } else if (code == 531.0) {
                                                                    replaceFragment(GetYamaxFragment(), true)
                                                                }
                                                            }
                                                        },
                                                        { error ->
                                                            Log.d(this@CreditsFragment::class.java.name, "Can't sendRequestWithGift" + error.message)
                                                        })
                                    }

                                    "chat" -> {
                                        // The chat path sends the gift directly, with no level and
                                        // no private-data event.
                                        yammyService2.value.sendGiftFromChatObservable2(toUserId, giftId)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ itsend ->
                                                            if (itsend.isStatus) {
                                                                sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                                // Pops the back stack directly through the activity
                                                                // instead of calling goBack as the activity_line
                                                                // branch does.
                                                                mainActivity!!.supportFragmentManager.popBackStack()
                                                            } else {
                                                                // On failure this branch reacts only to 530.0; 531.0
                                                                // and any other code are ignored without a message.
                                                                val data = itsend.data as Map<String, Any>
                                                                val code: Double? = data["code"] as Double?
                                                                if (code == 530.0) {
                                                                    showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                                }
                                                            }
                                                        },
                                                        { error ->
                                                            Log.d(this@CreditsFragment::class.java.name, "Can't sendGiftFromChatObservable2" + error.message)
                                                        })
                                    }

                                    "profile" -> {
                                        // Same request as "activity_line", but success shows a
                                        // short Toast on the application context and then pops the
                                        // back stack.
                                        yammyService2.value.sendRequestWithGift(level, toUserId, giftId)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ itgift ->
                                                    sendRequestOnPrivateDataEvent(giftId, giftName!!, giftCoinsSpend!!)
                                                    if (itgift.isStatus) {
                                                        sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                        Toast.makeText(
                                                            context!!.applicationContext,
                                                            getString(R.string.request_sended),
                                                            Toast.LENGTH_SHORT
                                                        )
                                                            .show()
                                                        mainActivity!!.supportFragmentManager.popBackStack()
                                                    } else {
                                                        // The payload is cast twice, once for "code" and
                                                        // once for "localized"; the localized text is only
                                                        // used in the final else.
                                                        val data = itgift.data as Map<String, Any>
                                                        val code: Double? = data["code"] as Double?
                                                        val message: String? = (itgift.data as Map<String, Any>)["localized"] as String?
                                                        if (code == 530.0) {
                                                            showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        } else if (code == 531.0) {
                                                            replaceFragment(GetYamaxFragment(), true)
                                                        } else {
                                                            // toString on a null message produces the text
                                                            // "null", so a failure without "localized" still
                                                            // shows a toast.
                                                            App.toast(message.toString())
                                                        }
                                                    }
                                                },
                                                        {error ->
                                                            Log.d(this@CreditsFragment::class.java.name, "Can't sendRequestWithGift" + error.message)
                                                        })
                                    }

                                    "faces" -> {
                                        // Same request and failure handling as "profile"; success
                                        // goes back and then closes RequestWithGiftDialog.
                                        yammyService2.value.sendRequestWithGift(level, toUserId, giftId)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ itgift ->
                                                    sendRequestOnPrivateDataEvent(giftId, giftName!!, giftCoinsSpend!!)
                                                    if (itgift.isStatus) {
                                                        sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                        goBack()
                                                        // goBack has already run here, so any
                                                        // NullPointerException from closing the dialog is
                                                        // swallowed and the navigation stands.
                                                        try {
                                                            RequestWithGiftDialog.dialogDissmis()
                                                        } catch (e: NullPointerException) {
                                                        }
                                                    } else {
                                                        val data = itgift.data as Map<String, Any>
                                                        val code: Double? = data["code"] as Double?
                                                        val message: String? = (itgift.data as Map<String, Any>)["localized"] as String?
                                                        if (code == 530.0) {
                                                            showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        } else if (code == 531.0) {
                                                            replaceFragment(GetYamaxFragment(), true)
                                                        } else {
                                                            App.toast(message.toString())
                                                        }
                                                    }
                                                },
                                                        { error ->
                                                            Log.d(this@CreditsFragment::class.java.name, "Can't sendRequestWithGift" + error.message)
                                                        })
                                    }

                                    "activityLine" -> {
                                        // Uses the activity id from arguments; getLong returned a
                                        // non-null Long in onStart, so activityId!! only throws if
                                        // this runs before onStart. The gift id is widened to Long
                                        // for this call.
                                        yammyService2.value.acceptDeclineRequestObservable(activityId!!, 0, giftId.toLong())
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ data ->
                                                    if (data.isStatus) {
                                                        sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                        goBack()
                                                    } else {
                                                        // Failure handling matches "profile": 530.0 opens
                                                        // the top-up dialog, 531.0 opens GetYamaxFragment,
                                                        // and anything else toasts the localized text.
                                                        val code: Double? = (data.data as Map<String, Any>)["code"] as Double?
                                                        val message: String? = (data.data as Map<String, Any>)["localized"] as String?
                                                        if (code == 530.0) {
                                                            showDialogAction(getString(R.string.match_no_credit),
                                                                    getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        } else if (code == 531.0) {
                                                            replaceFragment(GetYamaxFragment(), true)
                                                        } else {
                                                            App.toast(message.toString())
                                                        }
                                                    }
                                                }, { error ->
                                                    Log.d(this@CreditsFragment::class.java.name, "Can't acceptDeclineRequestObservable" + error.message)
                                                })
                                    }

                                    else -> {
                                        // The else branch is reached for any origin string not
                                        // matched above, including null; the warning is logged and
                                        // the gift is still sent.
                                        Log.w(LOG_TAG, ": parameter fromWhere UNDEFINED!")
                                        // Direct send to the user; success shows success_send_gift
                                        // as a Toast, then pops the back stack.
                                        yammyService2.value.sendGiftToUserObservable2(toUserId, giftId)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ itsend ->
                                                    if (itsend.isStatus) {
                                                        sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                        Toast.makeText(context!!.applicationContext, getString(R.string.success_send_gift), Toast.LENGTH_SHORT).show()
                                                        mainActivity!!.supportFragmentManager.popBackStack()
                                                    } else {
                                                        // This branch has no 531.0 case, so that code falls
                                                        // through to the toast.
                                                        val code: Double? = (itsend.data as Map<String, Any>)["code"] as Double?
                                                        val message: String? = (itsend.data as Map<String, Any>)["localized"] as String?
                                                        if (code == 530.0) {
                                                            showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        } else {
                                                            App.toast(message.toString())
                                                        }
                                                    }
                                                },
                                                        { error ->
                                                            Log.d(this@CreditsFragment::class.java.name, "Can't sendGiftToUserObservable2" + error.message)
                                                        })
                                    }
                                }
                            }

                        }
                    })
                    // itemClickListener was assigned just above, so the !! cannot fail here.
                    rvServices.addOnItemTouchListener(itemClickListener!!)

                }) { error ->
                    Log.d(this@CreditsFragment::class.java.name, "Can't getCreditsListObservable" + error.message)
                }
    }

    /**
     * Builds a full-screen, dimmed, cancelable dialog with a title and two text buttons. The first
     * button only closes it; the second closes it and opens NewBillingServicesFragment with the
     * given action. Every call in this class passes "low_balance".
     */
    internal fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String){
        val typeface = App.getFontNormal()
        var dialog = PopupDialogBase(context, "dialog_with_action")
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_with_action)
        // The transparent window background combined with MATCH_PARENT layout lets the
        // dialog_with_action layout draw its own card over a 0.2 dim.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val title = dialog.findViewById(R.id.title) as TextView
        title.typeface = typeface
        title.text = dialogTitle

        val btn1 = dialog.findViewById(R.id.firstButtonText) as TextView
        btn1.typeface = typeface
        btn1.text = firstBtn

        val btn2 = dialog.findViewById(R.id.secondButtonText) as TextView
        btn2.typeface = typeface
        btn2.text = secondBtn

        btn1.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        // The dialog is dismissed before the fragment is replaced, so it does not stay above the
        // new screen.
        btn2.setOnClickListener(View.OnClickListener {
            dialog.dismiss()

            replaceFragment(NewBillingServicesFragment.newInstance(action), true)
        })

        dialog.show()
    }

    /**
     * onDestroyView already disposed the same subscription; disposing an already disposed RxJava
     * Disposable has no effect.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposableCredits != null)
            disposableCredits!!.dispose()
    }

    /**
     * Stops the list callback from touching rvServices once the view is gone, since the callback
     * reads the view through synthetic accessors.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableCredits?.dispose()
    }

    /**
     * Sends the "Gift send" Amplitude event after a successful send. Every send branch calls it,
     * and gift_type is always the constant "credits".
     */
    fun sendGiftSentEvent(giftName: String, giftCoinsSpend: Float) {
        // sourceType takes priority over the origin string: for example, sourceType 2 reports
        // "message" even when fromWhere is "chat". Any value outside 0–2 falls back to fromWhere,
        // and a null fromWhere becomes the string "null".
        val where = when (sourceType) {
            1 -> "faces"
            0 -> "profile"
            2 -> "message"
            else -> fromWhere.toString()
        }

        // If put throws, the exception is printed and the event is still logged with whatever
        // properties were added before the failure.
        val eventProperties = JSONObject()
        try {
            eventProperties.put("source", where)
            eventProperties.put("gift_type", "credits")
            eventProperties.put("gift_name", giftName)
            eventProperties.put("coins_spend", giftCoinsSpend.toString())

        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        // Uses Amplitude's default instance, which the application is expected to have initialized
        // before any gift is sent.
        val amplitude = Amplitude.getInstance()
        amplitude.logEvent("Gift send", eventProperties)
    }
}
