/*
 * Shows a two-page profile screen in a ViewPager: page 0 is public (NewMyPublicFragment) and page
 * 1 is private (NewMyPrivateFragment). It keeps the toolbar colour, the two header layouts and the
 * companion flag `private` in step with the visible page. onCreate and onStart read the arguments
 * to choose the start page, and onActivityCreated builds the pager and the toolbar buttons.
 * Page-change listeners log analytics, notify Pageable children, swap layouts and may open a
 * step-by-step study dialog, gated by the Prefs flags first_public_screen and
 * first_private_screen. A notification subscription opens in onStart and is disposed in onStop.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.ProfilesPagerAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.activity_line.Pageable
import com.velrato.yammypremium.fragments.settings.SettingsFragment
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.my_profile_fragment.*

import org.json.JSONException
import org.json.JSONObject

class NewMyProfileFragment : BaseFragment() {

    /**
     * Set by subscribeNotifications on each onStart and disposed in onStop, so each start/stop
     * pair owns one subscription.
     */
    private var disposableNotifications: Disposable? = null
    private var infoDisposable: Disposable? = null
    private var imagePath = ""
    /**
     * True while mStudyDialog was last shown; the show methods dismiss the previous dialog when it
     * is set, so it must be cleared whenever mStudyDialog is nulled.
     */
    private var isShow = false
    private var mDialog2: Dialog? = null
    private var mDialog3: Dialog? = null
    private var mDialog: Dialog? = null
    /**
     * Holds whichever study dialog, public or private, was opened last.
     */
    private var mStudyDialog: Dialog? = null
    private var yamaxDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps its fields across configuration changes and onCreate is not
        // called again then, so the start page is read from the arguments once per instance.
        retainInstance = true
        if (arguments != null) {
            // Writes the companion flag, which every instance shares; when arguments are null, the
            // value left by an earlier instance stays in effect.
            `private` = arguments!!.getBoolean(ARG_PRIVAT)
        }
    }

    override fun onStart() {
        super.onStart()
        hideKeyboard()
        subscribeNotifications()
        profileActiveFragment()
        // The check runs on every start, so returning to this screen can open GetYamaxFragment
        // again.
        if (App.isYaMaxRequiredAntiBomg()) {
            replaceFragment(GetYamaxFragment(), true)
        }
        Log.d( "FIRST_SCREEN",Prefs.getBoolean("first_public_screen", false).toString())
        // Runs after onActivityCreated has set the page, so currentItem already holds the start
        // page here. The public study dialog is skipped when the arguments are about to move to
        // the private page.
        if (Prefs.getBoolean("first_public_screen", false) && view != null && userProfilePager.currentItem == 0
                && arguments?.getBoolean("is_need_scroll_private") != true)
            showStudiedDialog()

        arguments?.let {
            // Setting currentItem to 1 fires the page listeners, which switch the layouts and may
            // open the private study dialog. The key is removed so that a later onStart does not
            // force the private page again.
            if(it.getBoolean("is_need_scroll_private")){
                Prefs.putString("private", "private")
                userProfilePager.currentItem = 1
                `private` = true
                it.remove("is_need_scroll_private")

            }else if (it.getBoolean("is_need_scroll_public")){
                Prefs.putString("public", "public")

            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The toolbar becomes the activity's action bar with no title, so only the layouts placed
        // inside it show.
        mainActivity!!.setSupportActionBar(toolbarUserProfile)
        val supportActionBar = mainActivity!!.supportActionBar
        supportActionBar!!.title = null

        toolbarPublicLeft!!.setOnClickListener { this.replaceFragment(SettingsFragment(), true) }

        // Each toolbar button changes both the page and the companion flag, so `private` keeps
        // matching the pager for the start page of later instances.
        toolbarPublicRight!!.setOnClickListener {
            userProfilePager!!.currentItem = 1
            `private` = true
        }
        toolbarPrivateRight!!.setOnClickListener {
            userProfilePager!!.currentItem = 0
            `private` = false
        }
        userPublicName!!.let { changeFontInTextViewBold(it) }
        userPrivateName!!.let { changeFontInTextViewBold(it) }

        setupViewPager(userProfilePager!!)

        // Runs after setupViewPager has attached the listeners, so a change here fires them.
        // Example: with privat=false and fragment=1, setupViewPager first shows page 1, then this
        // sets 0, and the second listener switches back to the public layout and the colorPrimary
        // toolbar.
        if (`private`) {
            userProfilePager!!.currentItem = 1
        } else {
            userProfilePager!!.currentItem = 0
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The add order fixes the page order, index 0 public and index 1 private, and every
        // position check below relies on it.
        val adapter = ProfilesPagerAdapter(childFragmentManager)

        adapter.addFragment(NewMyPublicFragment())
        adapter.addFragment(NewMyPrivateFragment())
        viewPager.adapter = adapter

        // This sets the page before any listener is attached, so the layouts and toolbar colour
        // are set by hand here. With null arguments they stay as inflated until a page change.
        if (arguments != null) {
            if (arguments!!.getInt("fragment") == 1) {
                viewPager.currentItem = 1
                layoutPublic.visibility = View.GONE
                layoutPrivate.visibility = View.VISIBLE
                toolbarUserProfile.setBackgroundColor(ContextCompat.getColor(context!!,R.color.black))
            } else {
                viewPager.currentItem = 0
                layoutPublic.visibility = View.VISIBLE
                layoutPrivate.visibility = View.GONE
                toolbarUserProfile.setBackgroundColor(ContextCompat.getColor(context!!,R.color.colorPrimary))
            }
        }


        val listener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Logs one Amplitude event per page selection: profile_type is main for page 0 and
                // private for any other position.
                AmplUtil.log(
                    "My profile screen view",
                        AmplEventParam.profile_type to if (position == 0) "main" else "private"
                )
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

        }

        // Registering a listener does not report the current page. This logs the first screen view
        // by hand when onActivityCreated will not change the page; otherwise that change logs it.
        val startPage = if (`private`) 1 else 0
        if (viewPager.currentItem == startPage) listener.onPageSelected(startPage)
        viewPager.addOnPageChangeListener(listener)

        // Swallow all key events so the pager cannot be switched by keyboard
        viewPager.setOnKeyListener { v, keyCode, event -> true }

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The adapter's item for this position is told it became visible only if it
                // implements Pageable and is currently visible.
                val fragment = adapter.getItem(position)
                if (fragment is Pageable && fragment.isVisible) {
                    (fragment as Pageable).onVisible()
                }

                if (position == 1) {
                    layoutPublic!!.visibility = View.GONE
                    layoutPrivate!!.visibility = View.VISIBLE
                    toolbarUserProfile.setBackgroundColor(ContextCompat.getColor(context!!,R.color.black))
                    // The private dialog shows while first_private_screen is false, the opposite
                    // polarity of the public flag, and stops once its last step sets the flag to
                    // true.
                    if(!Prefs.getBoolean("first_private_screen", false)  && position ==1 &&view != null)
                        showStudiedPrivateDialog()
                } else {
                    layoutPublic!!.visibility = View.VISIBLE
                    layoutPrivate!!.visibility = View.GONE
                    toolbarUserProfile.setBackgroundColor(ContextCompat.getColor(context!!,R.color.colorPrimary))
                    // The public dialog needs both the loading flag from NewMyPublicFragment and
                    // first_public_screen set to true. Clearing isLoadingFinished limits it to one
                    // showing per finished load when swiping back to page 0.
                    if (NewMyPublicFragment.isLoadingFinished && Prefs.getBoolean("first_public_screen", false)  && position ==0 &&view != null){
                        showStudiedDialog()
                        NewMyPublicFragment.isLoadingFinished = false
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_profile_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not once per fragment instance.
        FirebaseAnalytics.getInstance(App.applicationContext!!).logEvent("MY_PROFILE", null)
        mDialog?.dismiss()
        mDialog2?.dismiss()
    }


    private fun subscribeNotifications() {
        // The token can be null if Firebase has not issued one yet; it is passed on as is.
        val token = FirebaseInstanceId.getInstance().token
        // The request runs on a new thread and its result is observed on the main thread. Success
        // is ignored and failure is only logged, so the screen works without the subscription.
        disposableNotifications = yammyService.value.subscribeNotificationsObservable(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ },
                        { throwable -> Log.d(javaClass.name, "Can't subscribeNotificationsObservable" + throwable.message) })
    }


    fun showStudiedDialog(){
        // Dismisses a previous study dialog so that a new one does not stack on top of it.
        if(isShow){
            isShow =false
            mStudyDialog!!.dismiss()
        }
        showTabs(true)
        mStudyDialog = Dialog(context!!, R.style.CustomDialog)
        mStudyDialog!!.setCancelable(true)
        mStudyDialog!!.setContentView(R.layout.public_study_dialog)
        var normalTypeFace = App.fontNormal;
        var rootChat:FrameLayout = mStudyDialog!!.findViewById(R.id.root_chat)
        var firstStepChat:FrameLayout = mStudyDialog!!.findViewById(R.id.first_step_chat)
        var secondStepChat:FrameLayout = mStudyDialog!!.findViewById(R.id.second_step_chat)
        var txt1 = mStudyDialog!!.findViewById<TextView>(R.id.text3)
        var txt2 = mStudyDialog!!.findViewById<TextView>(R.id.textShare)
        var txt4 = mStudyDialog!!.findViewById<TextView>(R.id.text_chat_4)

        txt1.typeface = normalTypeFace
        txt2.typeface = normalTypeFace
        txt4.typeface = normalTypeFace


        // Each tap advances one step. Because the dialog is cancelable, a back press closes it
        // without clearing first_public_screen, so it can appear again.
        rootChat?.setOnClickListener {
            if(firstStepChat.visibility == View.VISIBLE){
                firstStepChat.visibility = View.GONE
                secondStepChat.visibility = View.VISIBLE
                // The public page's scroll view lives in a child fragment, so it is found through
                // the activity's root view; it is scrolled to the bottom while the second step
                // shows.
                view?.rootView?.let { it.findViewById<View>(R.id.scrollPublic) as NestedScrollView }?.fullScroll(NestedScrollView.FOCUS_DOWN)
            }else if( secondStepChat.visibility == View.VISIBLE){
                val scrollPublic = view?.rootView?.let { it.findViewById<View>(R.id.scrollPublic) as NestedScrollView }
                scrollPublic?.fullScroll(NestedScrollView.FOCUS_UP)
                scrollPublic?.scrollTo(0,0)
                // Clearing the flag ends the public tutorial, since both the onStart check and the
                // page-change check require it to be true.
                Prefs.putBoolean("first_public_screen", false)
                mStudyDialog!!.dismiss()
                // The remote-config value picks a follow-up. 3 logs the pop-up appear event only
                // while App.yamaxType3HasShown is false, 4 only sets App.yamaxType4HasShown, and
                // any other value does nothing.
                val yamaxType = Firebase.remoteConfig.getValue("inapp_launching_android")
                if (yamaxType.asString() == "3" && !App.yamaxType3HasShown){
                    sendPopupAppearEvent()
                    App.yamaxType3HasShown = true
                }
                else if (yamaxType.asString() == "4" && !App.yamaxType4HasShown){
                    App.yamaxType4HasShown = true
                }
            }
        }
        mStudyDialog!!.show()
        isShow = true
    }

    fun sendPopupAppearEvent() {
        val logEventAttributes = JSONObject()
        // With literal keys and string values, put has nothing here to reject; the event is logged
        // either way, with whatever attributes were added.
        try {
            logEventAttributes.put("screen_name", "profile")
            logEventAttributes.put("pop-up_name", "купить YaMax")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Pop-up appear", logEventAttributes)
    }

    fun showStudiedPrivateDialog(){
        if(isShow){
            isShow =false
            mStudyDialog!!.dismiss()
        }
        mStudyDialog = Dialog(context!!,R.style.CustomDialog)
        mStudyDialog!!.setCancelable(true)
        mStudyDialog!!.setContentView(R.layout.private_study_dialog)
        var normalTypeFace = App.fontNormal;

        var rootChat:FrameLayout = mStudyDialog!!.findViewById(R.id.root_chat)
        var firstStepChat:FrameLayout = mStudyDialog!!.findViewById(R.id.first_step_chat)
        var secondStepChat:FrameLayout = mStudyDialog!!.findViewById(R.id.second_step_chat)
        var thirdStepChat:FrameLayout = mStudyDialog!!.findViewById(R.id.third_step_chat)
        var txt1 = mStudyDialog!!.findViewById<TextView>(R.id.text1)
        var txt4 = mStudyDialog!!.findViewById<TextView>(R.id.text_chat_4)
        var txt2 = mStudyDialog!!.findViewById<TextView>(R.id.text2)
        var txt3 = mStudyDialog!!.findViewById<TextView>(R.id.text3)

        txt4.typeface = normalTypeFace
        txt1.typeface = normalTypeFace
        txt2.typeface = normalTypeFace
        txt3.typeface = normalTypeFace


        // Three steps: the second tap scrolls the private page to the bottom and shows step three.
        // The third tap scrolls it back to the top, sets first_private_screen and dismisses the
        // dialog.
        rootChat?.setOnClickListener {
            if(firstStepChat.visibility == View.VISIBLE){
                firstStepChat.visibility = View.GONE
                secondStepChat.visibility = View.VISIBLE
            }else if( secondStepChat.visibility == View.VISIBLE){
                // The null checks let a tap after the view is gone still advance the steps, just
                // without scrolling.
                if (view != null && view!!.rootView != null) {
                    (view!!.rootView.findViewById<View>(R.id.scrollPrivate) as NestedScrollView).fullScroll(NestedScrollView.FOCUS_DOWN)
                }
                secondStepChat.visibility = View.GONE

                thirdStepChat.visibility = View.VISIBLE
            }else if( thirdStepChat.visibility == View.VISIBLE){
                if (view != null && view!!.rootView != null) {
                    val scrollPrivate = view!!.rootView.findViewById<View>(R.id.scrollPrivate) as NestedScrollView
                    scrollPrivate.fullScroll(NestedScrollView.FOCUS_UP)
                    scrollPrivate.scrollTo(0,0)
                }
                Prefs.putBoolean("first_private_screen", true)
                mStudyDialog!!.dismiss()
            }
        }
        mStudyDialog!!.show()
        isShow = true
    }

    override fun onStop() {
        super.onStop()
        // Disposing stops the notification request if it is still running, matching the subscribe
        // in onStart.
        if (disposableNotifications != null) {
            disposableNotifications!!.dispose()
        }
        if (infoDisposable != null) {
            infoDisposable!!.dispose()
        }
    }



    override fun onDestroyView() {
        // Dismissing here keeps the dialog window from outliving the view. isShow is cleared with
        // it because the show methods call mStudyDialog!! whenever isShow is true.
        mStudyDialog?.dismiss()
        mStudyDialog = null
        isShow = false
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the is_need_scroll preference whenever the fragment leaves its activity.
        Prefs.remove("is_need_scroll")

    }

    fun showPrivatePage(){
        // Goes through the toolbar button's click handler so that the page and the `private` flag
        // change together; the view must already exist.
        toolbarPublicRight.performClick()
    }

    companion object {

        private var isHotPageFragment: Boolean = false
        var isNeedToChengePosition= false

        var selectedPage:String? = null
        private var urlExamplePhoto: String? = null


        val LOG_TAG = "NewMyProfileFragment"
        /**
         * Shared by every instance and kept for the life of the process. onCreate, the toolbar
         * buttons and onStart write it; onActivityCreated and setupViewPager read it to pick the
         * start page.
         */
        var `private`: Boolean = false


        private val ARG_PRIVAT = "privat"

        /**
         * Stores the flag under ARG_PRIVAT; onCreate copies it to `private`, so passing true opens
         * the private page.
         */
        fun newInstance(privat: Boolean): NewMyProfileFragment {
            val args = Bundle()
            args.putBoolean(ARG_PRIVAT, privat)
            val fragment = NewMyProfileFragment()
            fragment.setArguments(args)
            return fragment
        }



    }
}
