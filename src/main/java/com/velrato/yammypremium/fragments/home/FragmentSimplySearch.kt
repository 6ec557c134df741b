/*
 * A search-filter screen where the user picks which users to show (all, online or new), an age
 * range, the genders of interest and a city. Most choices are written to Prefs as soon as they
 * change and are also copied into companion-object fields. onViewCreated seeds the gender
 * preference once from the stored public profile and wires all listeners. onStart then restores
 * the saved values into the views and requests the gender list, whose arrival restores the checked
 * genders. A city comes either from the getLocationWithAPI dialog or from a Places autocomplete
 * result in onActivityResult.
 */
package com.velrato.yammypremium.fragments.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_private_profile.GenericMultiChoiceDictionaryAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.dictionary.Gender
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.getLocationWithAPI
import com.velrato.yammypremium.utils.CustomRangeSeekBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.Locale

class FragmentSimplySearch : BaseFragment() {

    /**
     * Companion fields are static, so the current filter is shared by every instance of this
     * fragment and outlives any one of them.
     */
    companion object {
        /**
         * Status index: 0 all, 1 online, 2 new, matching radio1 to radio3 and the "user_status"
         * pref.
         */
        var userStatus:Int = 0
        /**
         * Matched in onActivityResult to recognise the result of the autocomplete screen.
         */
        private var PLACE_AUTOCOMPLETE_REQUEST_CODE = 12

        private val LOG_TAG: String? = FragmentSimplySearch::class.java.canonicalName
        var latitude = 0.0
        var longitude = 0.0
        var cityName = ""
        /**
         * minAge and maxAge are set only by the seekbar change listener, as text of its numbers,
         * and stay empty until the bar moves.
         */
        var minAge = ""
        var maxAge = ""
        var interestedIn: List<Gender>? = null
    }

    /**
     * Mirrors userStatus for this instance; the initial 0 means "all".
     */
    private var typeOfUsers: Int? = 0
    private lateinit var rangeSeekbar: CustomRangeSeekBar

    /**
     * Subscription for the gender list request, disposed in onDestroy.
     */
    private var disposableCredits: Disposable? = null
    /**
     * Stays null until the gender list response arrives.
     */
    internal var genderList: List<Gender>? = null
    private lateinit var interestedInGenderAdapter: GenericMultiChoiceDictionaryAdapter<Gender>

    /**
     * elapsedRealtime of the last accepted tap on the location field, used for the 2000 ms
     * debounce.
     */
    var mLastClickTime: Long = 0

    /**
     * Runs after onViewCreated, so rangeSeekbar is already bound. It refetches the gender list
     * each time the fragment starts and puts saved filters back into the views.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)
        getListIfCacheIsEmpty()
        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.interestedText))
        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.ageText))
        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.ageText))
        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.showText))
        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.cityText))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.min))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.max))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textNew))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textOnline))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textAll))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.locationTextView))
        // A stored value other than 0, 1 or 2 leaves every radio button unchecked.
        when (Prefs.getInt("user_status", 0)) {
            0 -> requireView().findViewById<RadioButton>(R.id.radio1).isChecked = true
            1 -> requireView().findViewById<RadioButton>(R.id.radio2).isChecked = true
            2 -> requireView().findViewById<RadioButton>(R.id.radio3).isChecked = true
        }
        val min = Prefs.getString("min_age", null)
        val max = Prefs.getString("max_age", null)

        // Saved ages are strings written by the final-value listener; "25" parses to 25f. Without
        // saved values the defaults are 18 and 35, inside the 18 to 60 bounds.
        if (min != null)
            rangeSeekbar.setMinStartValue(min.toFloat())
        else
            rangeSeekbar.setMinStartValue(18f)
        if (max != null)
            rangeSeekbar.setMaxStartValue(max.toFloat())
        else
            rangeSeekbar.setMaxStartValue(35f)
        rangeSeekbar.apply()
        // Coordinates are read only when a city name was saved, because onActivityResult writes
        // all three together.
        val nameCity: String? = Prefs.getString("city_name", null)
        if (nameCity != null) {
            requireView().findViewById<TextView>(R.id.locationTextView)
                .text = nameCity
            cityName = nameCity
            latitude = Prefs.getDouble("search_lat", 0.0)
            longitude = Prefs.getDouble("search_lng", 0.0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_simple_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One-time seeding. The profile's interestedGenderIds is appended to "search_gender_", the
        // same key scheme that loadInterestedIn reads per gender id, so that gender starts
        // preselected.
        if (Prefs.getBoolean("first_search_", true)) {
            val myProfile = Gson().fromJson<PublicProfile>(
                Prefs.getString("my_profile_public", null),
                PublicProfile::class.java
            )
            val translatedProfile = ProfileService.translate(myProfile,
                context!!.resources.configuration.locale.getLanguage()
            )
            if (translatedProfile.interestedGenderIds != null) {
                Prefs.putBoolean("search_gender_" + translatedProfile.interestedGenderIds!!, true)
            }
            // Clearing the flag means later launches keep the user's own gender choices instead of
            // reseeding.
            Prefs.putBoolean("first_search_", false)
        }

        rangeSeekbar = view.findViewById(R.id.rangeSeekbar)
        // Age bounds are 18 to 60; the start values from onStart must fall inside them.
        rangeSeekbar.setMinValue(18f)
        rangeSeekbar.setMaxValue(60f)

        // The online row is hidden, so its listener below cannot fire while it stays gone.
        requireView().findViewById<LinearLayout>(R.id.layoutOnline).visibility = View.GONE
        // Exclusivity is kept by hand: each row checks its own radio button and clears the other
        // two. It then stores its index in typeOfUsers, userStatus and the "user_status" pref that
        // onStart reads.
        requireView().findViewById<LinearLayout>(R.id.layoutAll)
            .setOnClickListener {
                requireView().findViewById<RadioButton>(R.id.radio1).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio2).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio3).isChecked = false
                typeOfUsers = 0
                userStatus = typeOfUsers as Int
                Prefs.putInt("user_status", userStatus)
            }

        requireView().findViewById<LinearLayout>(R.id.layoutOnline)
            .setOnClickListener {
                requireView().findViewById<RadioButton>(R.id.radio1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio2).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio3).isChecked = false
                typeOfUsers = 1
                userStatus = typeOfUsers as Int
                Prefs.putInt("user_status", userStatus)
            }

        requireView().findViewById<LinearLayout>(R.id.layoutNew)
            .setOnClickListener {
                requireView().findViewById<RadioButton>(R.id.radio1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio2).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio3).isChecked = true
                typeOfUsers = 2
                userStatus = typeOfUsers as Int
                Prefs.putInt("user_status", userStatus)
            }

        // Fires as the thumbs move, updating the labels and the static ages without touching
        // Prefs.
        rangeSeekbar.setOnRangeSeekbarChangeListener({ number1, number2 ->
            requireView().findViewById<TextView>(R.id.min).text = number1.toString()
            requireView().findViewById<TextView>(R.id.max).text = number2.toString()
            minAge = number1.toString()
            maxAge = number2.toString()
        })

        // Persists only the final pair, which onStart restores.
        rangeSeekbar.setOnRangeSeekbarFinalValueListener({ number1, number2 ->
            Prefs.putString("min_age", number1.toString())
            Prefs.putString("max_age", number2.toString())

        })

        // The callback receives the whole new selection, replaces interestedIn and rewrites the
        // gender prefs.
        interestedInGenderAdapter = GenericMultiChoiceDictionaryAdapter<Gender>{ newInterestedGender ->
            interestedIn = newInterestedGender
            saveInterestedIn()
            }

        requireView().findViewById<RecyclerView>(R.id.interestedInGenderRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.interestedInGenderRecyclerView).adapter =
            interestedInGenderAdapter

        requireView().findViewById<TextView>(R.id.locationTextView)
            .setOnClickListener {
                // ignore repeated taps within 2 seconds
                val curClickTime = SystemClock.elapsedRealtime()
                // Example: a tap at 10000 ms followed by one at 11500 ms gives 1500 < 2000, so the
                // second is ignored; a tap at 12100 ms is accepted.
                if (curClickTime - mLastClickTime < 2000) {
                    return@setOnClickListener
                }
                mLastClickTime = curClickTime
                hideKeyboard()
                val dialog = Dialog(context!!)
                // The callback parses lat and lon from text; unlike the autocomplete path, nothing
                // here is written to Prefs.
                getLocationWithAPI(dialog, context) { locQueryRes ->
                    val nameCity =
                        requireView().findViewById<TextView>(R.id.locationTextView)
                    nameCity.text = locQueryRes.display_name
                    latitude = locQueryRes.lat?.toDouble()!!
                    longitude = locQueryRes.lon?.toDouble()!!
                    cityName = nameCity.text.toString()
                    dialog.dismiss()
                    hideKeyboard()
                }
            }
        userStatus = typeOfUsers as Int
        val nameCity =
            requireView().findViewById<TextView>(R.id.locationTextView)
        // Takes whatever text the label shows now; onStart later replaces it when a saved city
        // exists.
        cityName = nameCity.text.toString()
    }

    /**
     * Opens the full-screen Places autocomplete, asking only for id, name and coordinates; the
     * answer returns to onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE. If Play services
     * is missing or needs repair, the exception is swallowed and nothing opens.
     */
    private fun callPlaceAutocompleteActivityIntent() {
        try {
            val fields: List<Place.Field> =
                arrayListOf<Place.Field>(
                    Place.Field.ID,
                    Place.Field.NAME, Place.Field.LAT_LNG
                )
            val intent =
                Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(
                    context!!
                )
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
        } catch (e: GooglePlayServicesRepairableException) {
        } catch (e: GooglePlayServicesNotAvailableException) {
        }
    }

    private fun getListIfCacheIsEmpty() {
        // Requests on a new thread and delivers on the main thread. Inside one Realm transaction
        // it stores the data, adjusts a title, fills the adapter and restores the selection. `use`
        // closes the Realm instance afterwards.
        disposableCredits = yammyService.value.getGenderListObservable(true)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ModelsResponse<Gender>? ->
                Realm.getDefaultInstance().use { it.executeTransaction { realm: Realm ->
                    if (t!!.data != null) {
                        realm.copyToRealmOrUpdate(t.data)
                    }
                    // for profiles with sexId 2 the "gay" entry is shown with the "lesby" title
                    if (ProfileService.parseMyPublicProfile().sexId == 2) {
                        // The title is swapped after the copy, on the objects that are handed to
                        // the adapter.
                        val item = t.data!!.find { s -> s.title.equals(getString(R.string.gay)) }
                        item?.title = getString(R.string.lesby)
                    }
                    genderList = t.data!!
                    // The adapter must have its list before loadInterestedIn marks active items.
                    interestedInGenderAdapter.setList(genderList!!)
                    loadInterestedIn()
                } }
            },
                { e: Throwable? -> Log.d(javaClass.name, "Can't get" + "GenderListObservable" + e?.message)
            })
    }

    /**
     * Requires genderList to be set. Example: with ids 1, 2 and 3 and only "search_gender_2" true,
     * interestedIn becomes the gender with id 2. If no pref is true, both interestedIn and the
     * adapter keep their previous state.
     */
    internal fun loadInterestedIn() {
        val interests =
            genderList!!.filter { Prefs.getBoolean("search_gender_" + it.id, false) }
        if (!interests.isEmpty()) {
            interestedIn = interests
            interestedInGenderAdapter.setActiveItems(interestedIn!!)
        }
    }

    /**
     * Order matters: every known gender is cleared first, so deselected ones drop out before the
     * current selection is set to true. If genderList is null, nothing is cleared.
     */
    private fun saveInterestedIn() {
        genderList?.forEach { Prefs.putBoolean("search_gender_" + it.id, false) }

        interestedIn?.forEach { Prefs.putBoolean("search_gender_" + it.id, true) }
        // joinToString uses ", " as its separator, so ids 1 and 3 are stored as "1, 3".
        interestedIn?.let { interestedIn -> Prefs.putString("interested_in_genders", interestedIn.map { it.id }.joinToString()) }
    }

    /**
     * Handles only the autocomplete request code; other results just reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                try {
                    // If latLng is null, the !! throws and is caught, so the previous latitude and
                    // longitude are kept.
                    latitude = place.latLng?.latitude!!
                    longitude = place.latLng?.longitude!!
                } catch (e: Exception) {
                }
                Log.e("put loca", place.name.toString())
                Log.e(
                    "location:",
                    "place: " + place + ".name latitude: " + latitude + " longitude: " + longitude
                )
                try {
                    // Reverse-geocodes the coordinates to a single address and shows its locality.
                    // If the lookup fails or returns nothing, the label keeps its old text.
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val places = geocoder.getFromLocation(latitude, longitude, 1)
                    if (!places.isEmpty()) {
                        val placeCity =
                            places[0].locality
                        val nameCity =
                            requireView().findViewById<TextView>(R.id.locationTextView)
                        nameCity.text = placeCity
                    }
                } catch (e: Exception) {
                    Log.d(javaClass.name, "Can't get" + "Geocoder" + e?.message)
                }
                val nameCity =
                    requireView().findViewById<TextView>(R.id.locationTextView)
                // The saved city is whatever the label shows after the lookup, and it is stored
                // together with the coordinates that onStart restores.
                cityName = nameCity.text.toString()
                Prefs.putString("city_name", cityName)
                Prefs.putDouble("search_lat",latitude)
                Prefs.putDouble("search_lng",longitude)
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // The error status is only logged; no location value changes.
                val status = Autocomplete.getStatusFromIntent(data!!)
                Log.e(LOG_TAG, status.toString())
                hideKeyboard()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late gender-list response from touching the adapter after the fragment
        // is destroyed.
        disposableCredits?.dispose()
    }
}
