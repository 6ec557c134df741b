/*
 * Shows the signed-in user's services and balance on a screen with two horizontal lists. Views and
 * adapters are built in onViewCreated, so they exist before onStart calls getMyInfo. getMyInfo
 * combines the full service catalogue with the public profile and fills both lists once both
 * responses arrive. getUserBalance writes the current balance text at once, then fetches the
 * profile again. Both paths store the parsed profile as JSON, with an elapsed-realtime stamp,
 * under the same preference keys before refreshing the balance text.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.MyServicesAdapter
import com.velrato.yammypremium.adapters.ServicesAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.Service
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class MyServicesFragment : BaseFragment() {

    /**
     * Null until getMyInfo's response arrives; both lists are asserted non-null when handed to the
     * adapters.
     */
    private var allServiceList: List<Service>? = null
    private var activeServicesList:  List<Service>? = null

    /**
     * lateinit, so the callbacks in getMyInfo depend on onViewCreated having assigned both
     * adapters first.
     */
    private lateinit var allServicesAdapter: ServicesAdapter
    private lateinit var activeServices: MyServicesAdapter

    override fun onStart() {
        super.onStart()

        showTabs(false)

        // Only logged-in users trigger the combined fetch; otherwise neither list is filled.
        if(loginService.value.isLoggedIn()) {
            getMyInfo()
        }

        val topTitle = requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(topTitle)

        val textView2 = requireView().findViewById<TextView>(R.id.text2)
        changeFontInTextViewBold(textView2)
        val textBalance = requireView().findViewById<TextView>(R.id.balance)
        changeFontInTextViewBold(textBalance)
        val textView3= requireView().findViewById<TextView>(R.id.text3)
        changeFontInTextView(textView3)
        val textView4= requireView().findViewById<TextView>(R.id.text4)
        changeFontInTextView(textView4)

        val textView5= requireView().findViewById<TextView>(R.id.text5)
        changeFontInTextView(textView5)


    }


    /**
     * Balance is refreshed here and again in onResume, each call issuing its own profile request.
     */
    override fun onAppeared() {
        super.onAppeared()

        getUserBalance()
    }

    override fun onResume() {
        super.onResume()

        getUserBalance()
    }

    private fun getUserBalance() {
        val textView = requireView().findViewById<TextView>(R.id.balance)
        // Fills the field right away so it is not left empty while the request is in flight.
        textView.text = App.currentBalanceFormatted()

        yammyService.value
                .getPublicProfileInfoObservable(0, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only a response whose status is true updates the cache and text; a false
                    // status or an error leaves the earlier balance shown.
                    if (it.isStatus) {
                        val model = convertStringToProfile(it.data!!)
                        Prefs.putString("my_profile_public", Gson().toJson(model))
                        // elapsedRealtime counts from device boot, so this stamp is only
                        // comparable to other stamps taken since the same boot.
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                        val textView = requireView().findViewById<TextView>(R.id.balance)
                        textView.text = App.currentBalanceFormatted()
                    }
                }, {
                    Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + it.message)
                })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This layout's toolbar becomes the activity's action bar, and its title is cleared so
        // only the custom toolbarTitle text shows.
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null

        requireView().findViewById<LinearLayout>(R.id.toolbarPublicLeft).setOnClickListener {
            goBack()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_for_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        allServicesAdapter = ServicesAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_all_services).let {
            // Both lists scroll horizontally with the same layout settings.
            it.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = allServicesAdapter
            it.isNestedScrollingEnabled = true
        }

        activeServices = MyServicesAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_active_services).let {
            it.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = activeServices
            it.isNestedScrollingEnabled = true
        }

    }

    private fun getMyInfo() {
        val photos = yammyService.value
                .serviceListObservable
        val profile = yammyService.value
                .getPublicProfileInfoObservable(0, 0)

        // zipWith emits one pair only after both sources have produced an item, so the catalogue
        // and the profile are applied together, and an error in either goes to the single error
        // handler.
        val zipped = photos.zipWith(profile,
                BiFunction<ModelsResponse<Service>, ModelSimpleResponse<String>, Pair<ModelsResponse<Service>, ModelSimpleResponse<String>>> { t1, t2 ->
                    Pair(t1, t2)
                })

        // subscribe
        zipped
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    allServiceList = it.first.data
                    allServicesAdapter.setList(allServiceList!!)

                    val model = convertStringToProfile(it.second.data!!)
                    Prefs.putString("my_profile_public", Gson().toJson(model))
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                    // Active services come from the profile's own services field, while the
                    // catalogue comes from serviceListObservable.
                    activeServicesList =  model?.services

                   activeServices.setList(activeServicesList!!)

                    val textView = requireView().findViewById<TextView>(R.id.balance)
                    textView.text = App.currentBalanceFormatted()
                    // Progress is hidden on success here and on failure below, so the spinner
                    // never stays on after the zipped request ends.
                    showProgress(false)
                }, {
                    Log.d(javaClass.name, "Can't serviceListObservable" + it.message)

                    showProgress(false)
                })
    }

}
