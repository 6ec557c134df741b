/*
 * Lets the user pick interests within one category and saves the chosen set to the public profile.
 * onViewCreated reads the cached profile from preferences and sets up the multi-choice list.
 * onStart loads the category's items, when logged in, and marks those already in the profile as
 * active. Back press or the toolbar's left button calls saveChanges, which sends the selected ids,
 * re-fetches the profile into the cache and navigates back, or just goes back if the list never
 * loaded. One disposable field holds whichever request is in flight.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_private_profile.GenericMultiChoiceDictionaryAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.Interest
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.dictionary.InterestItem
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class FragmentEditMyInterestsVariants : BaseFragment() {

    private var disposable: Disposable? = null
    /**
     * Assigned in onViewCreated, which runs before onStart, so getInfo's callback always finds it
     * initialised.
     */
    private lateinit var adapter: GenericMultiChoiceDictionaryAdapter<InterestItem>
    private var titleCategory: String? = null
    /**
     * Index into the interest list response's data, choosing which category's items are shown.
     */
    private var position: Int? = null
    private var profile: PublicProfile? = null
    /**
     * Gate for saveChanges, so an unloaded list is never sent as an empty selection; onDestroyView
     * resets it.
     */
    private var loaded = false

    override fun onStart() {
        super.onStart()
        getDictionaryHelper().value!!.get(Interest::class.java)
        showTabs(false)
        hideKeyboard()
        if (getLoginService().value!!.isLoggedIn())
            getInfo()

        // getInfo was already subscribed above, but its result is delivered through the main
        // thread after onStart returns, so position is set by the time it is read.
        titleCategory = arguments!!.getString(ARG_TITLE)
        position = arguments!!.getInt(ARG_POSITION)
        changeFontInTextViewBold(requireView().findViewById(R.id.toolbarTitle))

        changeFontInTextView(requireView().findViewById(R.id.title))
        requireView().findViewById<TextView>(R.id.title).setText(titleCategory)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_edit_my_interests_variants,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val gson = Gson()
        // Same preferences key that saveChanges rewrites after a successful update; a missing
        // entry yields a null profile from Gson.
        val profile = gson.fromJson(
            Prefs.getString("my_profile_public", null),
            PublicProfile::class.java
        )
        this.profile = ProfileService.translate(
            profile, App.applicationContext!!.resources.configuration
                .locale.language
        )


        requireView().findViewById<RecyclerView>(R.id.rvInterests).layoutManager =
            LinearLayoutManager(context)
        // The click callback does nothing because the selection is kept inside the adapter and
        // read back by getActiveItem when saving.
        adapter =
            GenericMultiChoiceDictionaryAdapter({ _ -> })
        requireView().findViewById<RecyclerView>(R.id.rvInterests)
            .adapter = adapter
    }

    override fun onBackPressed(): Boolean {
        // Navigation happens inside saveChanges through goBack, either at once or after the server
        // round trip.
        saveChanges()
        return true
    }

    override fun onDestroyView() {
        disposable?.dispose()
        loaded = false
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))

        mainActivity!!.supportActionBar!!.title = null


        requireView().findViewById<LinearLayout>(R.id.toolbarPublicLeft)
            .setOnClickListener {
                saveChanges()
            }
    }

    private fun getInfo() {
        // Cancels any earlier request so only one subscription feeds the adapter.
        disposable?.dispose()
        disposable = getYammyService().value!!.interestListObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                val list = it.data!![position!!].items!!.toMutableList()
                adapter.setList(list)
                // Loaded once the list is shown; a profile without interests throws just below.
                loaded = true
                adapter.setActiveItems(profile?.interests!!)
                showProgress(false)
            }, {
                Log.d(javaClass.name, "Can't interestListObservable" + it.message)
                showProgress(false)
            })
    }

    private fun saveChanges() {
        if (!loaded) {
            goBack()
            return
        }
        val allItems = adapter.getActiveItem()
        // Duplicate ids are dropped and the rest are joined with the default ", " separator, e.g.
        // active ids 3, 7, 3 become "3, 7".
        val interests = allItems.map { it.id }.distinct().joinToString()
        val map = mapOf<String, String>("Interests" to interests)
        // Also cancels a getInfo request that may still be running.
        disposable?.dispose()
        disposable = getYammyService().value!!.updateMyPublicProfileObservable(map)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                sendDataChangedEvent()
                // The outer request has already succeeded here, so the field is reused for the
                // follow-up fetch.
                disposable = getYammyService().value!!.getPublicProfileInfoObservable(0L, 0)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        val gson = Gson()
                        Prefs.putString(
                            "my_profile_public",
                            gson.toJson(convertStringToProfile(it.data!!))
                        )
                        // elapsedRealtime counts from device boot, so this stamp only compares
                        // with other elapsedRealtime readings.
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                        goBack()
                    }, {
                        Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + it.message)
                    })
            }, {
                Log.d(javaClass.name, "Can't updateMyPublicProfileObservable" + it.message)
                showProgress(false)
            })
    }

    /**
     * Sets the info_type user property before logging the event, so the event is recorded with
     * that property already on the user.
     */
    fun sendDataChangedEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("info_type", "My interests")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Info change")
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_POSITION = "arg_position"

        /**
         * Stores the category index and title as arguments, which onStart reads back under the
         * same keys.
         */
        fun newInstance(
            position: Int,
            title: String
        ): FragmentEditMyInterestsVariants {
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putInt(ARG_POSITION, position)
            val fragment =
                FragmentEditMyInterestsVariants()
            fragment.arguments = args
            return fragment
        }
    }
}
