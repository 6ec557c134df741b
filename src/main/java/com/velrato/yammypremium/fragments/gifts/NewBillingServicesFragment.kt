/*
 * The fragment shows the user's balance above a two-page pager, with services at index 0 and
 * credits at index 1, and lets the user redeem a promo code. onActivityCreated wires the toolbar,
 * the pager and the tabs, and onStart then picks the starting page from the "from_where" argument.
 * getUserBalance runs from onStart, onResume and onAppeared: it fetches the public profile, caches
 * it in Prefs, then redraws the balance text. A successful promo code repeats that profile refresh
 * and logs an Amplitude event. A one-time intro dialog appears until the user taps through it.
 */
package com.velrato.yammypremium.fragments.gifts

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.ActivityLinePagerAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class NewBillingServicesFragment : BaseFragment() {
    /**
     * Holds only the intro dialog. isShow records that it was shown, so a repeat call dismisses
     * the old one first, and onDestroy dismisses whatever is left.
     */
    private var mDialog : Dialog? = null
    private var fromWhere: String? = null
    /**
     * Holds only the latest balance request. The profile request started after a promo succeeds is
     * not stored here, so onDestroy does not dispose it.
     */
    private var disposableBalance : Disposable ?= null
    private var isShow = false

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // getUserBalance dereferences view with !!, so any exception from it or from the formatter
        // is swallowed here rather than crashing onStart.
        try {
            getUserBalance()
        }
        catch (e: Exception){}
        val args = this.arguments
        args?.let {
            fromWhere = it.getString(ARG_WAY)
            // Runs on every onStart when arguments exist, so coming back to the fragment resets
            // the page. "low_balance" and "services" both open credits (index 1). Any other value,
            // including a missing one, opens services (index 0).
            when (fromWhere) {
                "low_balance" -> {
                    view!!.findViewById<ViewPager>(R.id.pagerCardView).currentItem = 1
                }
                "services" -> {
                    view!!.findViewById<ViewPager>(R.id.pagerCardView).currentItem = 1
                }
                else ->
                    view!!.findViewById<ViewPager>(R.id.pagerCardView).currentItem = 0
            }
        }
    }

    /**
     * Shows the current formatted balance at once, then refreshes it from the server. The previous
     * request is disposed first, so overlapping calls from onStart, onResume and onAppeared leave
     * one live subscription. Work runs on a new thread and results return on the main thread. A
     * response with status false changes nothing, and errors are only logged.
     */
    fun getUserBalance() {
        view!!.findViewById<TextView>(R.id.balance).text = App.currentBalanceFormatted()
        disposableBalance?.dispose()
        disposableBalance = yammyService.value.getPublicProfileInfoObservable(0L, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.isStatus) {
                                val gson = Gson()
                                Prefs.putString("my_profile_public", gson.toJson(it.data!!.convertStringToProfile()))
                                // Stores elapsedRealtime, which is time since boot and not
                                // wall-clock time, alongside the cached profile.
                                Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                                val bal = view!!.findViewById<TextView>(R.id.balance)
                                bal.text = App.currentBalanceFormatted()
                            }
                        },
                        { t ->
                            Log.d(this.javaClass.name, "Can't getPublicProfileInfoObservable" + t.message)
                        }
                )
    }

    override fun onAppeared() {
        super.onAppeared()
        try {
            getUserBalance()
        }
        catch (e: Exception){}
    }

    override fun onResume() {
        super.onResume()
        try {
            getUserBalance()
        }
        catch (e: Exception){}
    }

    override fun onStop() {
        super.onStop()
        // Undoes the showTabs(false) from onStart and clears any progress indicator left visible.
        showTabs(true)
        showProgress(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity!!.setSupportActionBar(view!!.findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null

        view!!.findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            goBack()
        }

        view!!.findViewById<LinearLayout>(R.id.toolbarRight).setOnClickListener {
            showDialogAction(
                getString(R.string.enter_promo_code),
                getString(R.string.cancel_action2),
                getString(R.string.activate))
        }

        val toolbarTitle = view!!.findViewById(R.id.toolbarTitle) as TextView
        toolbarTitle.changeFontInTextViewBold()

        val balanceTitle = view!!.findViewById(R.id.balance) as TextView
        balanceTitle.changeFontInTextViewBold()

        val balanceText = view!!.findViewById(R.id.text) as TextView
        balanceText.changeFontInTextView()

        val viewPager = view!!.findViewById(R.id.pagerCardView) as ViewPager
        // The adapter must be set before setupWithViewPager, so the tabs are built from its page
        // titles. setCustomFont comes last because it walks the tab views that this setup creates.
        setupViewPager(viewPager)

        val tabLayout = view!!.findViewById(R.id.tabs) as TabLayout
        tabLayout.setupWithViewPager(view!!.findViewById(R.id.pagerCardView) as ViewPager)

        setCustomFont()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The order of addFragment fixes the page indices that onStart and the actionAdd click
        // rely on: services is 0, credits is 1.
        val adapter = ActivityLinePagerAdapter(childFragmentManager)
        adapter.addFragment(BillingServicesFragment(), getString(R.string.service))
        adapter.addFragment(BillingCreditsFragment(), getString(R.string.credits2))
        viewPager.adapter = adapter

        if (arguments != null) {
            // getInt returns 0 when the key is absent, and newInstance never sets "fragment", so
            // this only fires for callers that add it themselves. onStart later overrides the page
            // whenever arguments exist.
            if (arguments!!.getInt("fragment") == 1) {
                viewPager.currentItem = 1
            }
        }
    }

    // Applies the normal font to the text of every tab
    private fun setCustomFont() {
        // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab, and sets
        // the font on each TextView found one level inside.
        val vg = (view!!.findViewById(R.id.tabs) as TabLayout).getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0 until tabChildsCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = App.fontNormal
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.new_billing_services_fragment, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag is only set to true by tapping through the intro dialog, so the dialog returns
        // on every view creation until then.
        if (!Prefs.getBoolean("first_billing_screen", false)) {
            showStudiedDialog()
        }

        // The add action jumps straight to the credits page.
        this.view!!.findViewById<TextView>(R.id.actionAdd).setOnClickListener {
            this.view!!.findViewById<ViewPager>(R.id.pagerCardView).currentItem = 1
        }
    }

    private fun showStudiedDialog() {
        if (isShow) {
            isShow = false
            mDialog!!.dismiss()
        }
        mDialog = Dialog(context!!, R.style.CustomDialog)
        mDialog!!.setCancelable(true)
        mDialog!!.setContentView(R.layout.billing_dialog)
        val root = mDialog!!.findViewById<View>(R.id.root_chat) as FrameLayout
        val firstStep = mDialog!!.findViewById<View>(R.id.first_step_chat) as FrameLayout
        (mDialog!!.findViewById<View>(R.id.text_chat_4) as TextView).typeface = App.fontNormal
        root.setOnClickListener {
            // A tap on the root only counts while the first step is visible. Only then is the flag
            // saved and the dialog closed.
            if (firstStep.visibility == View.VISIBLE) {
                Prefs.putBoolean("first_billing_screen", true)
                mDialog!!.dismiss()
            }
        }
        mDialog!!.show()
        isShow = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if(disposableBalance != null) disposableBalance!!.dispose()
        mDialog?.dismiss()
    }

    /**
     * Builds a full-screen, transparent promo code dialog. The first button cancels and the second
     * submits the code. It is a local dialog, not mDialog, so onDestroy does not dismiss it.
     */
    private fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String) {
        val mFontBold = App.fontBold
        val mFontNormal = App.fontNormal

        val dialogEditChat = Dialog(context!!)
        dialogEditChat.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditChat.setCancelable(true)
        dialogEditChat.setContentView(R.layout.dialog_promocode)
        dialogEditChat.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A dim amount of 0.2 darkens the screen behind the dialog only slightly.
        dialogEditChat.window?.setDimAmount(0.2f)
        dialogEditChat.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val title = dialogEditChat.findViewById<View>(R.id.title) as TextView
        val codeNote = dialogEditChat.findViewById<View>(R.id.codeNote) as EditText
        title.typeface = mFontBold
        title.text = dialogTitle
        codeNote.typeface = mFontNormal

        val firstTxt = dialogEditChat.findViewById<View>(R.id.firstButtonText) as TextView
        firstTxt.typeface = mFontNormal
        firstTxt.text = firstBtn

        val secondTxt = dialogEditChat.findViewById<View>(R.id.secondButtonText) as TextView
        secondTxt.typeface = mFontNormal
        secondTxt.text = secondBtn

        firstTxt.setOnClickListener {
            dialogEditChat.dismiss()
            codeNote.clearFocus()
            // Moves focus off the code field onto the fragment's root layout before hiding the
            // keyboard.
            view!!.findViewById<LinearLayout>(R.id.root).requestFocus()
            hideKeyboard()
        }

        secondTxt.setOnClickListener {
            // The dialog closes before the request starts, but the EditText keeps its text, so the
            // code can still be read later for the analytics event.
            dialogEditChat.dismiss()
            yammyService2.value.promoRequest(codeNote.text.toString()
                    .trim())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                if (it.isStatus) {
                                    // After a successful redemption the profile is fetched again
                                    // without checking its status, the cache and balance are
                                    // rewritten, and the event is logged. getUserBalance then
                                    // fetches the profile once more.
                                    yammyService.value.getPublicProfileInfoObservable(0L, 0)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                    {
                                                        val gson = Gson()
                                                        Prefs.putString("my_profile_public", gson.toJson(it.data!!.convertStringToProfile()))
                                                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                                                        val bal = view!!.findViewById<TextView>(R.id.balance)
                                                        bal.text = App.currentBalanceFormatted()

                                                        sendPromoActivateEvent(
                                                                codeNote.text.toString()
                                                                        .trim())
                                                        try {
                                                            getUserBalance()
                                                        }
                                                        catch (e: Exception){}
                                                    },
                                                    { t ->
                                                        Log.d(this.javaClass.name, "Can't getPublicProfileInfoObservable" + t.message)
                                                    }
                                            )
                                } else {
                                    // On a failed status the server's "localized" message is
                                    // shown, or the generic text_error when that key is absent.
                                    val error = (it.data as Map<String, String>)["localized"]
                                    val toast = Toast.makeText(context!!.applicationContext, error
                                            ?: getString(R.string.text_error), Toast.LENGTH_SHORT)
                                    toast.show()
                                    hideKeyboard()
                                }
                                // Runs after either branch, so the success path also hides the
                                // keyboard.
                                hideKeyboard()
                            },
                            { t ->
                                hideKeyboard()
                                Log.d(this.javaClass.name, "Can't promoRequest" + t.message)
                            }
                    )
        }
        dialogEditChat.show()
    }

    /**
     * Records the redeemed code as an Amplitude user property, then logs the activation event. If
     * building the JSON fails, the event is still logged, only without that property.
     */
    fun sendPromoActivateEvent(promocode_text: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("promocode_text", promocode_text)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Promocode activate")
    }

    companion object {
        const val TAG = "NewBillServFr"
        /**
         * The same key is written by newInstance and read back in onStart.
         */
        private var ARG_WAY = "from_where"

        fun newInstance (way: String): NewBillingServicesFragment {
            val bundle = Bundle()
            bundle.putString(ARG_WAY, way)
            val fragment = NewBillingServicesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
