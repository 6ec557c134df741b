/*
 * Drives the home search filters through Robolectric against a local test server. Each test seeds
 * accounts with the Home helpers, opens MainActivity signed in, opens the filters screen from
 * Home's toolbar, makes a choice and applies it from the filters toolbar. The filters helper
 * switches the pager to tab 0 (parameters, FragmentSimplySearch) or another tab (preferences,
 * AssociationsFragment) and returns that page's view. Results are read from Home's list, the view
 * model's adapter, saved Prefs and FragmentSimplySearch's companion, which the @Before step resets
 * because it outlives each test.
 */
package com.velrato.yammypremium.fragments.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.dictionaryItem
import com.velrato.yammypremium.viewModels.MainActivityVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The search filters (parameters, private preferences, the city) and the searches they run. */
@RunWith(RobolectricTestRunner::class)
class SearchFiltersTest {

    /**
     * JUnit builds a new instance for every test method, so each test starts its own server from
     * AppHost, with no accounts left from earlier tests.
     */
    private val server = AppHost.startServer()

    @Before
    fun freshProcess() {
        // The filters screens keep the last choice in their companions, for the whole process.
        FragmentSimplySearch.interestedIn = null
        // Without this reset, the gender and status picked in the parameter test would still
        // narrow the searches of the tests that run after it.
        FragmentSimplySearch.userStatus = 0
    }

    /** Home's toolbar button: the filters screen, on the given tab. */
    private fun filters(main: MainActivity, tab: Int): View {
        main.findViewById<View>(R.id.toolbarPublicRight).performClick()
        AppHost.idle()
        val search = Home.current(main) as NewSearchFragment
        // Setting the page and then idling makes the pager attach the tab's fragment, so the
        // lookup below can find it.
        search.requireView().findViewById<ViewPager>(R.id.pagerCardView).currentItem = tab
        AppHost.idle()
        // Tab 0 is the parameters page, and any other tab is taken as the preferences page; first
        // throws if the pager has not attached that fragment.
        val page = search.childFragmentManager.fragments.first { if (tab == 0) it is FragmentSimplySearch else it is AssociationsFragment }
        return page.requireView()
    }

    private fun apply(main: MainActivity) {
        // The filters screen's toolbar button runs the search with the current choices; the idle
        // lets the request and the screen change complete.
        main.findViewById<View>(R.id.toolbarRight).performClick()
        AppHost.idle()
    }

    /**
     * Adds a PrivatePreferences array to the account's private profile, with one dictionary item
     * per id: prefers(1, 3) gives two entries, and the array replaces any set before.
     */
    private fun YammyServer.Account.prefers(vararg ids: Long) =
        privateProfile.add("PrivatePreferences", JsonArray().apply { ids.forEach { add(dictionaryItem("PrivatePreference", it)) } })

    @Test
    fun theParameterSearchShowsJustThePeopleOfTheChosenGenderAndStatus() {
        val me = Home.user(server, "ann")
        Home.user(server, "sam", gender = 1)
        // Subtracting 30 × 24 × 3600 × 1000 = 2,592,000,000 ms backdates gus's account by 30 days;
        // that is his only difference from gil, so he is the one the status chosen at layoutNew
        // must drop.
        Home.user(server, "gus", gender = 2).created -= 30L * 24 * 3600 * 1000
        Home.user(server, "gil", gender = 2)
        val main = Home.open(server, me)
        // With no filters, Home lists everyone except the signed-in user, in the order they were
        // created.
        assertEquals(listOf("sam", "gus", "gil"), Home.names(main))

        val page = filters(main, 0)
        val genders = page.findViewById<RecyclerView>(R.id.interestedInGenderRecyclerView)
        (0 until genders.childCount).map { genders.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.sex_name).text.toString() == "Gay" }.performClick()
        page.findViewById<View>(R.id.layoutNew).performClick()
        apply(main)
        assertTrue(Home.current(main) is HomeFragment)
        // Only gil is both of gender 2 and recent enough for the chosen status.
        assertEquals(listOf("gil"), Home.names(main))
        assertEquals("2", Prefs.getString("interested_in_genders", null))
        // The choice also persists in Prefs: the gender as the string 2 and the status as the int
        // 2.
        assertEquals(2, Prefs.getInt("user_status", 0))
    }

    @Test
    fun thePreferenceSearchNeedsAPreferenceAndShowsWhoHasIt() {
        val me = Home.user(server, "ann")
        Home.user(server, "cat").prefers(1, 3)
        Home.user(server, "max").prefers(2)
        val main = Home.open(server, me)

        val page = filters(main, 1)
        // Applying with no preference chosen is refused: a toast asks for one, and the filters
        // screen stays on top.
        apply(main)
        assertEquals(main.getString(R.string.select_preferences), ShadowToast.getTextOfLatestToast())
        assertTrue(Home.current(main) is NewSearchFragment)

        // Tapping Candles (1) in the full list moves it to the chosen ones.
        val all = page.findViewById<RecyclerView>(R.id.allAssociationsRecyclerView)
        all.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.idle()
        assertEquals(1, page.findViewById<RecyclerView>(R.id.chosenAssociationsRecyclerView).adapter!!.itemCount)
        apply(main)
        val found = ViewModelProviders.of(main).get(MainActivityVM::class.java).homeAdapter!!
        // cat has preferences 1 and 3 and max has only 2, so Candles (1) matches just cat, and the
        // result adapter holds one item.
        assertEquals(1, found.itemCount)
        // Once the tutorial was seen, a page of this search opens the YaMax offer.
        assertTrue(Home.current(main) is GetYamaxFragment)
    }

    @Test
    fun theCityIsPickedFromThePlacesFound() {
        val main = Home.open(server, Home.user(server, "ann"))
        val page = filters(main, 0)
        page.findViewById<View>(R.id.locationTextView).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText).setText("Ber")
        // Idling lets the typed text reach the place lookup and lets its reply fill the list.
        AppHost.idle()
        val places = dialog.findViewById<RecyclerView>(R.id.choose_variants)
        val names = (0 until places.childCount).map { places.getChildAt(it).findViewById<TextView>(R.id.address_name) }
        assertEquals(listOf("Berlin, Germany", "Bern, Switzerland"), names.map { it.text.toString() })
        names[0].performClick()
        AppHost.idle()
        assertEquals("Berlin, Germany", page.findViewById<TextView>(R.id.locationTextView).text.toString())
        // Picking a place stores its latitude, here 52.52, in FragmentSimplySearch's companion;
        // the check allows 1e-6 of difference.
        assertEquals(52.52, FragmentSimplySearch.latitude, 1e-6)
        assertTrue(!dialog.isShowing)
    }
}
