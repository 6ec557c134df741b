/*
 * Lets a user edit a profile's first name, birthday, sex and city, starting from the profile JSON
 * cached in Prefs and translated for the device language. onViewCreated builds the two sex lists
 * and the click handlers, then fills the views from the profile. onStart fills both sex adapters
 * from the Realm cache, or fetches the list when the cache is empty. The birthday comes back
 * through onDateSet, and the city comes from either the search dialog (getLocationWithAPI with
 * getLocationByQuery) or the Places autocomplete result in onActivityResult, which also records
 * City, Latitude and Longitude in the changes map.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.location.Geocoder
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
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
import com.velrato.yammypremium.adapters.LocationNamesAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SexAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SexNoActiveAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.dictionary.Sex
import com.velrato.yammypremium.network.IpService.LocationQueryResult
import com.velrato.yammypremium.network.IpService.SearchLocationService
import com.velrato.yammypremium.network.IpService.searchLocationUrl
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.FontHelper
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_my_mane_age.view.*

import org.joda.time.LocalDate

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Registers as the date picker's listener, so a chosen birthday comes back to onDateSet on this
 * instance.
 */
class FragmentMyNameAge : BaseFragment(), DatePickerDialog.OnDateSetListener {
    /**************************************************
     * Properties
     **************************************************/
    // data

    internal var profile: PublicProfile? = null
    /**
     * Read from the fragment arguments in onActivityCreated; it picks the toolbar and button
     * colours and the flag passed on by switchToMyPublicProfile.
     */
    private var isPrivate = false
    /**
     * Detached copy of the cached Sex rows, shared by both sex adapters.
     */
    internal var sexList: List<Sex>? = null
    /**
     * Taken from the profile in getMyInfo; it decides which sex list is shown and which row is
     * marked.
     */
    internal var sexId: Int?=null

    /**
     * Set only when the profile has a birth date or the user picks one, so readers check
     * isInitialized first.
     */
    internal lateinit var birthdayDate: Date
    /**
     * The same day as birthdayDate, formatted as dd.MM.yyyy for the birthday field.
     */
    internal var formattedDate: String? = null

    /**
     * Both adapters are created in onViewCreated, which runs before onStart fills them, so the
     * lateinit access in onStart is valid.
     */
    internal lateinit var sexAdapter: SexAdapter
    internal lateinit var sexNoActiveAdapter: SexNoActiveAdapter

    /**
     * Edits waiting to be saved, keyed by field name; onActivityResult fills in the City, Latitude
     * and Longitude entries.
     */
    internal var changes: HashMap<String, Any>? = null
    /**
     * Both coordinates start at 0.0 and keep their last value if a Places result has no
     * coordinates.
     */
    var latitude: Double = 0.toDouble()
    var longitude: Double = 0.toDouble()

    // api services and helpers

    private var disposableMyProfile: Disposable? = null
    internal var disposableChats: Disposable? = null
    /**
     * The most recent location search request, kept so that a newer query can cancel it.
     */
    private var globalCall: Call<List<LocationQueryResult>>? = null


    // UI
    private var mLastClickTime: Long = 0


    /**************************************************
     * Life cycle
     **************************************************/

    override fun onStart() {
        super.onStart()
        showTabs(false)

        hideKeyboard()
        // copyFromRealm returns unmanaged copies, so sexList stays usable after the instance is
        // closed below.
        var userRealm = Realm.getDefaultInstance()
        // An empty cache falls back to a network fetch, whose consumer is expected to fill the
        // lists instead of this branch.
        if (userRealm.copyFromRealm(userRealm.where(Sex::class.java).findAll()).isEmpty()) {
            getListIfCacheIsEmpty()
        } else {
            sexList = userRealm.copyFromRealm(userRealm.where(Sex::class.java).findAll())
            sexAdapter.setList(sexList!!)
            sexNoActiveAdapter.setList(sexList!!)
        }
        userRealm.close()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_mane_age, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FontHelper.overrideTypeface(view)
        val gson = Gson()
        // The cached public profile is read as JSON under the key my_profile_public.
        val json = Prefs.getString("my_profile_public", null)
        val obj: PublicProfile = gson.fromJson(json, PublicProfile::class.java)
       val configuration = context!!.getResources().getConfiguration()
       val locale : Locale = configuration.locale
        val lang = locale.language

        // Text fields are localised with the bare language code of the current configuration, for
        // example "en".
        profile= ProfileService.translate(obj, lang)

        requireView().rvSex.layoutManager = LinearLayoutManager(context)
        sexAdapter = SexAdapter()
        requireView().rvSex.adapter = sexAdapter
        requireView().rvSex2.layoutManager = LinearLayoutManager(context)
        sexNoActiveAdapter = SexNoActiveAdapter()
        requireView().rvSex2.adapter = sexNoActiveAdapter

        // Gaining focus opens the picker as well, so tabbing into the field acts like a tap.
        requireView().birthdayEditText.setOnFocusChangeListener { _, isFocused ->
            if (!isFocused) return@setOnFocusChangeListener
            requireView().birthdayEditText.performClick()
        }
        requireView().birthdayEditText.setOnClickListener {
            val now = Calendar.getInstance()

            val dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
            )
            // The latest selectable date is today minus 18 years, so the picker cannot produce an
            // age under 18.
            val maxDate: Calendar = Calendar.getInstance()
            maxDate.add(Calendar.YEAR, -18)
            dpd.maxDate = maxDate

            // The earliest selectable date is 100 years back; together with the line above, the
            // user can only pick an age from 18 to 100.
            val minDate: Calendar = Calendar.getInstance()
            minDate.add(Calendar.YEAR, -100)
            dpd.minDate = minDate

            val text = requireView().birthdayEditText.text
            // When a birthday is already known, the picker opens on it instead of today.
            if (text.isNotEmpty() && ::birthdayDate.isInitialized){
                val date: Calendar = Calendar.getInstance()
                date.time = birthdayDate
                val day = date.get(Calendar.DAY_OF_MONTH)
                // Calendar months count from zero; adding 1 here and taking it away below leaves
                // the month unchanged, so a March birthday (2) is passed as 2.
                val monthI = date.get(Calendar.MONTH)+1
                val year = date.get(Calendar.YEAR)


                dpd.initialize(
                    this,
                    year,
                    monthI-1,
                    day
                )
            }
            // The picker is shown only while the fragment is attached to a fragment manager.
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                dpd.show(fragmentManager, "Datepickerdialog")
            }
            dpd.version = DatePickerDialog.Version.VERSION_1
            dpd.accentColor = ContextCompat.getColor(context!!, R.color.colorPrimary)

        }




        requireView().locationTextView.setOnClickListener {
            // ignore repeated taps within two seconds
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return@setOnClickListener
            }
            // Any tap that passes the check restarts the two-second window, for example a tap at
            // 10,000 ms blocks taps until 12,000 ms.
            mLastClickTime = SystemClock.elapsedRealtime()
            requireView().locationTextView.clearFocus()
           hideKeyboard()
            getLocationWithAPI()

        }

        // Click handling for the error text and the OK button lives in separate listener classes
        // that are given this fragment.
        requireView().textEror.setOnClickListener(ErrorTextClickListener(this))

        requireView().textOk.setOnClickListener(OkTextClickListener(this,gson))

        // Filled once the profile and both adapters are set, not on every start, so coming back
        // from the background keeps the user's unsaved edits.
        getMyInfo()
        // Replaced with an empty map with each new view. onActivityResult writes into it with
        // changes!!, so it must be set by then.
        changes = HashMap()
    }



    /**
     * Opens the full-screen Places autocomplete, and its result comes back to onActivityResult
     * under PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    private fun callPlaceAutocompleteActivityIntent() {
        try {

            // Only the ID, the name and the coordinates are requested, and onActivityResult reads
            // only the coordinates.
            val fields: List<Place.Field> =
                arrayListOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)

            // Start the autocomplete intent.
            val intent: Intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .build(context!!)
            // If Play Services are missing or need repair, the exception is caught and nothing is
            // shown.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
        } catch (e: GooglePlayServicesRepairableException) {
        } catch (e: GooglePlayServicesNotAvailableException) {
        }

    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The arguments must come from newInstance; otherwise this !! throws.
        isPrivate = arguments!!.getBoolean(ARG_PROFILE)

        mainActivity!!.setSupportActionBar(requireView().toolbar)
        mainActivity!!.supportActionBar!!.title = null

        // A private profile gets a black toolbar and a black OK button; a public one gets the
        // primary colour and a red button.
        if (isPrivate) {
            requireView().toolbar.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black))
            requireView().textOk.setBackgroundResource(R.drawable.black_button_form)
        } else {
            requireView().toolbar.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
            requireView().textOk.setBackgroundResource(R.drawable.red_button_form)
        }

        // Going back replaces this screen with the profile screen of the same privacy mode.
        requireView().toolbarPublicLeft.setOnClickListener {
            switchToMyPublicProfile()
        }
    }


    /**************************************************
     * Own methods
     **************************************************/


    private fun getMyInfo() {
        // Reads a null sexId the same way as any value other than 0.
        sexId = profile?.sexId

        // For any sexId other than 0, the inactive list and the error text are shown. For example,
        // sexId 1 marks row 0 and sexId 2 or null marks row 1.
        if (sexId == null || sexId!! !=0) {
            requireView().rvSex.visibility = View.GONE
            requireView().rvSex2.visibility = View.VISIBLE
            requireView().textEror.visibility = View.VISIBLE
            if (sexId == null || sexId!! != 1 ) sexNoActiveAdapter.setActive(1) else sexNoActiveAdapter.setActive(0)
        } else {
            requireView().rvSex.visibility = View.VISIBLE
            requireView().rvSex2.visibility = View.GONE
            requireView().textEror.visibility = View.GONE
            if (sexId == null || sexId!! != 1 ) {
                if (sexId != null && sexId!! == 2) sexAdapter.setActive(1)     }
                 else sexAdapter.setActive(0)
        }

        // The name field stays unchanged when the profile has no first name.
        val firstName = profile!!.firstName
        if (firstName != null) {
            requireView().nameEditText.setText(firstName)
        }
        if (profile?.birthDate!=null) {

            val birthdayValue = profile!!.birthDate!!
            // birthDate is in seconds and Date expects milliseconds, so 1,000 seconds becomes
            // 1,000,000 ms.
            birthdayDate = Date(birthdayValue.toLong() * 1000)

            val date = Date(birthdayValue.toLong() * 1000)
            formattedDate = DateFormat.format("dd.MM.yyyy", date).toString()
            requireView().birthdayEditText.setText(formattedDate)
        } else requireView().birthdayEditText.setText(getString(R.string.no_content))




      // The city text is replaced only when the profile has a city, so a missing city leaves the
      // text from the layout.
      if (profile!=null){

            val profileCity = profile!!.city
            if (profileCity !=null) requireView().locationTextView.text = profileCity!!}
    }


    /**************************************************
     * Public methods
     **************************************************/

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The picker gives zero-based months while Joda's LocalDate counts from 1, so January (0)
        // becomes month 1.
        birthdayDate = LocalDate(year, monthOfYear + 1, dayOfMonth).toDate()
        // Uses the same dd.MM.yyyy pattern as getMyInfo, so picked and loaded birthdays look the
        // same.
        formattedDate = DateFormat.format("dd.MM.yyyy", birthdayDate).toString()
        requireView().birthdayEditText.setText(formattedDate)
        Log.e(LOG_TAG, "date " + formattedDate)
    }



    /**
     * Shows a full-screen dialog for searching places by name; the typed text goes through
     * LocationQueryWatcher, and a tapped result sets the city.
     */
    fun getLocationWithAPI() {
        val display = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width: Int
        val height: Int
        val size = Point()
        // Takes the display size in pixels so the dialog window below can cover the whole screen.
        display.defaultDisplay.getSize(size)
        width = size.x
        height = size.y
        lateinit var editText: EditText
        lateinit var progressBar: ProgressBar
        lateinit var textView: TextView
        lateinit var recyclerView: RecyclerView
        lateinit var view: View
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_get_location)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setLayout(width, height)
        editText = dialog.findViewById(R.id.editText)
        textView = dialog.findViewById(R.id.textView4)
        progressBar = dialog.findViewById(R.id.progressBar3)
        changeFontInTextView(textView)
        recyclerView = dialog.findViewById(com.velrato.yammydating.R.id.choose_variants)
        view = dialog.findViewById(com.velrato.yammydating.R.id.view)
        // Starts with an empty result list that the query watcher fills as the user types.
        val list: List<LocationQueryResult> = listOf()
        val locationAdapter = LocationNamesAdapter(list) {
            // Stores only the part before the first comma, so "Paris, Île-de-France, France" is
            // saved as "Paris", while the field below shows the full name.
            FragmentMyNameAge2.setLocation(it.display_name.split(",")[0])
            Log.d("LOCATION", FragmentMyNameAge2.getLocation())
            FragmentMyNameAge2.setLatitude(it.lat)
            FragmentMyNameAge2.setLongitude(it.lon)
            requireView().locationTextView.text = it.display_name
            hideKeyboard()
            dialog.dismiss()
        }

        recyclerView.adapter = locationAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Tapping this view copies the typed text into the city field as it is, without setting
        // any coordinates.
        view.setOnClickListener {
            requireView().locationTextView.text = editText.text
            dialog.dismiss()
        }
        editText.addTextChangedListener(
            LocationQueryWatcher(
                this,
                progressBar,
                recyclerView,
                locationAdapter
            )
        )
        dialog.show()

    }

    /**
     * Runs one place search for the text p0. callbackBefore runs before the request is sent, and
     * callBackAfter gets the results through LocationQueryCallback.
     */
    internal fun getLocationByQuery(
        p0: CharSequence,
        callbackBefore: () -> Unit,
        callBackAfter: (List<LocationQueryResult>) -> Unit
    ) {
        // A new Retrofit client is built on every query, pointed at searchLocationUrl with Gson
        // parsing.
        val retrofit = Retrofit.Builder()
            .baseUrl(searchLocationUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val interceptor = retrofit.create(SearchLocationService::class.java)
        Log.d("LOCATION_QUERY", p0.toString())
        val call = interceptor.searchLocation(p0.toString())
        // A running request from an earlier keystroke is cancelled before the new one is stored,
        // so only the latest query stays active.
        if (globalCall == null) {
            globalCall = call
        } else {
            globalCall!!.cancel()
            globalCall = call
        }
        // Runs before enqueue, so any preparation it does (such as showing progress) happens
        // before the result can arrive.
        callbackBefore()
        call.enqueue(LocationQueryCallback(callBackAfter))
    }



    /**
     * Passes the current privacy flag on, so the profile screen opens in the same mode.
     */
    internal fun switchToMyPublicProfile() {
        if (isPrivate) {
            mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(true))
        } else {
            mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(false))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the Places autocomplete result is handled here; any other request code only reaches
        // the super call.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                val place = if (data != null) Autocomplete.getPlaceFromIntent(data) else null

                // Each coordinate is read in its own try, so a place without coordinates logs and
                // leaves the old values (0.0 at first).
                try {
                    latitude = place!!.latLng!!.latitude
                } catch (e: Exception) {
                    Log.d(javaClass.name, "Can't get latitude" + e.message)
                }

                try {
                    longitude = place!!.latLng!!.longitude
                } catch (e: Exception) {
                    Log.d(javaClass.name, "Can't get longitude" + e.message)
                }

                try {
                    val gc = Geocoder(context!!, Locale.getDefault())
                    // Reverse geocodes to at most one address and shows its locality; with no
                    // match or an error, the city text stays as it was.
                    val addresses = gc.getFromLocation(latitude, longitude, 1)
                    if (addresses.size > 0) {
                        val address = addresses[0]
                        val city = address.locality
                        requireView().locationTextView.text = city
                    }
                } catch (ex: Exception) {
                    Log.d(javaClass.name, ex.message)

                }

                // Records whatever the city field shows, together with both coordinates, in the
                // changes map, which onViewCreated must already have created.
                changes!!.put("City", requireView().locationTextView.text.toString())
                changes!!.put("Latitude", latitude)
                changes!!.put("Longitude", longitude)


            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // On an autocomplete error, the status from the intent is only logged.
                val status = Autocomplete.getStatusFromIntent(data!!)
                Log.e(LOG_TAG, status.toString())
            }
        }
    }


    /**
     * Loads the sex list from the server when the Realm cache is empty.
     */
    private fun getListIfCacheIsEmpty() {
        // Disposes an earlier subscription first, so repeated onStart calls keep only one request
        // running.
        disposableMyProfile?.dispose()
        // The request runs on a new thread, and SexListConsumer receives the results on the main
        // thread; errors are only logged.
        disposableMyProfile = yammyService.value.getSexListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SexListConsumer(this@FragmentMyNameAge),
                Consumer<Throwable> { throwable ->
                    Log.d(javaClass.name, "Can't sexListObservable" + throwable.message)
                }
            )
    }


    /**
     * Disposes both subscriptions so their consumers do not run after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableMyProfile?.dispose()
        disposableChats?.dispose()
    }

    companion object {



        /*************************************************************
         * Constants
         */
        private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 12

        val LOG_TAG = "FragmentMyGeneralInfo"
        /**
         * Bundle key for the isPrivate flag, written by newInstance and read in onActivityCreated.
         */
        private val ARG_PROFILE = "arg_profile"

        /**
         * Preferred way to create this fragment, because onActivityCreated needs the arguments
         * bundle it sets.
         */
        fun newInstance(isPrivate: Boolean): FragmentMyNameAge {
            val fragment = FragmentMyNameAge()
            val args = Bundle()
            args.putBoolean(ARG_PROFILE, isPrivate)
            fragment.arguments = args
            return fragment
        }


    }
}
