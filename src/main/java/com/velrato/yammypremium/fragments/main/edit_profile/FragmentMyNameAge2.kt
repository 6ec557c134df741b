/*
 * Collects a new user's name, birth date, gender, location and avatar, and keeps each value in
 * Prefs through the companion accessors so they outlive the fragment instance. onViewCreated wires
 * the listeners and the gender adapter, onActivityCreated installs the toolbar and fills fields
 * from the cached public profile, and onStart looks up the location by IP when none is stored,
 * reloads genders, applies fonts and finally calls loadState. A photo goes from the dialog to
 * addPhoto, through the permission check, to the gallery and cropper or to the camera fragment,
 * and each path ends in uploadAvatar, which avatarUploaded guards against duplicate requests. The
 * location comes from the IP lookup, the Places autocomplete screen or a search dialog whose
 * Retrofit call is cancelled and replaced on each query, and validate checks the stored values in
 * a fixed order.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateFormat
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.LocationNamesAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SexAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.camera.CameraNewFragmen
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.dictionary.Sex
import com.velrato.yammypremium.network.IpService.IPAPIModel
import com.velrato.yammypremium.network.IpService.LocationIPService
import com.velrato.yammypremium.network.IpService.LocationQueryResult
import com.velrato.yammypremium.network.IpService.SearchLocationService
import com.velrato.yammypremium.network.IpService.ipLocationUrl
import com.velrato.yammypremium.network.IpService.searchLocationUrl
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.RetrofitFactory
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.UsernameValidator
import com.theartofdev.edmodo.cropper.CropImage
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Calendar
import java.util.Date
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.joda.time.LocalDate

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FragmentMyNameAge2 : BaseFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Holds the gender-list subscription; loadGendersFromServer disposes the previous one first,
     * so repeated onStart calls keep only one request alive.
     */
    private var disposable: Disposable? = null
    /**
     * Written only from the Dexter report; addPhoto reads it to choose between opening a photo
     * source and asking for permissions, so a new instance asks once before its first photo.
     */
    private var cameraAndGalleryPermissionsGranted: Boolean = false
    private var locationSetByUser: Boolean = false
    /**
     * Set by getLocationWithGoogleServices when Play services fail; validate skips the empty-city
     * check while it is true.
     */
    private  var isGooglePlayServicesNotAvailable: Boolean = false
    private var imm: InputMethodManager? = null

    var sexList: List<Sex>? = null
    lateinit var sexAdapter: SexAdapter
    /**
     * The location search in flight, if any; getLocationByQuery cancels it before storing the next
     * one, so two searches never run side by side.
     */
    private var globalCall: Call<List<LocationQueryResult>>? = null

    override fun onAppeared() {
        super.onAppeared()
        Log.e(TAG, "onAppeared")
    }

    override fun onFragmentResumeFromBack() {
        super.onFragmentResumeFromBack()
        Log.e(TAG, "onFragmentResumeFromBack")
        // When this fragment comes back from the back stack with a chosen but not yet uploaded
        // avatar, the upload is retried here.
        if (!avatarUploaded && avatarFile != null) uploadAvatar()
    }

    /**
     * Reads all Sex rows from the default Realm as detached copies, which stay usable after
     * realm.close() below; an empty table falls back to the server request instead.
     */
    private fun loadGendersFromCache() {
        val realm = Realm.getDefaultInstance()
        val list = realm.copyFromRealm(realm.where(Sex::class.java).findAll())
        if (list.isEmpty()) {
            loadGendersFromServer()
        } else {
            sexList = realm.copyFromRealm(realm.where(Sex::class.java).findAll())
            sexAdapter.setList(sexList!!)
        }
        realm.close()

    }

    /**
     * The request runs on a new thread and its result arrives on the main thread; success goes to
     * LoadGendersConsumer with this fragment, while errors are only logged, so the adapter keeps
     * whatever list it already had.
     */
    private fun loadGendersFromServer() {
        disposable?.dispose()

        disposable = yammyService.value.getSexListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                        LoadGendersConsumer(this),
                        Consumer<Throwable> {
                            Log.d(this.javaClass.name, "Can't sexListObservable${(it as Throwable).message}")
                        }
                )
    }

    /**
     * The toolbar from the inflated layout becomes the activity's action bar with its title
     * cleared, leaving the layout's own toolbarTitle visible; getMyInfo then fills fields before
     * onStart calls loadState.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity!!.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        getMyInfo()
    }

    private var mDialog: Dialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The companion flag stays true from view creation until onDestroy resets it.
        isActive = true
        return inflater.inflate(R.layout.fragment_my_mane_age2, container, false)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume called")
        // Clearing focus and hiding the keyboard on every resume keeps the name field from
        // reopening the soft keyboard when the user returns.
        requireView().findViewById<EditText>(R.id.nameEditText)?.clearFocus()
        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        isActive = false
    }

    /**
     * Profile draft stored in Prefs under the "basic_*" keys, plus the avatar file and its upload
     * flag, kept at class level so a recreated fragment sees the same values.
     */
    companion object {

        fun getName(): String {
            return Prefs.getString("basic_name", "")
        }

        fun setName(name: String) {
            Prefs.putString("basic_name", name)
        }

        /**
         * With nothing stored the default is exactly 18 years before now, the same bound the date
         * picker uses as maxDate; it is recomputed on each call, so the default moves with the
         * current date.
         */
        fun getBirthDateStamp(): Long {
            val cal = Calendar.getInstance()
            cal.add(Calendar.YEAR, -18)

            return Prefs.getLong("basic_birthdate", cal.time.time)
        }

        fun setBirthDateStamp(timeStamp: Long) {
            Prefs.putLong("basic_birthdate", timeStamp)
        }

        fun getBirthDate(): Date {
            return Date(getBirthDateStamp())
        }

        fun setBirthDate(date: Date) {
            setBirthDateStamp(date.time)
        }

        /**
         * Formats the stored stamp as year-month-day with zero padding, so the fifth day of March
         * in year Y gives "Y-03-05".
         */
        fun getBirthDateFormatted(): String {
            return DateFormat.format("yyyy-MM-dd", FragmentMyNameAge2.getBirthDate()).toString()
        }


        fun getLongitude(): Double {
            return Prefs.getDouble("basic_lng", 0.0)
        }

        fun setLongitude(lng: Double) {
            Prefs.putDouble("basic_lng", lng)
        }

        fun getLatitude(): Double {
            return Prefs.getDouble("basic_lat", 0.0)
        }

        fun setLatitude(lat: Double) {
            Prefs.putDouble("basic_lat", lat)
        }

        fun getLocation(): String {
            return Prefs.getString("basic_location", "")
        }

        /**
         * 0 marks "no gender chosen": getSex maps it to null and setSex(null) writes 0, so an id
         * of 0 reads back as null.
         */
        fun getSex(): Long? {
            val sex = Prefs.getLong("basic_sex", 0L)
            return if (sex == 0L) null else sex
        }

        fun setSex(sex: Long?) {
            Prefs.putLong("basic_sex", sex ?: 0L)
        }

        fun setLocation(location: String) {
            Prefs.putString("basic_location", location)
        }

        fun getCountry(): String {
            return Prefs.getString("CountryCode", "")

        }

        var isActive = false

        private val TAG = "FragmentMyNameAge2"
        /**
         * These codes pick the branch in onActivityResult, and the crop branch uses
         * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, so neither may equal that value or one
         * result would run two branches.
         */
        private var PLACE_AUTOCOMPLETE_REQUEST_CODE = 12
        private var GALLERY_REQUEST_CODE = 100
        /**
         * The local image last picked or cropped, used as the upload source and as the image shown
         * once the server accepts it.
         */
        var avatarFile: File? = null
        /**
         * Set to true as soon as uploadAvatar starts a request, so a second call while one is
         * pending returns early; a rejected or failed upload sets it back to false so a later call
         * retries.
         */
        var avatarUploaded: Boolean = false
        private const val ipapiKEY = "YOUR_IPAPI_KEY"
    }

    /**
     * elapsedRealtime of the last accepted tap on the location field; that clock is monotonic, so
     * changing the wall clock does not break the 2-second guard.
     */
    private var mLastClickTime = 0L

    /**
     * Camera and both storage permissions are requested together; only when all are granted is the
     * flag set and addPhoto called again with the same source, while any denial shows a toast and
     * stops.
     */
    private fun requestCameraAndGalleryPermissions(addFromGallery: Boolean) {

        Dexter.withActivity(mainActivity)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        cameraAndGalleryPermissionsGranted = report?.areAllPermissionsGranted() ?: false
                        if (cameraAndGalleryPermissionsGranted)
                            addPhoto(addFromGallery)
                        else
                            App.toast(getString(R.string.allow_access_to_camera))
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Continuing the request lets the system dialog appear again instead of
                        // leaving the request unanswered when a rationale is due.
                        token?.continuePermissionRequest()
                    }

                })
                .check()
    }

    /**
     * Without the flag this hands off to requestCameraAndGalleryPermissions, whose listener calls
     * back here only after setting the flag, so the round trip happens at most once per grant.
     */
    private fun addPhoto(addFromGallery: Boolean) {
        if (cameraAndGalleryPermissionsGranted) {
            if (addFromGallery) {
                // The picked image comes back to onActivityResult under GALLERY_REQUEST_CODE; the
                // isAdded check avoids starting an activity for result from a fragment that is not
                // attached.
                val galleryFrag = Intent(Intent.ACTION_GET_CONTENT)
                galleryFrag.type = "image/jpeg"
                try {
                    if(isAdded)
                    startActivityForResult(galleryFrag, GALLERY_REQUEST_CODE)
                } catch (e: ActivityNotFoundException) {
                    Log.d(this.javaClass.name, "Can't startActivityForResult ${e.message}")
                }
            } else {
                try {

                    // The camera fragment is added over R.id.placeholder on the back stack rather
                    // than replacing it, so this fragment stays underneath. The callback below
                    // takes that fragment's croppedFile as the new avatar, clears the flag and
                    // uploads.
                    val cameraFragment = CameraNewFragmen.newInstance("CameraFragmentAboutMyself")
                    val fragmentManager = requireActivity().supportFragmentManager
                    fragmentManager.beginTransaction().apply {
                        setCustomAnimations(
                                R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right
                        )
                        add(R.id.placeholder, cameraFragment, "cam_from_profile")
                        addToBackStack(null)
                        commit()
                    }
                    // commit only schedules the transaction, so registering the callback right
                    // after it still happens before the camera fragment runs.
                    cameraFragment.setOnFragmentResumeFromBack {

                        avatarFile = cameraFragment.croppedFile!!
                        avatarUploaded = false
                        uploadAvatar()
                    }
                } catch (e : Exception) {
                    Log.d(this.javaClass.name, "Can't create camera fragment ${e.message}")
                }

            }
        } else requestCameraAndGalleryPermissions(addFromGallery)
    }

    private fun setCity(mCity: String) {
        Prefs.putString("city", mCity)

    }

    /**
     * The "ipapi" flag is written only after a response with a body, so failed or empty lookups
     * are tried again on a later onStart, which calls this only while no location is stored.
     */
    private fun getLocationByIp() {
      val isSet = Prefs.getBoolean("ipapi", false)

        if (isSet) {
            return
        }
        val retrofit = Retrofit.Builder().callbackExecutor(RetrofitFactory.mainThread).baseUrl(ipLocationUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val service = retrofit.create(LocationIPService::class.java)
        val locCall = service.getLocationByIp(ipapiKEY)

        locCall.enqueue(object : Callback<IPAPIModel> {
            override fun onFailure(call: Call<IPAPIModel>, t: Throwable) {

                Log.d(this.javaClass.name, "Can't locCall.enqueue${t.message}")
            }

            override fun onResponse(call: Call<IPAPIModel>, response: Response<IPAPIModel>) {
                val body = response.body()
                if (body != null) {
                    // Country name and city are stored under separate keys, the same pair
                    // loadState later joins; for country "France" and city "Lyon" the field shows
                    // "France, Lyon", and a country code "FR" is saved as "fr".
                    val location = "${body.country_name}, ${body.city}"
                    setCountryName(body.country_name)
                    Prefs.putString("CountryCodeIP", body.country_code!!.toLowerCase())
                    FragmentMyNameAge2.setLocation(body.city)
                    setLatitude(body.latitude)
                    setLongitude(body.longitude)
                    Log.d("LOCATION_IP", location)
                    // The response may arrive after the view is gone, so the text is set only when
                    // the field can still be found.
                    if (view?.findViewById<TextView>(R.id.locationTextView) != null)
                        view?.findViewById<TextView>(R.id.locationTextView)?.text = location

                    Prefs.putBoolean("ipapi", true)
                }
            }
        })
    }

    private fun setCountryName(country_name: String) {
        Prefs.putString("country_nameIP", country_name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked content is copied into an app-private file (created once, then truncated and
        // rewritten on each pick) so the cropper gets a file Uri; the 2:2 ratio makes the crop
        // square, and starting it with this fragment routes the result back here.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            try {
                val tempFile = File(requireContext().filesDir, "basic_avatar_raw")
                val inputStream = mainActivity!!.contentResolver.openInputStream(data!!.data!!)
                tempFile.createNewFile()
                inputStream?.use { input -> tempFile.outputStream().use { input.copyTo(it) } }
                CropImage.activity(Uri.fromFile(tempFile))
                        .setAspectRatio(2, 2)
                        .start(requireContext(), this)
            } catch (e: IOException) {
                Log.d(this.javaClass.name, "Can't copy file${e.message}")
            }

        }

        // The three request-code checks are independent ifs; each result matches at most one of
        // them.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The flag is reset only for a successful crop, so a cancelled crop keeps the
            // earlier avatar state.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                avatarUploaded = false
                // The cropper's Uri is turned into a File through java.net.URI, which expects a
                // file: scheme; the flag is cleared first so uploadAvatar's guard lets the new
                // image through.
                avatarFile = File(URI(result.uri.toString()))
                uploadAvatar()
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e(TAG, result.error.toString())
                App.toast(getString(R.string.error_editing_pic))
            }
        }

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // The place's coordinates are stored when present and its name becomes the location;
            // the Geocoder then resolves the country name. A place without coordinates fails the
            // !! inside the try and is logged like any Geocoder error, leaving the previous
            // country in Prefs.
            if (resultCode == Activity.RESULT_OK) {
                locationSetByUser = true
                val place = Autocomplete.getPlaceFromIntent(data!!)
                place.latLng?.longitude?.let { setLongitude(it) }
                place.latLng?.latitude?.let { setLatitude(it) }
                setLocation(place.name.toString())
                requireView().findViewById<TextView>(R.id.locationTextView).text = place.name

                try {

                    val gcd = Geocoder(requireContext(), Locale.getDefault())
                    val addresses = gcd.getFromLocation(place.latLng?.latitude!!, place.latLng?.longitude!!, 1)
                    var countryName : String? = null
                    if (addresses.isNotEmpty()) {
                        countryName = addresses[0].countryName
                        countryName?.let { setCountryName(it) }


                    }
                } catch (e : Exception) {
                    Log.d(this.javaClass.name, "Can't get Geocoder${e.message}")
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                val status = Autocomplete.getStatusFromIntent(data!!)
                Log.e(TAG, status.toString())
                App.toast((status.statusMessage ?: status.toString()))
            }
            // Runs for every autocomplete result, including a cancelled one, so focus and keyboard
            // are reset whatever the outcome.
            requireView().findViewById<TextView>(R.id.locationTextView).clearFocus()
            hideKeyboard()
        }
    }

    /**
     * The field list limits the returned Place to id, name and coordinates, which is all that
     * onActivityResult reads; either Play services exception marks services as unavailable, which
     * relaxes the city check in validate.
     */
    private fun getLocationWithGoogleServices() {
        try {
            val fields = arrayListOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)
            val intent = Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(requireContext())
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
            isGooglePlayServicesNotAvailable = false

        } catch (e: GooglePlayServicesRepairableException) {
            isGooglePlayServicesNotAvailable = true
        } catch (e: GooglePlayServicesNotAvailableException) {
            isGooglePlayServicesNotAvailable = true
        }
    }

    /**
     * The picker's month is 0-based while Joda's LocalDate is 1-based: year Y, month 2, day 5
     * arrives here and becomes LocalDate(Y, 3, 5), that is, March 5, stored as local midnight.
     */
    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        setBirthDate(LocalDate(year, monthOfYear + 1, dayOfMonth).toDate())
        requireView().findViewById<TextView>(R.id.birthdayEditText).text = getBirthDateFormatted()
    }

    /**
     * Dismissing any earlier dialog first keeps repeated taps from stacking dialogs; the first
     * button opens the gallery and the second the camera, both through addPhoto.
     */
    private fun setAvatarPopup(
            dialogTitle: String,
            firstBtnText: String,
            secondBtnText: String,
            action: String
    ) {
        mDialog?.dismiss()
        mDialog = Dialog(requireContext(), R.style.CustomDialog)
        mDialog!!.setCancelable(true)
        mDialog!!.setContentView(R.layout.dialog_with_action)
        val font = App.fontNormal
        val text = mDialog!!.findViewById(R.id.title) as TextView
        text.typeface = font
        text.text = dialogTitle
        val firstButton = mDialog!!.findViewById(R.id.firstButtonText) as TextView
        firstButton.typeface = font
        firstButton.text = firstBtnText
        val secondButton = mDialog!!.findViewById(R.id.secondButtonText) as TextView
        secondButton.typeface = font
        secondButton.text = secondBtnText
        secondButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
        firstButton.setOnClickListener {
            mDialog!!.dismiss()
            addPhoto(true)
        }
        secondButton.setOnClickListener {
            mDialog!!.dismiss()
            addPhoto(false)
        }

        mDialog!!.show()
    }

    /**
     * Called from onStart after getMyInfo has run, so the name from Prefs replaces what the cached
     * profile put into the name field. With no avatar file it shows the placeholder and clears the
     * flag; with a file it calls uploadAvatar, which returns at once when the flag is already set.
     */
    fun loadState() {
        if (avatarFile == null) {
            Glide.with(requireActivity()).load(R.drawable.anonym)
                    .into(requireView().findViewById(R.id.avatar) as ImageView)
            avatarUploaded = false
        } else {
            uploadAvatar()
            requireView().findViewById<TextView>(R.id.text).text = getString(R.string.change_photo)
        }
        requireView().findViewById<EditText>(R.id.nameEditText).setText(getName())
        Prefs.getLong("basic_birthdate", 0)

        // Joins the stored country and city, e.g. "France" and "Lyon" give "France, Lyon".
        requireView().findViewById<TextView>(R.id.locationTextView).text = "${getCountryName()}, ${getLocation()}"

        // Marks the stored gender in the list, or none when getSex returns null.
        sexAdapter.setActive(getSex())

    }

    private fun getCountryName(): String {
        return Prefs.getString("country_nameIP", "")
    }


    /**
     * Sends avatarFile as a multipart part named "PrimaryPhoto". When the server accepts it, the
     * local file is shown in the avatar view; when the server rejects it, a toast shows its
     * localized message or a fallback and the flag is cleared. On a network error the flag is
     * cleared, the file is dropped and the placeholder is shown. Exceptions inside both consumers
     * are swallowed, for example when requireActivity throws because the fragment detached before
     * the response.
     */
    fun uploadAvatar() {
        if (avatarUploaded) return
        avatarUploaded = true
        val part = MultipartBody.Part.createFormData(
                "PrimaryPhoto", "image.jpg", RequestBody.create(MediaType.parse("image/png"), avatarFile!!))
        yammyService.value.uploadPhotoObservable(part)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ModelSimpleResponse<Boolean>> {
                    override fun accept(response: ModelSimpleResponse<Boolean>?) {
                        try {
                            if (response!!.isStatus) {
                                Glide.with(requireActivity()).load(avatarFile)
                                        .into(requireView().findViewById(R.id.avatar) as ImageView)
                                avatarUploaded = true
                            }
                            else {
                                App.toast(response.getLocalized() ?: getString(R.string.error_loading_photo_chk_inet))
                                avatarUploaded = false
                            }
                        } catch (e : Exception) {
                        }
                    }
                }, object : Consumer<Throwable>{
                    override fun accept(t: Throwable?) {
                        try{
                            avatarUploaded = false
                            App.toast("${getString(R.string.error_loading_photo_chk_inet)} ${(t as Throwable).localizedMessage}")
                            avatarFile = null
                            Glide.with(requireActivity()).load(R.drawable.anonym)
                                    .into(requireView().findViewById(R.id.avatar) as ImageView)
                        } catch (e :Exception) {

                        }
                    }

                })
    }

    /**
     * Ordering matters here: the adapter built in onViewCreated must exist before loadState calls
     * setActive, and loadState runs last so it can overwrite fields that were set earlier.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)
        showProgress(false)
        if (getLocation() == "") getLocationByIp()

        // The remote config value "1" or "2" sets the matching App flag the first time it is seen
        // in this process; any other value changes nothing.
        val dataFromFirebase = Firebase.remoteConfig.getValue("inapp_launching_android")
        Log.d("FIREBASE_ID", dataFromFirebase.asString())
        if (dataFromFirebase.asString() == "1" && App.yamaxType1HasShown == false) {
            App.yamaxType1HasShown = true
        }else if (dataFromFirebase.asString() == "2" && App.yamaxType2HasShown == false) {
            App.yamaxType2HasShown = true
        }

        loadGendersFromServer()

        imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        FontHelper.overrideTypeface(requireView().findViewById<LinearLayout>(R.id.llRoot))
        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.toolbarTitle))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.nameText))

        changeFontInTextView(requireView().findViewById<TextView>(R.id.cityText))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.sexText))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textOk))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.locationTextView))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.text))

        changeFontInTextView(requireView().findViewById<EditText>(R.id.nameEditText))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.birthdayEditText))

        loadState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The analytics event is logged each time the view is created, and the same instance is
        // handed to OkClick below.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplicationContext()!!)
        firebaseAnalytics.logEvent("RegistrationDetails", null)
        Log.e(TAG, "onViewCreated")

        requireView().findViewById<EditText>(R.id.nameEditText).addTextChangedListener(NameTextWatcher())

        requireView().findViewById<RecyclerView>(R.id.rvSex).layoutManager = LinearLayoutManager(context)
        // The adapter is created here, before onStart, because loadState and the gender loaders
        // both use sexAdapter, and touching a lateinit property before it is set throws.
        sexAdapter = SexAdapter(SexSelected)
        requireView().findViewById<RecyclerView>(R.id.rvSex).adapter = sexAdapter

        requireView().findViewById<LinearLayout>(R.id.llBirthday).setOnClickListener {
            showCalendar()
        }

        // A tap at 10.0 s is accepted, a tap at 11.5 s is ignored because only 1.5 s have passed,
        // and a tap at 12.1 s is accepted again.
        requireView().findViewById<TextView>(R.id.locationTextView).setOnClickListener {
            // Ignore repeated taps within 2 seconds
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            requireView().findViewById<TextView>(R.id.locationTextView).clearFocus()
            hideKeyboard()
            getLocationWithAPI()
        }

        requireView().findViewById<LinearLayout>(R.id.layoutOk).setOnClickListener(
                OkClick(this, firebaseAnalytics)
        )

        requireView().findViewById<LinearLayout>(R.id.photoLayout).setOnClickListener {
            hideKeyboard()
            setAvatarPopup(getString(R.string.photo_add_new),getString(R.string.photo_gallery), getString(R.string.photo_camera), "add_photo")

        }
    }


    /**
     * Opens a full-screen search dialog sized to the display; typing feeds LocationTextWatcher
     * with the progress bar, list and adapter. Picking a result stores its city, or else the first
     * comma-separated part of display_name ("Lyon, Rhône, France" gives "Lyon"), plus its
     * coordinates.
     */
    fun getLocationWithAPI() {
        val display: Display = (requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_get_location)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setLayout(size.x, size.y)

        val edText = dialog.findViewById<EditText>(R.id.editText)
        val view = dialog.findViewById<TextView>(R.id.textView4)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progressBar3)


        changeFontInTextView(view)

        val rv = dialog.findViewById<RecyclerView>(R.id.choose_variants)
        val view1 = dialog.findViewById<View>(R.id.view)




        val adapter = LocationNamesAdapter(emptyList(),  {
            if (it.address.city != null) {
                setLocation(it.address.city!!)
                Log.d("LOCATION_API", getLocation())
            } else {
                setLocation(it.display_name.split(",")[0])
                Log.d("LOCATION_API", getLocation())
            }
            setLatitude(it.lat)
            setLongitude(it.lon)

            requireView().findViewById<TextView>(R.id.locationTextView).text = it.display_name
            if (it.address.city != null)
                requireView().findViewById<TextView>(R.id.locationTextView).text = "${it.address.city}"
            else
                requireView().findViewById<TextView>(R.id.locationTextView).text = it.display_name

            hideKeyboard()
            dialog.dismiss()
        })


        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(requireContext())

        // Tapping this view copies the typed text into the location field only; Prefs keep the
        // previous location, which is what validate checks.
        view1.setOnClickListener {
            requireView().findViewById<TextView>(R.id.locationTextView).text = edText.text
            dialog.dismiss()
        }
        edText.addTextChangedListener(LocationTextWatcher(this, progressBar, rv, adapter))
        dialog.show()

    }

    /**
     * A Retrofit client is built for each query; any earlier call is cancelled and replaced,
     * callbackBefore runs synchronously before the enqueue, and results reach callBackAfter
     * through LocationQueryCallback.
     */
    fun getLocationByQuery(query: CharSequence, callbackBefore: () -> Unit, callBackAfter: (List<LocationQueryResult>) -> Unit) {

        val retrofit = Retrofit.Builder().callbackExecutor(RetrofitFactory.mainThread).baseUrl(searchLocationUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service = retrofit.create(SearchLocationService::class.java)

        Log.d("LOCATION_QUERY", query.toString())
        val tempCall = service.searchLocation(query.toString())

        if (globalCall == null) {
            globalCall = tempCall
        } else {
            globalCall!!.cancel()
            globalCall = tempCall
        }
        callbackBefore()
        globalCall!!.enqueue(LocationQueryCallback(callBackAfter))
    }

    /**
     * The selectable range runs from 100 years before today to 18 years before today, and the
     * picker opens on the stored birth date, which falls back to the 18-year default;
     * Calendar.MONTH is already 0-based, as the picker expects.
     */
    private fun showCalendar() {
        val calendar = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        val maxDate = Calendar.getInstance()
        maxDate.add(Calendar.YEAR, -18)
        datePickerDialog.maxDate = maxDate

        val minDate = Calendar.getInstance()
        minDate.add(Calendar.YEAR, -100)
        datePickerDialog.minDate = minDate
        val startDate = Calendar.getInstance()
        startDate.time = getBirthDate()
        datePickerDialog.initialize(this,
                startDate.get(Calendar.YEAR),
                startDate.get(Calendar.MONTH)+1-1,
                startDate.get(Calendar.DATE))
        fragmentManager?.let { datePickerDialog.show(it, "Datepickerdialog") }
        datePickerDialog.version = DatePickerDialog.Version.VERSION_1
        datePickerDialog.accentColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
    }

    /**
     * Checks run in order, name from Prefs, the birthday field, gender, location (skipped when
     * Play services were flagged unavailable), then the avatar, and the first failure shows its
     * toast and returns false. The birthday counts as missing when the field is empty or shows the
     * no_content text.
     */
    fun validate(): Boolean {
        // check name
        val isValidName = UsernameValidator().validate(getName())

        if (!isValidName) {
            App.toast(getString(R.string.valide_name))
            return false
        }
        // check birthday
        val birthdayText = requireView().findViewById<TextView>(R.id.birthdayEditText).text
        if (birthdayText.isEmpty() || birthdayText.toString() == getString(R.string.no_content)) {
            App.toast(getString(R.string.valide_birthday))
            return false
        }

        if (getSex() == null) {
            App.toast(getString(R.string.enter_gender))
            return false
        }
        // check city
        if (getLocation().isEmpty() && !isGooglePlayServicesNotAvailable) {
            App.toast(getString(R.string.enter_city))
            return false
        }


        // check photo
        if (!avatarUploaded) {
            App.toast(getString(R.string.load_photo))
            return false

        }
        return true
    }

    /**
     * Reads the cached profile JSON; Gson returns null when nothing is stored, and then only the
     * birthday placeholder is set.
     */
    private fun getMyInfo() {
        val profile = Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java)
        var primaryPhoto: Photo? = null

        profile?.let {
            if (!profile.firstName.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.nameEditText)?.setText(profile.firstName)

            }
        }
        if (profile?.birthDate != null) {
            profile?.birthDate!!.let {
                // The profile birth date is in seconds and is multiplied by 1000 to get
                // milliseconds for Date.
                requireView().findViewById<TextView>(R.id.birthdayEditText).text = DateFormat.format("yyyy-MM-dd", Date(it*1000)).toString()
            }
        }
        else {
            requireView().findViewById<TextView>(R.id.birthdayEditText).text = getString(R.string.no_content)
        }

        primaryPhoto = profile?.primaryPhoto

        if (primaryPhoto != null) {
            val api = apiChanger.currentApi
            // The image URL is the current API base, then the photo url, then "400?Token=" and the
            // access token.
            Glide.with(requireActivity()).load("${api}${(primaryPhoto as Photo).url}400?Token=${loginService.value.accessToken}")
                    .into(requireView().findViewById(R.id.avatar) as ImageView)
            // Marking the avatar as uploaded and giving avatarFile a non-null value sends
            // loadState down the upload branch, where the flag makes uploadAvatar return at once,
            // so the server photo stays on screen and validate passes the photo check.
            avatarUploaded = true
            avatarFile = File("")
        }
    }
}
