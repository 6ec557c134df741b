/*
 * Hosts the events screen: a three-page pager (all, top, matches) whose first and third tabs carry
 * unread counters fed by a badge request, plus dialogs opened from the launch arguments.
 * newInstance packs the page, event type and match data into arguments. onCreate reads them and
 * may open the match dialog, set up the all page or swap in another fragment. onCreateView
 * inflates the badge views, and onActivityCreated builds the pager, wraps tabs with those badge
 * views and selects the start page. onStart fetches badges, and each successful fetch registers a
 * local broadcast receiver that can trigger the next fetch; onStop unregisters it and cancels the
 * request, while page changes restyle the top tab and log an analytics event.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.ActivityLinePagerAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.gifts.GiftsFragment
import com.velrato.yammypremium.fragments.gifts.isSuccess
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.Match
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.GetYamaxPageEnum

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

/**
 * onCreate dereferences its arguments with a non-null assertion, so an instance created without
 * newInstance's Bundle throws there.
 */
class FragmentActivityLineNew : BaseFragment() {
    /**
     * Start page from the arguments, later the last selected page; a value outside 0 to 2 opens
     * page 0 and is logged as the "all" tab.
     */
    private var currentPosition = 0
    /**
     * Badge overlay views inflated in onCreateView and placed over tabs 0 and 2 by initCustomTabs;
     * allCount and matchesCount are found inside them and updated by updateBadges.
     */
    private var allBudgeContainer: View? = null
    private var matchBudgeContainer: View? = null
    private var allCount: TextView? = null
    private var matchesCount: TextView? = null
    private var activityLineTopFragment: ActivityLineTopFragment? = null
    /**
     * Dialog slots; showDialogWithMatch dismisses whatever mDialog2 to mDialog5 hold before
     * putting its new dialog in mDialog5.
     */
    private var mDialog2: Dialog? = null
    private var yamaxDialog: Dialog? = null
    private var yamaxDialog2: Dialog? = null
    private var mDialog3: Dialog? = null
    private var mDialog4: Dialog? = null
    private var mDialog5: Dialog? = null
    private var rateDialog: Dialog? = null
    /**
     * Refreshed from GiftsFragment on each resume.
     */
    private var isSuccess: Boolean = false
    override fun onStart() {
        super.onStart()
        // The badge fetch runs on every start and is cancelled in onStop, so counts refresh each
        // time the screen comes back to the foreground.
        this.bellsActiveFragment()
        this.updateBadges()
    }

    override fun onResume() {
        super.onResume()
        // The App context is non-null-asserted; the event is logged on each resume, including
        // returns from other screens.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplicationContext()!!)
        firebaseAnalytics.logEvent("EVENT_PAGE", null)

        isSuccess = GiftsFragment.isSuccess()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing Int keys read as 0 from a Bundle, so a missing page opens page 0 and a missing
        // event type matches neither 21 nor 106.
        this.currentPosition = this.arguments!!.getInt(ARG_PAGE)
        this.eventType = this.arguments!!.getInt(ARG_EVENTTYPE)
        // Three exclusive start modes, checked in order: the match dialog, the event type 21 setup
        // when YaMax is off, and otherwise the GetYamaxFragment replacement when App requires it.
        if (this.arguments!!.getBoolean(ARG_FOR_MATCH)) {
            // Each match string is non-null-asserted below; newInstance writes all of them as
            // non-null strings, but a Bundle without these keys returns null from getString and
            // would throw here.
            userId = this.arguments!!.getLong(ARG_USER_ID)
            usName = this.arguments!!.getString(ARG_FOR_NAME)
            usImage = this.arguments!!.getString(ARG_FOR_IMAGE)
            prCount = this.arguments!!.getString(ARG_COUNT)
            firstAssoc = this.arguments!!.getString(ARG_FIRST)
            secondAssoc = this.arguments!!.getString(ARG_SECOND)
            thirdAssoc = this.arguments!!.getString(ARG_THIRD)
            fourthAssoc = this.arguments!!.getString(ARG_FOURTH)
            // The dialog is shown during onCreate, before this fragment has a view; it needs only
            // the attached context.
            this.showDialogWithMatch(
                userId!!,
                usName!!,
                usImage!!,
                prCount!!,
                firstAssoc!!,
                secondAssoc!!,
                thirdAssoc!!,
                fourthAssoc!!
            )
        } else if (this.eventType == 21 && !App.isYaMaxEnabled()) {
            // Set before setupViewPager creates the ActivityLineAllFragment instance in
            // onActivityCreated.
            ActivityLineAllFragment.setStartWithAcceptExchange(true)
            ActivityLineAllFragment.setStartWithAcceptExchangeUserName(this.arguments!!.getString(ARG_FOR_NAME))
            ActivityLineAllFragment.setStartWithAcceptExchangeUserImage(this.arguments!!.getString(ARG_FOR_IMAGE))
        } else if (App.isYaMaxRequiredAntiBomg()) {
            this.replaceFragment(GetYamaxFragment(), true)
        }
    }

    /**
     * Match dialog data copied from the arguments in onCreate and passed on to
     * showDialogWithMatch.
     */
    private var userId: Long? = null
    private var usName: String? = null
    private var usImage: String? = null
    private var isYamasNeedToShow: Boolean = false
    /**
     * Event type from the arguments; 21 selects a start mode in onCreate and 106 makes selecting
     * page 1 call setIsOpenPush106 on the top page.
     */
    private var eventType: Int = 0
    private var prCount: String? = null
    private var firstAssoc: String? = null
    private var secondAssoc: String? = null
    private var thirdAssoc: String? = null
    private var fourthAssoc: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The badge layouts are inflated with the container only for layout params and not
        // attached; initCustomTabs later puts them into the tab strip.
        val inflate = inflater.inflate(R.layout.fragment_activity_line_new, container, false)
        allBudgeContainer = inflater.inflate(R.layout.tab_all_badges, container, false)
        this.allCount = allBudgeContainer?.findViewById<TextView>(R.id.allCount)
        matchBudgeContainer = inflater.inflate(R.layout.tab_match_badges, container, false)
        this.matchesCount = matchBudgeContainer?.findViewById<TextView>(R.id.matchesCount)
        return inflate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Installs this screen's toolbar as the activity's action bar and clears its title,
        // leaving toolbarTitle as the visible title.
        this.mainActivity!!.setSupportActionBar(this.requireView().findViewById<Toolbar>(R.id.toolbar))
        this.mainActivity!!.supportActionBar!!.setTitle(null as CharSequence?)
        val toolbarTitle = this.requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(toolbarTitle)

        // Order matters: the adapter must exist before setupWithViewPager builds tabs from its
        // page titles, and initCustomTabs must come after that because it edits the created tab
        // views and sets the custom view that initCustomTabsActiveUnactive later reads.
        val viewPager = this.requireView().findViewById<ViewPager>(R.id.viewpager)
        this.setupViewPager(viewPager)
        val tabLayout = this.requireView().findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(this.requireView().findViewById(R.id.viewpager))
        this.initCustomTabs(tabLayout)
        // The listener is added before the start page is selected below, so selecting page 1 or 2
        // goes through onPageSelected.
        this.requireView().findViewById<ViewPager>(R.id.viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Before the first resume, onStart already fetches the badges.
                    if (this@FragmentActivityLineNew.isResumed) {
                        this@FragmentActivityLineNew.updateBadges()
                    }
                    // Stored before restyling because initCustomTabsActiveUnactive decides the top
                    // tab's look from currentPosition.
                    currentPosition = position
                    initCustomTabsActiveUnactive()
                    // Example: with eventType 106, selecting page 1 calls setIsOpenPush106 and
                    // then onAppeared(false) on the top fragment instance that setupViewPager put
                    // in the adapter.
                    if (position == 1) {
                        if (eventType == 106) {
                            activityLineTopFragment?.setIsOpenPush106()
                        }
                        activityLineTopFragment?.onAppeared(false)
                    }
                    sendEvent(currentPosition)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        // Maps 0, 1 and 2 to the same page and any other value to page 0; for example a start
        // position of 5 opens page 0.
        when (this.currentPosition) {
            0 -> this.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0

            2 -> this.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 2

            1 -> this.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1

            else -> this.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        }
        // Selecting page 0 on a fresh pager dispatches no page change, so this call is the only
        // view event for that case. Pages 1 and 2 are logged by onPageSelected.
        if (this.currentPosition !in 1..2) {
            // With the start position 5 from the example, sendEvent(5) matches no case and logs
            // tab_name "all".
            sendEvent(this.currentPosition)
        }
    }

    /**
     * Logs a screen view to Amplitude after setting the tab_name user property from the page
     * index: 0 all, 1 top, 2 matches, any other value all.
     */
    private fun sendEvent(currentPosition: Int) {
        var tabTitle = "all"
        when (currentPosition) {
            0 -> tabTitle = "all"
            1 -> tabTitle = "top"
            2 -> tabTitle = "matches"
        }
        val properties = JSONObject()
        try {
            properties.put("tab_name", tabTitle)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(properties)

        Amplitude.getInstance().logEvent("Events screen view")
    }

    /**
     * Relies on TabLayout's first child being the strip of tab views in tab order, and on
     * setupWithViewPager having already created at least three tabs.
     */
    private fun initCustomTabs(tabLayout: TabLayout?) {
        if (tabLayout != null) {
            // Wraps the first and third tab views in frames that also hold the badge counters
            tabLayout.getChildAt(0).run {
                (this as ViewGroup).getChildAt(0).run {
                    (this as ViewGroup).apply {
                        // The tab view is made to fill its new frame before it is detached from
                        // the strip; the frame then takes its place at index 0, so tab order is
                        // kept.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }.also { viewGroup ->
                        (tabLayout.getChildAt(0) as ViewGroup).removeViewAt(0)

                        this@FragmentActivityLineNew.context!!.let {
                            FrameLayout(it).apply {
                                layoutParams = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                addView(viewGroup)
                                // Added after the tab view, so the FrameLayout draws the badge
                                // container on top of it.
                                addView(allBudgeContainer)
                            }.also {
                                (tabLayout.getChildAt(0) as ViewGroup).addView(it, 0)
                            }
                        }
                    }
                }
            }
            // Same wrapping for the matches tab at strip index 2; the frame at index 0 replaced
            // one view with one view, so index 2 still holds the third tab.
            tabLayout.getChildAt(0).run {
                (this as ViewGroup).getChildAt(2).run {
                    (this as ViewGroup).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }.also { viewGroup ->
                        (tabLayout.getChildAt(0) as ViewGroup).removeViewAt(2)

                        this@FragmentActivityLineNew.context!!.let {
                            FrameLayout(it).apply {
                                layoutParams = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                addView(viewGroup)
                                addView(matchBudgeContainer)
                            }.also {
                                (tabLayout.getChildAt(0) as ViewGroup).addView(it, 2)
                            }
                        }
                    }
                }
            }
            // Only tab 1 gets a custom view, from R.layout.tab_top; its tv_title, top_layout and
            // iv_arrow views are the ones initCustomTabsActiveUnactive restyles.
            for (i in 0..tabLayout.tabCount) {
                val tab = tabLayout.getTabAt(i)
                when (i) {
                    1 -> {
                        if (tab != null) {
                            tab.setCustomView(R.layout.tab_top)
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the top tab's title color, background drawable and arrow icon between an active set
     * when currentPosition is 1 and an inactive set otherwise; tabs 0 and 2 are left as they are.
     */
    private fun initCustomTabsActiveUnactive() {

        val tabLayout = this.requireView().findViewById<TabLayout>(R.id.tabs)
        if (tabLayout != null) {
            for (i in 0..tabLayout.tabCount) {
                val tab = tabLayout.getTabAt(i)
                when (i) {
                    1 -> {
                        if (this.currentPosition == 1) {
                            tab?.customView!!.findViewById<TextView>(R.id.tv_title)
                                .setTextColor(Color.parseColor("#F90040"))
                            // The background drawable is looked up by name at run time through
                            // getIdentifier rather than by an R.drawable constant.
                            tab.customView!!.findViewById<ConstraintLayout>(R.id.top_layout)!!.setBackgroundResource(
                                context!!.resources.getIdentifier(
                                    "drawable/tab_top_bg", null, context?.packageName
                                )
                            )
                            tab.customView!!.findViewById<AppCompatImageView>(R.id.iv_arrow)
                                .setImageResource(R.drawable.ic_arrow_up)
                        } else {
                            tab?.customView!!.findViewById<TextView>(R.id.tv_title)
                                .setTextColor(Color.parseColor("#ffffff"))
                            tab.customView!!.findViewById<ConstraintLayout>(R.id.top_layout)!!.setBackgroundResource(
                                context!!.resources.getIdentifier(
                                    "drawable/tab_top_bg_unactive", null, context?.packageName
                                )
                            )
                            tab.customView!!.findViewById<AppCompatImageView>(R.id.iv_arrow)
                                .setImageResource(R.drawable.ic_arrow_up_white)
                        }
                    }
                }
            }
        }
    }

    /**
     * The order of pages here fixes the indexes used elsewhere: 0 all, 1 top, 2 matches.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ActivityLinePagerAdapter(this.childFragmentManager)

        adapter.addFragment(ActivityLineAllFragment(), getString(R.string.all_items2))
        // The top page instance is kept in a field and reused when the view is rebuilt, so
        // onPageSelected calls the same object the adapter shows.
        if (activityLineTopFragment == null) {
            activityLineTopFragment = ActivityLineTopFragment()
        }
        adapter.addFragment(activityLineTopFragment!!, getString(R.string.activityline_top))
        adapter.addFragment(MatchesFragment(), getString(R.string.matches_item2))
        viewPager.adapter = adapter
        // With three pages, any limit of 2 or more keeps all of them alive while swiping.
        viewPager.offscreenPageLimit = 3
    }

    /**
     * Requests the given user's private profile with a second argument of 0. setOnMaintenance runs
     * on a false status or on codes 500 and 400; for example status true with code 200 only writes
     * the debug log.
     */
    private fun sendReplyRequest(userID: Long) {
        getYammyService().value
            .getRequestPrivateProfileProfileBoolObservable(userID, 0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isStatus) {
                    when (result.code) {
                        500 -> {
                            setOnMaintenance()
                        }
                        400 -> {
                            setOnMaintenance()
                        }
                    }
                } else {
                    setOnMaintenance()
                }
                if (result.isStatus) {
                    Log.d("request", "sended")
                }
            },
                { error ->
                    Log.d(javaClass.name, "Can't getRequestPrivateProfileProfileBoolObservable" + error.message)

                }
            )
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration made after each successful badge fetch, so the receiver is
        // off while the screen is stopped.
        LocalBroadcastManager.getInstance(this@FragmentActivityLineNew.mainActivity!!).unregisterReceiver(
            mMessageReceiver
        )
        // onStart starts a new badge request.
        this.disposableBadges?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers the case where onStop did not run after the last updateBadges call.
        if (this.disposableBadges != null) {
            this.disposableBadges!!.dispose()
        }
    }
    /**
     * Handle of the badge request in flight; replaced on each updateBadges call and disposed in
     * onStop and onDestroy.
     */
    private var disposableBadges: Disposable? = null

    /**
     * Fetches unread counts for the all and matches tabs and, on success, re-registers the
     * broadcast receiver that can trigger the next fetch. It is called from onStart, from
     * onPageSelected while resumed, and from the receiver.
     */
    fun updateBadges() {
        // Cancels any earlier request so an older response cannot overwrite newer counts.
        this.disposableBadges?.dispose()
        this.disposableBadges = getYammyService().value
            .getBadges()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isStatus) {
                    // setOnMaintenance runs on a false status and on codes 500 or 400, but the
                    // badge data below is still applied in each of these cases.
                    when (result.code) {
                        500 -> {
                            setOnMaintenance()
                        }
                        400 -> {
                            setOnMaintenance()
                        }
                    }
                } else {
                    setOnMaintenance()
                }
                // Example: all = 0 and matches = 3 hides the all badge and shows "3" on the
                // matches badge. A null all or matches throws, and RxJava hands that to the error
                // lambda, so the receiver registration below is skipped.
                val data = result.data
                if (data != null) {
                    val all = data.all!!
                    if (all > 0) {
                        allCount?.setVisibility(View.VISIBLE)

                        allCount?.setText(all.toString())
                    } else {
                        allCount?.setVisibility(View.GONE)
                    }
                    val matches = data.matches!!
                    if (matches > 0) {
                        matchesCount?.setVisibility(View.VISIBLE)

                        matchesCount?.setText(matches.toString())
                    } else {
                        matchesCount?.setVisibility(View.GONE)
                    }
                }
                // Runs on the main thread after the response; mainActivity is non-null-asserted
                // here.
                val broadcastManager = LocalBroadcastManager.getInstance(this@FragmentActivityLineNew.mainActivity!!)
                // Drops an earlier registration so repeated badge updates don't stack up receivers
                broadcastManager.unregisterReceiver(mMessageReceiver)
                broadcastManager.registerReceiver(mMessageReceiver, IntentFilter("custom-event-name"))
            },
                { error ->
                    Log.d(javaClass.name, "Can't badges" + error.message)
                }
            )
    }

    /**
     * Receiver for "custom-event-name" broadcasts. Each broadcast makes the activity refresh its
     * own badges; this screen refetches only when the extras carry EventType, FromUserId and
     * ToUserId and the event type is one of the listed values.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mainActivity!!.updateBadges()

            var shouldUpdateBudges = false
            val bundle = intent.extras

            if (bundle?.get("EventType") != null &&
                bundle.get("FromUserId") != null &&
                bundle.get("ToUserId") != null
            ) {
                // Compared as text, so an Int or a String extra of 12 both match; for example
                // EventType 7 refreshes only the activity's badges.
                val eventType = bundle.get("EventType").toString()
                when (eventType) {
                    "12" -> shouldUpdateBudges = true
                    "3" -> shouldUpdateBudges = true
                    "4" -> shouldUpdateBudges = true
                    "5" -> shouldUpdateBudges = true
                    "6" -> shouldUpdateBudges = true
                    "11" -> shouldUpdateBudges = true
                    "14" -> shouldUpdateBudges = true
                    "15" -> shouldUpdateBudges = true
                    "19" -> shouldUpdateBudges = true
                    "20" -> shouldUpdateBudges = true
                    "21" -> shouldUpdateBudges = true
                    "22" -> shouldUpdateBudges = true
                    "23" -> shouldUpdateBudges = true
                    "24" -> shouldUpdateBudges = true
                }
                if (shouldUpdateBudges) {
                    updateBadges()
                }
            }
        }
    }

    /**
     * Builds and shows a dialog for a match: the other user's blurred avatar and name, up to three
     * preference images with a count label, and a start button whose action depends on the
     * viewer's gender id. isShown is true while it is open and is cleared by either button.
     */
    private fun showDialogWithMatch(
        userId: Long,
        usName: String,
        usImage: String,
        prCount: String,
        first: String,
        second: String,
        third: String,
        fourth: String
    ) {
        isShown = true
        if (mDialog2 != null) {
            mDialog2!!.dismiss()
        }
        if (mDialog3 != null) {
            mDialog3!!.dismiss()
        }
        if (mDialog4 != null) {
            mDialog4!!.dismiss()
        }
        if (mDialog5 != null) {
            mDialog5!!.dismiss()
        }

        mDialog5 = Dialog(context!!, R.style.CustomDialog)

        // Not cancelable, so back presses and outside taps leave it open; only textStart and
        // closeText dismiss it.
        mDialog5!!.setCancelable(false)
        mDialog5!!.setContentView(R.layout.dialog_for_match_preferences)

        val base = apiChanger.currentApi
        val fontNormal = App.getFontNormal()
        val fontBold = App.getFontBold()
        val text = mDialog5!!.findViewById<TextView>(R.id.text2)
        val name = mDialog5!!.findViewById<TextView>(R.id.nameTextView)
        val title = mDialog5!!.findViewById<TextView>(R.id.title)
        val subTitle: TextView = mDialog5!!.findViewById<TextView>(R.id.subTitle)
        val textStart: TextView = mDialog5!!.findViewById<TextView>(R.id.textStart)
        val closeText = mDialog5!!.findViewById<TextView>(R.id.closeText)
        val avatar = mDialog5!!.findViewById<ImageView>(R.id.avatar)
        val text2: TextView = mDialog5!!.findViewById<TextView>(R.id.text)
        val primPr = mDialog5!!.findViewById<ImageView>(R.id.onePrefs)
        val secPr = mDialog5!!.findViewById<ImageView>(R.id.twoPrefs)
        val cardSecond = mDialog5!!.findViewById<CardView>(R.id.cardSecond)
        val thirdPr = mDialog5!!.findViewById<ImageView>(R.id.threePrefs)
        val cardThird = mDialog5!!.findViewById<CardView>(R.id.cardThird)

        // The viewer's own profile is parsed from the JSON saved in Prefs under my_profile_public.
        val publicProfile =
            Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java)

        val myGender: Int? = publicProfile.sexId
        // Gender id 2 gets the send label and the subtitle; any other value, including null, gets
        // the look-at-user label without a subtitle.
        if (myGender == 2) {
            textStart.text = getString(R.string.send)
            subTitle.visibility = View.VISIBLE
        } else {
            textStart.text = getString(R.string.look_at_user)
            subTitle.visibility = View.GONE
        }

        // prCount picks how many preference cards are filled: "1" one, "2" two, "3" three, and any
        // other value three with the label "3+"; for example "5" shows "3+" and loads first,
        // second and third.
        when (prCount) {
            "1" -> {
                text2.text = "1"
                // Each image URL is the current API base, the image path, "200?Token=" and the
                // login access token.
                Glide.with(this)
                    .load(
                        base + first + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(primPr)
            }
            "2" -> {
                text2.text = "2"
                cardSecond.visibility = View.VISIBLE
                Glide.with(this)
                    .load(
                        base + first + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(primPr)
                Glide.with(this)
                    .load(
                        base + second + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(secPr)
            }
            "3" -> {
                text2.text = "3"
                cardSecond.visibility = View.VISIBLE
                cardThird.visibility = View.VISIBLE
                Glide.with(this)
                    .load(
                        base + first + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(primPr)
                Glide.with(this)
                    .load(
                        base + second + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(secPr)
                Glide.with(this)
                    .load(
                        base + third + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(thirdPr)
            }
            else -> {
                text2.text = "3+"
                cardSecond.visibility = View.VISIBLE
                cardThird.visibility = View.VISIBLE
                Glide.with(this)
                    .load(
                        base + first + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(primPr)
                Glide.with(this)
                    .load(
                        base + second + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(secPr)
                Glide.with(this)
                    .load(
                        base + third + "200?Token=" + getLoginService().value.accessToken
                    )
                    .into(thirdPr)
            }
        }


        text.typeface = fontBold
        title.typeface = fontBold
        name.typeface = fontNormal
        subTitle.typeface = fontNormal
        textStart.typeface = fontNormal
        closeText.typeface = fontNormal
        text2.typeface = fontNormal
        name.text = usName
        // The avatar URL asks for a blurred image, with the token in the query.
        Glide.with(this)
            .load(base + usImage + "?effect=blur&Token=" + getLoginService().value.accessToken)
            .into(avatar)
        // Gender id 1 opens GetYamaxFragment on the unlimited chat page when App requires a
        // primary photo, and otherwise the user's profile with source "activity_line"; any other
        // id, including 2 or null, sends the private profile request instead.
        textStart.setOnClickListener {
            mDialog5?.dismiss()
            isShown = false
            if (myGender == 1) {
                if (App.primaryPhotoRequired()) {
                    replaceFragment(
                        GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT),
                        true
                    )
                } else {
                    replaceFragment(
                        NewUserProfileFragment.newInstance(
                            userId,
                            "activity_line",
                            true
                        ),
                        true
                    )
                }
            } else {
                sendReplyRequest(userId)
            }
        }
        closeText.setOnClickListener {
            mDialog5?.dismiss()
            isShown = false
        }

        mDialog5!!.show()
    }

    /**
     * Starts loading the service list and, without waiting for it, builds and shows a
     * non-cancelable exchange dialog with the user's name and avatar.
     */
    private fun showDialogForYamaxRequired(usName: String, usImage: String) {
        var servTitle: String? = ""
        var servDesc: String? = ""
        var servPrice: String? = ""
        var servImg: String? = ""
        var servDet: String? = ""
        var servItemId = ""
        var servItemStatus = false

        getYammyService().value
            .getServiceListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (!result.isStatus) {
                    setOnMaintenance()
                }
                // A list shorter than two items, or a null item at index 1, throws here, and
                // RxJava passes that to the error lambda.
                result.data?.get(1).apply {
                    servTitle = this!!.title.toString()
                    servDesc = this.description.toString()
                    servPrice = this.priceFormatted.toString()
                    servImg = this.image?.url.toString()
                    servDet = this.details.toString()
                    servItemId = this.productId.toString()
                    servItemStatus = this.isTiralAvailable
                }

            },
                { error ->
                    Log.d(javaClass.name, "Can't serviceListObservable" + error.message)
                }
            )


        // Replaces any earlier instance of this dialog.
        if (yamaxDialog2 != null) {
            yamaxDialog2!!.dismiss()
        }

        yamaxDialog2 = Dialog(context!!, R.style.CustomDialog)

        yamaxDialog2!!.setCancelable(false)
        yamaxDialog2!!.setContentView(R.layout.dialog_for_exchange_with_yamax)

        val base = apiChanger.currentApi
        val fontNormal = App.getFontNormal()
        val fontBold = App.getFontBold()
        val title = yamaxDialog2!!.findViewById<TextView>(R.id.title)
        val textStart: TextView = yamaxDialog2!!.findViewById<TextView>(R.id.text)
        val subTitle: TextView = yamaxDialog2!!.findViewById<TextView>(R.id.subTitle)
        val tarif: TextView = yamaxDialog2!!.findViewById<TextView>(R.id.textStart)
        val closeText = yamaxDialog2!!.findViewById<TextView>(R.id.closeText)
        val avatar = yamaxDialog2!!.findViewById<ImageView>(R.id.avatar)
        title?.typeface = fontBold
        title?.text = usName + " " + getString(R.string.exchange_text3)
        textStart.typeface = fontNormal
        subTitle.typeface = fontNormal
        tarif.typeface = fontNormal
        closeText.typeface = fontNormal
        Glide.with(this)
            .load(
                base + usImage +
                        "200?Token=" + getLoginService().value.accessToken
            )
            .into(avatar)
        // Both buttons only dismiss the dialog.
        tarif.setOnClickListener { view: View? ->
            yamaxDialog2?.dismiss()
        }
        closeText.setOnClickListener { view: View? -> yamaxDialog2?.dismiss() }

        yamaxDialog2!!.show()
    }

    /**
     * Holds the Bundle keys shared by newInstance and onCreate, and the factory that writes them.
     */
    companion object {

        private var isHotPageFragment = false

        private lateinit var LOG_TAG: String
        private lateinit var ARG_PAGE: String
        private lateinit var ARG_FIRST: String
        private lateinit var ARG_SECOND: String
        private var urlExamplePhoto: String? = null
        private lateinit var ARG_THIRD: String
        private lateinit var ARG_FOURTH: String
        private lateinit var ARG_USER_ID: String
        private lateinit var ARG_FOR_MATCH: String
        private lateinit var ARG_FOR_NAME: String
        private lateinit var ARG_FOR_IMAGE: String
        private lateinit var ARG_EVENTTYPE: String
        private lateinit var ARG_COUNT: String

        /**
         * The lateinit keys are set here, when the companion is first used, which is before
         * newInstance or onCreate can read them.
         */
        init {

            LOG_TAG = "NewGiftsFragment"
            ARG_PAGE = "id"
            ARG_FIRST = "first_assoc"
            ARG_SECOND = "second_assoc"
            ARG_THIRD = "third_assoc"
            ARG_FOURTH = "fourth_assoc"
            ARG_USER_ID = "user_id_assoc"
            ARG_FOR_MATCH = "for_match"
            ARG_FOR_NAME = "for_name"
            ARG_FOR_IMAGE = "for_image"
            ARG_EVENTTYPE = "eventType"
            ARG_COUNT = "for_count"
        }

        fun setObject(match: Match) {
        }


        fun getLOG_TAG(): String {
            return LOG_TAG
        }


        /**
         * Packs every value into the arguments Bundle for onCreate. Example: position 1,
         * isFormatch false and eventType 106 opens the top page, whose selection then calls
         * setIsOpenPush106. The match strings are written even when isFormatch is false; in that
         * case only the name and image are read, for event type 21.
         */
        fun newInstance(
            position: Int,
            isFormatch: Boolean,
            userId: Long,
            usName: String,
            usImage: String,
            prCount: String,
            fitst: String,
            second: String,
            third: String,
            fourth: String,
            eventType: Int = 0
        ): FragmentActivityLineNew {
            val args = Bundle()
            args.putInt(ARG_PAGE, position)
            args.putLong(ARG_USER_ID, userId)
            args.putBoolean(ARG_FOR_MATCH, isFormatch)
            args.putString(ARG_FOR_NAME, usName)
            args.putString(ARG_FOR_IMAGE, usImage)
            args.putString(ARG_COUNT, prCount)
            args.putString(ARG_FIRST, fitst)
            args.putString(ARG_SECOND, second)
            args.putString(ARG_THIRD, third)
            args.putString(ARG_FOURTH, fourth)
            args.putInt(ARG_EVENTTYPE, eventType)
            val fragment = FragmentActivityLineNew()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set by showDialogWithMatch and cleared by either of its buttons.
     */
    private var isShown: Boolean? = false
}
