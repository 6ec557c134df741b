/*
 * Hosts a two-tab search screen, with parameter search on page 0 and preference search on page 1,
 * in a ViewPager whose tab titles get the app font. The toolbar's right button reads the filter
 * values from static fields on FragmentSimplySearch and AssociationsFragment. It replaces this
 * screen with a HomeFragment built from those values, then reports the filter to Amplitude through
 * sendFilterDoneEvent. onStart hides the host's tabs and onStop shows them again and clears
 * progress, so the hidden state lasts only while this screen is visible.
 */
package com.velrato.yammypremium.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.ActivityLinePagerAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewSearchFragment : BaseFragment() {


    override fun onStart() {
        super.onStart()
        showTabs(false)
    }

    override fun onStop() {
        super.onStop()
        showTabs(true)
        showProgress(false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout's own toolbar becomes the activity's action bar, and its title is cleared so
        // only the toolbar's custom views show.
        mainActivity!!.setSupportActionBar(view!!.findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        view!!.findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }

        view!!.findViewById<LinearLayout>(R.id.toolbarRight).setOnClickListener {
            val userStatus = FragmentSimplySearch.userStatus
            val cityName = FragmentSimplySearch.cityName
            val latitude = FragmentSimplySearch.latitude
            val longitude = FragmentSimplySearch.longitude
            val interestedIn = FragmentSimplySearch.interestedIn
            val minAge = FragmentSimplySearch.minAge
            val maxAge = FragmentSimplySearch.maxAge
            // Index 1 is the AssociationsFragment page because setupViewPager adds it second;
            // every other index is handled as parameter search.
            if (view!!.findViewById<ViewPager>(R.id.pagerCardView).currentItem == 1) {
                val type = AssociationsFragment.matchType
                val assocIds = AssociationsFragment.assocIds

                // Preference search needs at least one selected association; otherwise a toast is
                // shown and the click ends with no navigation and no analytics event.
                if (assocIds.isEmpty()) {
                    App.toast(getString(R.string.select_preferences))
                    return@setOnClickListener
                }

                mainActivity!!.hardReplaceFragment(
                    HomeFragment.newInstance("preferences", userStatus,
                        interestedIn?.map { it.id }?.joinToString(),
                        type,
                        assocIds, null))
            } else {
                // Only the general branch saves the gender ids to Prefs, joined with the default
                // ", " separator, so ids 1 and 2 are stored as "1, 2".
                Prefs.putString("interested_in_genders", interestedIn?.map { it.id }?.joinToString())
                mainActivity!!.hardReplaceFragment(
                    HomeFragment.newInstance("general", userStatus,
                        interestedIn?.map { it.id }?.joinToString(),
                        false, "", null))
            }

            val genderIds = interestedIn?.map{it.id}?.joinToString()
            // When interestedIn is null, genderIds is null and the titles fall back to "", so a
            // non-null string reaches the event.
            val genderTitles = if(genderIds == null) "" else interestedIn?.map{it.title}?.joinToString()
            // userStatus is turned into a string so the when blocks in sendFilterDoneEvent can
            // match "0", "1" and "2". The association ids and match type come from
            // AssociationsFragment on both tabs.
            sendFilterDoneEvent(genderTitles!!, minAge, maxAge, userStatus.toString(), cityName, AssociationsFragment.assocIdArr, if(AssociationsFragment.matchType) "all" else "any")

        }

        changeFontInTextViewBold(view!!.findViewById(R.id.toolbarTitle))

        setupViewPager(view!!.findViewById(R.id.pagerCardView))
        // setupWithViewPager creates one tab per adapter page, and setCustomFont needs those tab
        // views, so it must run after this line.
        view!!.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(view!!.findViewById(R.id.pagerCardView))
        setCustomFont()

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_search_fragment, container, false)
    }


    private fun setupViewPager(viewPager: ViewPager?) {
        val adapter = ActivityLinePagerAdapter(childFragmentManager)
        adapter.addFragment(FragmentSimplySearch(), getString(R.string.search_via_parameters))
        adapter.addFragment(AssociationsFragment(), getString(R.string.search_via_preferences))
        // A limit of 2 keeps both pages created while the user switches tabs.
        viewPager!!.offscreenPageLimit = 2
        viewPager.adapter = adapter


    }

    private fun setCustomFont() {
        // Takes the TabLayout's first child as the strip of tab views, then walks every child of
        // each tab and gives each TextView App.fontNormal.
        val vg = view!!.findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0..tabsCount - 1) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0..tabChildsCount - 1) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = App.fontNormal
                }
            }
        }
    }

    /**
     * Sends user properties to Amplitude and logs a "Search filter apply" event. A user_status of
     * "0" maps to all, "1" to online, "2" to new, and any other value also maps to all.
     */
    fun sendFilterDoneEvent(look_for:String, age_from:String, age_to:String, user_status:String, location:String, preferences: Array<Long>, preferences_matches_type:String){

        val userProperties = JSONObject()
        try {

            userProperties.put("look_for", look_for)
            userProperties.put("age_from", age_from)
            userProperties.put("age_to", age_to)
            when (user_status){
                "0" -> userProperties.put("user_status", "all")
                "1" -> userProperties.put("user_status", "online")
                "2" -> userProperties.put("user_status", "new")
                else -> userProperties.put("user_status", "all")
            }
            userProperties.put("location", location)
            // The Long ids become a JSON array, so ids 3 and 7 are sent as [3,7].
            userProperties.put("preferences", JSONArray(preferences.toList()))
            userProperties.put("preferences_matches_type", preferences_matches_type)



        } catch (e: JSONException) {
            // If a put fails, the properties added before it are still sent below.
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        // Set the user properties collected above
        Amplitude.getInstance().setUserProperties(userProperties)



        // The event repeats the same status mapping, so the event and the user property carry the
        // same label.
        AmplUtil.log("Search filter apply", Pair(
            AmplEventParam.user_status,
            when (user_status){
                "0" -> "all"
                "1" -> "online"
                "2" -> "new"
                else -> "all"
            }), Pair(AmplEventParam.preferences, preferences.toList()))
    }
}
