/*
 * Shows a two-column grid of services loaded from the server, and turns a tap on a service into a
 * gift send or gift request. The endpoint for that call depends on the caller string passed in the
 * arguments. newInstance writes the arguments Bundle, and onStart reads it back. When the user is
 * logged in, getServicesList zips the service list with an activity-line request, fills the
 * adapter created in onViewCreated and installs a fresh item-touch listener. Each tap starts a
 * send call whose disposable goes into sendDisposables, and onDestroy disposes every pending call.
 * The reply either navigates back, shows the dialog from showDialogAction, opens GetYamaxFragment
 * or toasts the server's localized text.
 */
package com.velrato.yammypremium.fragments.gifts

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NewServicesAdapter
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.dialog.RequestWithGiftDialog
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.models.ActivityLineGroup
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.Service
import com.velrato.yammypremium.utils.RecyclerItemClickListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class ServicesFragment : BaseFragment() {

    /**
     * Recipient of every send call, read from ARG_TO_USER_ID in onStart; it stays 0 until then.
     */
    internal var toUserId: Long = 0
    private var positionForGift: Int? = null
    /**
     * Forwarded as the first argument of sendRequestWithGift in the profile, activity_line and
     * faces branches.
     */
    internal var level: Long = 0
    /**
     * Declared nullable, but onStart always assigns it through getLong, which returns 0 when the
     * key is absent, so the activityId!! in the "activityLine" branch holds after onStart.
     */
    internal var activityId: Long? = null
    /**
     * The click handler compares this by exact string, and its branches also accept "faces" and
     * "activityLine". Any other value, including null, falls through to the generic send.
     */
    internal var fromWhere: String? = null   //источник вызова услуг: 1. "chat" - чат,  2."activity_line" - лента активности, 3."profile" - профайл пользователя
    /**
     * Created in onViewCreated; the list callback writes into it, and it relies on that lifecycle
     * order, since reading a lateinit before assignment throws.
     */
    internal lateinit var activeServices: NewServicesAdapter

    /**
     * Holds the subscription of the list load so that onDestroy can dispose it.
     */
    private var disposableServices: Disposable? = null
    /**
     * Collects the send subscriptions started by taps, so one clear() in onDestroy stops all of
     * them at once.
     */
    private val sendDisposables = CompositeDisposable()
    /**
     * Remembers the listener currently attached so that a reload can remove it first; without
     * that, each reload would stack another listener and a single tap would fire several sends.
     */
    private var servicesClickListener: RecyclerView.OnItemTouchListener? = null
    /**
     * Starts at -1, but onStart overwrites it with getInt, which yields 0 when the key is missing;
     * only sendGiftSentEvent reads it.
     */
    private var sourceType: Int? = -1

    /**
     * Runs on every start, so coming back to this fragment re-reads the arguments and reloads the
     * list; arguments!! throws if the fragment was built without a Bundle.
     */
    override fun onStart() {
        super.onStart()

        showTabs(true)
        toUserId = arguments!!.getLong(ARG_TO_USER_ID)
        fromWhere = arguments!!.getString(ARG_FROM_CHAT)
        positionForGift = arguments!!.getInt(ARG_POSITION)
        activityId = arguments!!.getLong(ARG_ACTIVITY_ID)
        sourceType = arguments!!.getInt(ServicesFragment.arg_sourceType)

        level = arguments!!.getLong(ARG_LEVEL)
        // For a logged-out user nothing is requested and the grid stays empty.
        if (loginService.value.isLoggedIn) {
            getServicesList()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_for_new_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter exists before onStart triggers the first load, so the list callback can
        // always call setList on it.
        activeServices = NewServicesAdapter(apiChanger)
        // The layout manager makes the grid two columns wide; it is set before the adapter.
        requireView().findViewById<RecyclerView>(R.id.rvServices).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rvServices).adapter = activeServices
    }
    /**получение списка услуг и отображение их в RecyclerView*/
    private fun getServicesList(before: Long= 0, after: Long = 0) {
        // The before/after cursors default to 0 and are forwarded only to the activity-line
        // request.
        val listServiceObservable = yammyService.value.serviceListObservable



        val activityLineObservable = yammyService.value.getActivityLineObservable(before, after)


        // zip waits for both requests and emits a single Pair; if either one fails, the error
        // handler at the end runs instead and the grid stays as it was.
        val zippedObservable = Observable.zip(listServiceObservable, activityLineObservable,
                BiFunction { serviceList: ModelsResponse<Service>, activityLineList: ModelsResponse<ActivityLineGroup> ->
                    Pair(serviceList, activityLineList)
                })

        // The network work runs on a new thread, and results are observed on the main thread
        // because the callbacks touch views and show dialogs.
        disposableServices = zippedObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({t ->
                    if (fromWhere == "activityLine") {
                        activeServices.setList(t.first.data!!, true)
                    } else {
                        activeServices.setList(t.first.data!!, false)
                    }

                // The previous listener is removed before a new one is added, so every reload
                // leaves exactly one click handler on the grid.
                servicesClickListener?.let { requireView().findViewById<RecyclerView>(R.id.rvServices).removeOnItemTouchListener(it) }
                // RecyclerItemClickListener reports the adapter position, which indexes the same
                // data list passed to setList.
                requireView().findViewById<RecyclerView>(R.id.rvServices)
                        .addOnItemTouchListener(RecyclerItemClickListener(context, RecyclerItemClickListener.OnItemClickListener  { view, position ->  // Наш обработчик кликов
                            //отправляем сообщение выбранным способом в зависимости от того, с какого экрана был произведен вызов
                            if (loginService.value.isLoggedIn) {
                                // The service id is negated before sending; for example, a service
                                // with id 7 is sent as giftId -7, and every branch below uses this
                                // value.
                                val giftId: Int = -t.first.data!![position].id
                                // The name comes from the grid position, not the service id.
                                // Positions 0 to 3 get fixed analytics names, so tapping the third
                                // cell (position 2) always yields "translator". Position 4 onward
                                // uses titleLocalized, which may be null.
                                val giftName: String? = when (position) {
                                    0  -> "yamax_month"
                                    1  -> "invisible"
                                    2  -> "translator"
                                    3  -> "yamax_week"
                                    else -> t.first.data!![position].titleLocalized
                                }
                                // The price is nullable; the profile, activity_line and faces
                                // branches apply !! to it and to giftName.
                                val giftCoinsSpend : Long? = t.first.data!![position].price
                                // The first matching fromWhere case decides the endpoint. Each
                                // case yields a Disposable that is added to sendDisposables, so
                                // onDestroy can cancel a send still in flight.
                                sendDisposables.add(when {
                                    //отправка со страницы с чатом
                                    fromWhere == "chat" -> yammyService2.value.sendGiftFromChatObservable2(toUserId, giftId)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                // Only an explicit true status counts as success;
                                                // the chat branch then pops the back stack with no
                                                // toast and no analytics event.
                                                if (it?.isStatus == true) {
                                                    //TODO - send event to Amplitude: giftName, giftCoinsSpend
                                                    mainActivity!!.supportFragmentManager.popBackStack()
                                                } else {

                                                    // The failure payload is read as a map, and its code
                                                    // is cast to Double, which is why the cases below
                                                    // compare against 530.0. The !! throws if data is
                                                    // null.
                                                    val code = (it.data as Map<String,Any?>?)!!["code"] as Double?
                                                    val localize = (it.data as Map<String,Any?>?)!!["localized"] as String?

                                                    when (code){
                                                        // The chat branch handles only this code; any other
                                                        // code toasts the localized text, and a missing text
                                                        // becomes the string "null" through toString on a
                                                        // null value.
                                                        530.0 // нет кредитов
                                                        -> showDialogAction(getString(R.string.match_no_credit),getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        else
                                                        -> App.toast(localize.toString())
                                                    }
                                                }
                                            }, {
                                                // Transport errors are only logged; the user sees no
                                                // message.
                                                Log.d(javaClass.name, "Can't sendGiftFromChatObservable2" + it.message)
                                            })
                                    //отправка со страницы с профайлом
                                    fromWhere == "profile" -> yammyService2.value.sendRequestWithGift(level, toUserId, giftId)
                                           .subscribeOn(Schedulers.newThread())
                                           .observeOn(AndroidSchedulers.mainThread())
                                           .subscribe({
                                               // The request event is logged before the status is
                                               // checked, so failed attempts are recorded as well
                                               // as successful ones.
                                               sendRequestOnPrivateDataEvent(giftId, giftName!!, giftCoinsSpend!!.toFloat())
                                               if (!it.isStatus) {
                                                   val code = (it.data as Map<String,Any?>?)!!["code"] as Double?
                                                   val localize = (it.data as Map<String,Any?>?)!!["localized"] as String?

                                                   when (code){
                                                       530.0 // нет кредитов
                                                       -> showDialogAction(getString(R.string.match_no_credit),getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                       // Code 531 opens GetYamaxFragment through
                                                       // replaceFragment(..., true) instead of showing a
                                                       // toast.
                                                       531.0 // не Ямакс
                                                       -> replaceFragment(GetYamaxFragment(), true)
                                                       else
                                                       -> App.toast(localize.toString())
                                                   }

                                               } else {
                                                   // Only this branch logs sendGiftSentEvent on
                                                   // success, after the toast and before popping the
                                                   // back stack; context!! throws if the fragment is
                                                   // already detached.
                                                   Toast.makeText(context!!.applicationContext, getString(R.string.request_sended), Toast.LENGTH_SHORT).show()
                                                   sendGiftSentEvent(giftName!!, giftCoinsSpend!!)
                                                   mainActivity!!.supportFragmentManager.popBackStack()
                                               }
                                           }, {
                                               Log.d(javaClass.name, "Can't sendRequestWithGift" + it.message)
                                           })

                                    //отправка со страницы с лентой активности
                                    fromWhere == "activity_line" -> yammyService2.value.sendRequestWithGift(level, toUserId, giftId)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ response ->
                                                sendRequestOnPrivateDataEvent(giftId, giftName!!, giftCoinsSpend!!.toFloat())
                                                // On success this branch reports through
                                                // GiftsFragment.setSuccess(true) before goBack, so
                                                // the flag is set before navigation leaves this
                                                // screen.
                                                if (response.isStatus) {
                                                    App.toast(getString(R.string.request_sended))
                                                    GiftsFragment.setSuccess(true)
                                                    goBack()
                                                } else {
                                                    val code = (response.data as Map<String,Any?>?)!!["code"] as Double?
                                                    val localize = (response.data as Map<String,Any?>?)!!["localized"] as String?

                                                    when (code){
                                                        530.0 // нет кредитов
                                                        -> showDialogAction(getString(R.string.match_no_credit),getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        531.0 // не Ямакс
                                                        -> replaceFragment(GetYamaxFragment(), true)
                                                        else
                                                        -> App.toast(localize.toString())
                                                    }

                                                }
                                            }, {
                                                Log.d(javaClass.name, "Can't sendRequestWithGift" + it.message)
                                            })
                                    //отправка со страницы с детальным просмотром фото линии знакомств
                                    fromWhere == "faces" -> yammyService2.value.sendRequestWithGift(level, toUserId, giftId)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ response ->
                                                sendRequestOnPrivateDataEvent(giftId, giftName!!, giftCoinsSpend!!.toFloat())
                                                // On success this branch navigates back first and
                                                // then dismisses RequestWithGiftDialog. A
                                                // NullPointerException from dialogDissmis is
                                                // swallowed, so the success path finishes even then.
                                                if (response.isStatus) {
                                                    goBack()
                                                    try {
                                                        RequestWithGiftDialog.dialogDissmis()
                                                    } catch (ex: NullPointerException) {

                                                    }
                                                } else {

                                                    val code = (response.data as Map<String,Any?>?)!!["code"] as Double?
                                                    val localize = (response.data as Map<String,Any?>?)!!["localized"] as String?

                                                    when (code){
                                                        530.0 // нет кредитов
                                                        -> showDialogAction(getString(R.string.match_no_credit),getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        531.0 // не Ямакс
                                                        -> replaceFragment(GetYamaxFragment(), true)
                                                        else
                                                        -> App.toast(localize.toString())
                                                    }
                                                }
                                            }, {
                                                Log.d(javaClass.name, "Can't sendRequestWithGift" + it.message)
                                            })
                                    //отправка из ленты активности (ответ на запрос с подарком)
                                    fromWhere == "activityLine" -> yammyService2.value.acceptDeclineRequestObservable(activityId!!, 0, giftId.toLong())
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ response ->
                                                if (response.isStatus) {
                                                    // This branch answers an activity-line request by
                                                    // passing activityId, 0 and the negated gift id as a
                                                    // Long to acceptDeclineRequestObservable. Success
                                                    // only navigates back, with no toast or analytics
                                                    // event.
                                                    goBack()
                                                } else {
                                                    val code = (response.data as Map<String,Any?>?)!!["code"] as Double?
                                                    val localize = (response.data as Map<String,Any?>?)!!["localized"] as String?

                                                    when (code){
                                                        530.0 // нет кредитов
                                                        -> showDialogAction(getString(R.string.match_no_credit),getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                        531.0 // не Ямакс
                                                        -> replaceFragment(GetYamaxFragment(), true)
                                                        else
                                                        -> App.toast(localize.toString())
                                                    }

                                                }
                                            }, {
                                                Log.d(javaClass.name, "Can't acceptDeclineRequestObservable" + it.message)
                                            })
                                    else -> { //прочие отправки, когда не задано значение переменной fromWhere (не пришло из функции аргументов)
                                        // Reached for any fromWhere value that no case above
                                        // matches; it logs a warning and then sends through
                                        // sendGiftToUserObservable2.
                                        Log.w(LOG_TAG, ": parameter fromWhere UNDEFINED!")
                                        yammyService2.value.sendGiftToUserObservable2(toUserId, giftId)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ response ->
                                                    if (response?.isStatus == true) {
                                                        // The toast uses the application context, so it
                                                        // stays visible after popBackStack removes this
                                                        // fragment.
                                                        Toast.makeText(context!!.applicationContext, getString(R.string.success_send_gift), Toast.LENGTH_SHORT).show()
                                                        mainActivity!!.supportFragmentManager.popBackStack()
                                                    }else{

                                                        val code = (response.data as Map<String,Any?>?)!!["code"] as Double?
                                                        val localize = (response.data as Map<String,Any?>?)!!["localized"] as String?

                                                        when (code){
                                                            // Like the chat branch, the fallback has no 531
                                                            // case, so that code ends in a toast.
                                                            530.0 // нет кредитов
                                                            -> showDialogAction(getString(R.string.match_no_credit),getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                                            else
                                                            -> App.toast(localize.toString())
                                                        }
                                                    }
                                                }, {
                                                    Log.d(javaClass.name, "Can't sendGiftToUserObservable2" + it.message)
                                                })
                                    }

                                })
                            }
                        }).also { servicesClickListener = it })

                }, {
                    // A failed list load is only logged, and the progress indicator is hidden.
                    Log.d(javaClass.name, "Can't serviceListObservable" + it.message)
                    showProgress(false)
                })
    }

    /**диалог - переход на экран с услугами*/
    fun showDialogAction(dialogTitle : String, firstBtn: String, secondBtn: String, action: String) {

        // Builds a full-screen dialog from dialog_with_action with a transparent background and a
        // light 0.2 dim; every caller in this fragment passes the no-credit title and the action
        // "low_balance".
        val font = App.fontNormal
        val dialog = PopupDialogBase(context, "dialog_with_action")
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable, so back or an outside tap closes it like the first button.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_with_action)
        dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.getWindow()?.setDimAmount(0.2f)
        dialog.getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val mTvDialogText1 = dialog.findViewById(R.id.title) as TextView
        mTvDialogText1.setTypeface(font)
        mTvDialogText1.text = dialogTitle

        val mFirstButton = dialog.findViewById<TextView>(R.id.firstButtonText)
        mFirstButton.setTypeface(font)
        mFirstButton.setText(firstBtn)

        val mSecondButton = dialog.findViewById<TextView>(R.id.secondButtonText)
        mSecondButton.setTypeface(font)
        mSecondButton.setText(secondBtn)

        // The first button only closes the dialog.
        mFirstButton.setOnClickListener {
            dialog.dismiss()
        }
        // The second button closes the dialog and opens NewBillingServicesFragment with the given
        // action string.
        mSecondButton.setOnClickListener {
            dialog.dismiss()
            replaceFragment(NewBillingServicesFragment.newInstance(action), true)
        }

        dialog.show()

    }

    /*
    * Amplitude - отправить событие отображения pop-up "Купить Yammy Premium"
    */
    fun sendPopupAppearEvent(){
        // Writes the screen and pop-up names as Amplitude user properties, which stay on the user,
        // and then logs the event without event properties.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("screen_name", "services")
            jsonObject.put("pop-up_name", "купить Yammy Premium")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(jsonObject)
        Amplitude.getInstance().logEvent("Pop-up appear")
    }
    /*
    * Amplitude - отправить событие отображения баннера
    */
    fun sendBannerAppearEvent(page: Int){
        // Works the same way as sendPopupAppearEvent, with the banner name taken from
        // getBannerName for the given page.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("screen_name", "services")
            jsonObject.put("banner_name", getBannerName(page))
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(jsonObject)
        Amplitude.getInstance().logEvent("Banner appear")
    }

    /**определяет содержание баннера*/
    fun getBannerName(page: Int): String{
        // Pages 0 to 5 map to string resources; any other page yields an empty name.
        val bannerName = when (page){
            0 -> {
                getString (R.string.yammy_max)
            }
            1 -> {
                getString (R.string.yamax_new_yastar_message)
            }
            2 -> {
                getString (R.string.yamax_second)
            }
            3 -> {
                getString (R.string.yamax_third)
            }
            4 -> {
                getString (R.string.yamax_fourth)
            }
            5 -> {
                getString (R.string.yamax_fifth)
            }
            else -> ""
        }
        return bannerName
    }

    /*
* Amplitude - отправить событие отправления подарка
*/
    fun sendGiftSentEvent(giftName: String, giftCoinsSpend: Long){
        // This local fromWhere shadows the field. sourceType 1, 0 and 2 map to fixed sources, and
        // any other value falls back to the field, where !! throws if it is null. For example,
        // sourceType -1 with fromWhere "profile" logs "profile".
        val fromWhere = when(sourceType){
            1 -> "faces"
            0 -> "profile"
            2 -> "message"
            else -> fromWhere!!
        }

        val jsonObject = JSONObject()
        try {
            jsonObject.put("source", fromWhere)
            jsonObject.put("gift_type", "services")
            jsonObject.put("gift_name", giftName)
            // The coin count is sent as a string; for example, a price of 50 becomes "50".
            jsonObject.put("coins_spend", giftCoinsSpend.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Gift send", jsonObject)
    }

    /*
* Amplitude - отправить событие запроса личной информации
*/
    fun sendRequestOnPrivateDataEvent(gift_type: Int, gift_name: String, credits_amount: Float){
        // Callers pass the negated gift id as gift_type and the price converted to Float, so a
        // price of 50 is logged as credits_amount "50.0".
        val jsonObject = JSONObject()
        try {
            jsonObject.put("gift_type", gift_type.toString())
            jsonObject.put("gift_name", gift_name)
            jsonObject.put("credits_amount", credits_amount.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Private info request", jsonObject)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the list callback from touching the view after destroy. Send requests
        // started by clicks are disposed here too.
        disposableServices?.dispose()
        // clear() disposes the pending sends and, unlike dispose(), leaves the container able to
        // accept new ones.
        sendDisposables.clear()
    }

    companion object {
        private val ARG_TO_USER_ID = "id"
        /**
         * This key stores the caller string read into fromWhere, not a chat flag.
         */
        private val ARG_FROM_CHAT = "chat"
        private val ARG_POSITION = "position_in_al"
        private val ARG_ACTIVITY_ID = "activity_id"
        private val ARG_LEVEL = "level"
        private val arg_sourceType = "sourceType"
        const val LOG_TAG = "ServicesFragment"


        /**
         * Stores all six values under the keys above, and onStart reads each one back with the
         * matching getter type.
         */
        fun newInstance  (toUserId: Long, fromChat: String, positionForGift: Int, activityId: Long, level: Long, sourceType: Int): ServicesFragment {
            val args = Bundle()
            args.putLong(ARG_TO_USER_ID, toUserId)
            args.putString(ARG_FROM_CHAT, fromChat)
            args.putInt(ARG_POSITION, positionForGift)
            args.putLong(ARG_ACTIVITY_ID, activityId)
            // Written with putLong to match the getLong read in onStart, since a type mismatch
            // would read back the default value.
            args.putLong(ARG_LEVEL, level)
            args.putInt(arg_sourceType, sourceType)
            val fragment = ServicesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
