/*
 * Provides a shared base for the app's dialogs, handling stats events, price text, rating
 * submission and navigation into the host activity's fragment container. Services come lazily from
 * the application's Kodein container. When the view is created, onViewCreated builds the stats
 * name from the sex id, the concrete class name, the trial flag and an optional extra. It fills
 * any price and HTML text views the layout contains and, except for three named subclasses,
 * reports a show event. Navigation helpers run fragment transactions on the activity's
 * supportFragmentManager, so they need the dialog to be attached.
 */
package com.velrato.yammypremium.dialog.yamax

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.setShowingTabsOnStop
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.WebviewFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.models.PricesV2
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.getYamaxPricesV2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

abstract class BaseDialogFragment: DialogFragment() {

    /**
     * Casts the host on every access, so it throws ClassCastException if the dialog is hosted by
     * anything other than MainActivity.
     */
    val mainActivity: MainActivity
        get() = activity as MainActivity

    /**
     * Starts as the concrete subclass's simple name but is overwritten in onViewCreated with the
     * mapped stats id, which is empty when no key matches. Any statsEvent call before
     * onViewCreated therefore reports the class name.
     */
    var eventArgName: String = javaClass.simpleName
    /**
     * Sends the review on a new thread and observes on the main thread; a failure is only logged
     * at debug level.
     */
    fun sendRatingToApi(rating: Int, note: String="") {
        yammyService2.value.sendReview(rating, note)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { resp ->
                            resp.isStatus
                        },
                        Consumer { error ->
                            Log.d(javaClass.name, "Can't sendReview" + error.message)
                        }
                )
    }


    /**
     * Appended as a fourth key segment only when non-empty, so a subclass must set it before
     * onViewCreated runs for it to affect the key.
     */
    var eventArgNameExtra: String = ""

    // Maps "<sexId>_<ClassName>_<trial available>[_<extra>]" to a stats dialog id
    private val eventStatsName: String
        get() {
            // The initial empty string is always replaced by the assignment below.
            var eventArgNameTmp = ""

            // Example: sex id 1, class DialogBlockLike and trial available build
            // "1_DialogBlockLike_1", which maps to "dialog-17".
            eventArgNameTmp = App.mySexId().toString() + "_" +
                    javaClass.simpleName + "_" +
                    (if (App.isYaMaxTrialAvailable()) "1" else "0")
            // Example: sex id 2, YamaxGirlNoActiveDialog, no trial and extra "true" build
            // "2_YamaxGirlNoActiveDialog_0_true", which maps to "dialog-30".
            if (eventArgNameExtra.length != 0) eventArgNameTmp += "_" + eventArgNameExtra
            // The map is rebuilt each time the property is read; onViewCreated reads it once per
            // view creation.
            val nameMap = hashMapOf(
                    "1_YaMaxRequiredAntiBomgPopup_0" to "dialog-2",
                    "1_YaMaxRequiredAntiBomgPopup_1" to "dialog-11",
                    "2_YaMaxRequiredAntiBomgPopup_0" to "dialog-24",
                    "2_YaMaxRequiredAntiBomgPopup_1" to "dialog-34",
                    "1_DialogBlockLike_0" to "dialog-3",
                    "1_DialogBlockLike_1" to "dialog-17",
                    "2_DialogBlockLike_0" to "dialog-25",
                    "2_DialogBlockLike_1" to "dialog-40",
                    "1_YaMaxBeInTopDialog_0" to "dialog-8",
                    "1_YaMaxBeInTopDialog_1" to "dialog-12",
                    "2_YaMaxBeInTopDialog_0" to "dialog-31",
                    "2_YaMaxBeInTopDialog_1" to "dialog-35",
                    "1_YamaxGirlNoActiveDialog_0_true" to "dialog-7",
                    "1_YamaxGirlNoActiveDialog_1_true" to "dialog-23",
                    "2_YamaxGirlNoActiveDialog_0_true" to "dialog-30",
                    "2_YamaxGirlNoActiveDialog_1_true" to "dialog-46",
                    "1_YamaxGirlNoActiveDialog_0_false" to "dialog-6",
                    "1_YamaxGirlNoActiveDialog_1_false" to "dialog-22",
                    "2_YamaxGirlNoActiveDialog_0_false" to "dialog-29",
                    "2_YamaxGirlNoActiveDialog_1_false" to "dialog-45",
                    "1_PhotoRequiredPopup_0" to "dialog-5",
                    "1_PhotoRequiredPopup_1" to "dialog-21",
                    "2_PhotoRequiredPopup_0" to "dialog-28",
                    "2_PhotoRequiredPopup_1" to "dialog-44",
                    "a" to "y"
            )
            // A key with no entry, such as any subclass not listed here, yields an empty string
            // instead of null.
            return nameMap[eventArgNameTmp] .orEmpty()
        }

    /**
     * Lazy wrapper, so the app-level container is looked up only when the first injected value is
     * needed.
     */
    protected val kodein = LazyKodein(appKodein)

    /**
     * yammyService and yammyService2 are lazy injectors rather than resolved services, so callers
     * go through .value, as sendRatingToApi does, or pass the injector on.
     */
    val yammyService = kodein.instance<YammyService>()
    val yammyService2 = kodein.instance<YammyService2>()

    protected val loginService = kodein.instance<LoginService>()
    // API changer
    protected val apiChanger: APIChanger by kodein.instance<APIChanger>()

    /**
     * Forwards the flag to GetYamaxFragment before opening the "about" web page, which is added on
     * top of the placeholder and pushed to the back stack.
     */
    protected fun gotoYaMaxDetails(dontShowTabsOnStop: Boolean = false) {
        GetYamaxFragment.setShowingTabsOnStop(dontShowTabsOnStop)
        replaceFragment(WebviewFragment.newInstance("about", "GetYamaxFragment"), true, "WebviewFragment", false)
    }

    protected fun statsEvent(eventName: String) {
        // Only the show event records the name as the last dialog arg name; click and pay events
        // are sent without updating it.
        if (eventName == EVENT_DIALOG_SHOW) App.setLastDialogEventArgName(eventArgName)
        App.sendStatsEvent(yammyService, eventName, eventArgName)
    }

    companion object {
        const val EVENT_DIALOG_SHOW = "DialogShow"
        const val EVENT_DIALOG_CLICK = "DialogClick"
        const val EVENT_DIALOG_PAY = "DialogPay"
    }

    @SuppressLint("SetTextI18n")
    fun loadBackgroundContent(workLayout: ViewGroup, includeResID: Int, titleStr: String = ""){
        // Clears the container first, so repeated calls swap the content instead of stacking it.
        workLayout.removeAllViews()
        // Inflates with attachToRoot false so the container's layout params apply, then attaches
        // the view explicitly with addView.
        val view = layoutInflater.inflate(includeResID, workLayout, false)
        workLayout.addView(view)
        if (titleStr.isNotEmpty())
            view.findViewById<TextView>(R.id.tv_title)?.text = titleStr
        // Whenever the callback runs, it fills the struck-through and zero price fields, from the
        // fetched model or, when it is null, from the app's fallback money strings. The safe calls
        // skip layouts without these views.
        getYamaxPricesV2(yammyService2, loginService) { pricesModel: PricesV2? ->
            if (pricesModel != null) {
                view.findViewById<TextView>(R.id.tvStrokePrice)?.text = pricesModel.yamaxMonth
                view.findViewById<TextView>(R.id.tvZeroPrice)?.text = pricesModel.yamaxTrial
            } else {
                view.findViewById<TextView>(R.id.tvStrokePrice)?.text = App.sStrings.moneyMonth
                view.findViewById<TextView>(R.id.tvZeroPrice)?.text = App.sStrings.moneyZero
            }
        }
        // если нельзя получить yamax trial - убираем блок ценника
        if (!App.isYaMaxTrialAvailable()) {
            // This check does not wait for the price callback, so the block is hidden even if
            // prices arrive later.
            view.findViewById<View>(R.id.llPriceBlock)?.visibility = View.GONE
        }

    }

    fun gotoCreditScreen(){
        replaceFragment(NewBillingServicesFragment.newInstance("services"), true, null, false)
    }

    /**
     * Resets the hot-page shown flag before dismissing, so the page can show a dialog again.
     */
    fun closeDialog(){
        HotPageFragment.setDialogShown(false)
        dismiss()
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true, tag: String? = null, replace: Boolean = false) {

        // The non-null assertion throws if the dialog is no longer attached to an activity.
        val fragmentManager = this@BaseDialogFragment.activity!!.supportFragmentManager
        val trans = fragmentManager.beginTransaction()

        trans.setCustomAnimations(
                R.anim.enter_from_right,  // new fragment enter
                R.anim.exit_to_left,  // old fragment exit
                R.anim.enter_from_left,  // old fragments enter back
                R.anim.exit_to_right    // fragment exit when back pressed
        )

        // replace removes fragments already in the placeholder; add, the default, keeps them
        // underneath the new one.
        if (replace)
            trans.replace(R.id.placeholder, fragment, tag)
        else
            trans.add(R.id.placeholder, fragment, tag)

        if (addToBackStack)
            // A null back-stack name means the entry can only be popped in order, not by name.
            trans.addToBackStack(null)
        trans.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done first so the show event below reports the mapped stats id.
        eventArgName = eventStatsName
        view.findViewById<TextView>(R.id.textWeekPrice)?.text = App.sStrings.moneyWeek
        view.findViewById<TextView>(R.id.textMonthPrice)?.text = App.sStrings.moneyMonth
        view.findViewById<TextView>(com.velrato.yammydating.R.id.tvStroke)?.text = App.sStrings.moneyMonth
        view.findViewById<TextView>(com.velrato.yammydating.R.id.tvZero)?.text = App.sStrings.moneyZero

        // The flags variant of Html.fromHtml exists from API 24 (N); older devices use the
        // single-argument form after the same money placeholder substitution.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            view.findViewById<TextView>(R.id.tvHtml)?.text =
                    Html.fromHtml(
                            App.sStrings.replaceMoney(getString(R.string.big_text_for_dialog)),
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                                    or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                                    or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                                    or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                                    or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                                    or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                    )
        else
            view.findViewById<TextView>(R.id.tvHtml)?.text =
                    Html.fromHtml(
                            App.sStrings.replaceMoney(getString(R.string.big_text_for_dialog))
                    )

        // Only classes whose simple name equals one of these three strings skip the show event;
        // every other subclass reports EVENT_DIALOG_SHOW when its view is created.
        when (javaClass.simpleName) {
            "YaMaxDialog" -> {
            }
            "YaMaxRequiredForChats" -> {
            }
            "YaMaxRequiredDialog" -> {
            }
            else -> statsEvent(EVENT_DIALOG_SHOW)
        }

    }

}
