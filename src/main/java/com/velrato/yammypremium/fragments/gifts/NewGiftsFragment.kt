/*
 * Shows a balance header above a three-page tab pager of services, credits and gifts, all aimed at
 * one recipient user. newInstance packs the recipient id, source, activity id, level and source
 * type into the arguments. onCreate reads them back, and setupViewPager passes them on to each
 * child page. The balance label shows App.currentBalanceFormatted() at once, then again after a
 * public-profile request saves the profile and a timestamp to Prefs. The shared companion flag
 * dontShowTabsOnStop lets a caller skip restoring the host's tabs on the next stop only.
 */
package com.velrato.yammypremium.fragments.gifts

import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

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

import kotlinx.android.synthetic.main.new_gifts_fragment.view.*

class NewGiftsFragment: BaseFragment() {

    private var toUserId: Long = 0
    private var sourceFragment: String = "chat"
    // Nullable, but onCreate always sets it with getLong, which returns 0 for a missing key, so
    // the !! uses in setupViewPager hold once onCreate has run.
    private var activityId: Long? = null
    private var disposableBalance: Disposable? = null
    private var profileLevel: Long = 0
    // The -1 default is replaced in onCreate by getInt, which also gives 0, not -1, if the key is
    // absent.
    private var sourceType: Int? = -1

    companion object {

        private const val LOG_TAG = "NewGiftsFragment"
        /**
         * Static, so it is shared by every instance; onStop reads it and then resets it to false,
         * so setting it to true skips showTabs(true) for exactly one stop.
         */
        var dontShowTabsOnStop = false

        private const val arg_toUserId = "toUserId"
        private const val arg_sourceFragment = "sourceFragment"
        private const val arg_activityId = "activityId"
        private const val arg_profileLevel = "profileLevel"
        private const val arg_sourceType = "sourceType"

        fun newInstance(
            toUserId: Long,
            sourceFragment: String,
            activityId: Long,
            profileLevel: Long,
            sourceType: Int = -1
        ): NewGiftsFragment {

            val args = Bundle().apply {
                putLong(
                arg_toUserId,
                toUserId
            )
            putString(
                arg_sourceFragment,
                sourceFragment
            )
            putLong(
                arg_activityId,
                activityId
            )
            putLong(
                arg_profileLevel,
                profileLevel
            )
            putInt(
                arg_sourceType,
                sourceType
            )
                Log.d(LOG_TAG, ": $this")
            }
            return NewGiftsFragment().apply { arguments = args }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was created without arguments, so build it through newInstance;
        // sourceFragment must also be present because of the !! on getString.
        arguments!!.apply {
            toUserId = getLong(arg_toUserId)
            sourceFragment = getString(arg_sourceFragment)!!
            activityId = getLong(arg_activityId)
            profileLevel = getLong(arg_profileLevel)
            sourceType = getInt(arg_sourceType)

        }
    }

    override fun onStart() {
        super.onStart()
        // Hides the host's tabs while this screen is started; onStop shows them again unless
        // dontShowTabsOnStop is set.
        showTabs(false)
        // open the gifts tab
        requireView().pagerCardView.currentItem = 2
    }

    override fun onAppeared() {
        super.onAppeared()
        // Both onAppeared and onResume refresh; the dispose in getUserBalance stops two calls in a
        // row from leaving two live subscriptions.
        getUserBalance()
    }

    override fun onResume() {
        super.onResume()
        getUserBalance()
    }

    override fun onStop() {
        super.onStop()
        if (!dontShowTabsOnStop)
            showTabs(true)
        dontShowTabsOnStop = false
        showProgress(false)
    }

    // Sets the label from the cached value first, then replaces any earlier request with a new one
    // whose result is delivered on the main thread.
    private fun getUserBalance() {
        requireView().balance.text = App.currentBalanceFormatted()

        disposableBalance?.dispose()
        disposableBalance = yammyService.value
            .getPublicProfileInfoObservable(0, 0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.isStatus) {
                        // Stores the converted profile as JSON together with an elapsedRealtime
                        // stamp, which counts milliseconds since boot, not wall-clock time.
                        Prefs.putString("my_profile_public", Gson().toJson(result.data!!.convertStringToProfile()))
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                        // The safe calls matter because the response can arrive after the view is
                        // gone, since the request is disposed only in onDestroy.
                        view?.balance?.text = App.currentBalanceFormatted()

                    }
                }
                ,
                { t ->
                    Log.d(javaClass.name,"Can't getPublicProfileInfoObservable" + t.message)
                }
            )

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Setup order matters: setupWithViewPager takes tab titles from the adapter built first,
        // and setCustomFont walks the tab views that call creates.
        mainActivity!!.setSupportActionBar(requireView().toolbar)
        mainActivity!!.supportActionBar!!.title = null

        requireView().toolbarBack.setOnClickListener { goBack() }

        changeFontInTextViewBold(requireView().toolbarTitle)
        changeFontInTextViewBold(requireView().balance)
        changeFontInTextView(requireView().text)

        setupViewPager(requireView().pagerCardView)
        requireView().tabs.setupWithViewPager(requireView().pagerCardView)
        setCustomFont()
    }


    private fun setupViewPager(viewPager: ViewPager) {
        val adapter =
            ActivityLinePagerAdapter(
                this.childFragmentManager
            )

        // Page order is Services (0), Credits (1), Gifts (2); onStart selects index 2. Child pages
        // get position 0, and this fragment's activityId is passed on as their activityId.
        adapter.addFragment(
            ServicesFragment.newInstance(
                toUserId,
                sourceFragment,
                positionForGift = 0,
                activityId = activityId!!,
                level = profileLevel,
                sourceType = sourceType!!
            ),
            getString(R.string.service)
        )
        adapter.addFragment(
            CreditsFragment.newInstance(
                toUserId,
                sourceFragment,
                positionForGift = 0,
                activityId = activityId!!,
                level = profileLevel,
                sourceType = sourceType!!
            ),
            getString(R.string.credits)
        )
        adapter.addFragment(
            GiftsFragment.newInstance(
                toUserId,
                sourceFragment,
                activityId = activityId!!,
                profileLevel = profileLevel,
                sourceType = sourceType!!
            ),
            getString(R.string.gifts)
        )

        viewPager.adapter = adapter
        // With only three pages, a limit of 3 keeps every child fragment alive, so switching tabs
        // does not recreate them.
        viewPager.offscreenPageLimit = 3
    }

    private fun setCustomFont() {
        // Expects the TabLayout's first child to be a ViewGroup whose children are also
        // ViewGroups, and the casts throw otherwise; each TextView found gets the asset font.
        val tabs = requireView().tabs.getChildAt(0) as ViewGroup
        for (j in 0 until tabs.childCount) {
            val tabsGroup = tabs.getChildAt(j) as ViewGroup
            for (i in 0 until tabsGroup.childCount) {
                val tabViewChild = tabsGroup.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = Typeface.createFromAsset(context?.assets, "font/notosansdisplay.ttf")
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.new_gifts_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().actionAdd.setOnClickListener {
            // Opens the billing services screen with "gifts" as its argument, passing true to
            // replaceFragment.
            replaceFragment(NewBillingServicesFragment.newInstance("gifts"), true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a balance request that is still pending when the fragment is destroyed.
        disposableBalance?.dispose()
    }

}
