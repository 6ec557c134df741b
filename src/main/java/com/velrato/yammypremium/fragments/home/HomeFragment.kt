/*
 * Shows the home screen: a three-column staggered grid of profile groups, fetched page by page
 * from one of three search endpoints, plus the dialogs and screens its adapter callbacks open. The
 * companion object holds the search type, gender, user-type, matches and preferences parameters,
 * the page counter and the in-flight flag; `newInstance` writes these before the fragment starts,
 * and every instance and background thread reads them. `onViewCreated` builds the adapter or
 * reuses the one kept in `MainActivityVM`. `onStart` then decides whether to reload and calls
 * `loadInfo`, which fetches the first page, and the adapter asks for later pages through
 * `onReachingEnd`. The user's own public and private profiles are cached as JSON in `Prefs` with a
 * five-minute refresh window; the free-credits questions and the chat opener read that cache.
 */
package com.velrato.yammypremium.fragments.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.adjust.sdk.Adjust
import com.amplitude.api.Amplitude
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.adapters.FacesGroupAdapter
import com.velrato.yammypremium.adapters.my_private_profile.GenericSingleChoiceDictionaryAdapter
import com.velrato.yammypremium.dialog.CreditsForPreferencesDialog
import com.velrato.yammypremium.dialog.YaStarDialog
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.camera.CameraNewFragmen
import com.velrato.yammypremium.fragments.camera.CameraRegistrationFragment
import com.velrato.yammypremium.fragments.camera.setSuccess
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.main.edit_profile.EditAssociationsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.dictionary.FirstSexWhen
import com.velrato.yammypremium.models.dictionary.FirstSexWhere
import com.velrato.yammypremium.models.dictionary.FirstSexWith
import com.velrato.yammypremium.models.dictionary.HaveFilmedHomeSex
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import com.velrato.yammypremium.models.dictionary.ReadyToFirstSex
import com.velrato.yammypremium.models.dictionary.ReadyToNewSexHorizon
import com.velrato.yammypremium.models.dictionary.SexFrequency
import com.velrato.yammypremium.models.dictionary.SexPassion
import com.velrato.yammypremium.models.dictionary.Titleable
import com.velrato.yammypremium.models.dictionary.VirtualSex
import com.velrato.yammypremium.util.CustomRecyclerView
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.utils.GPSTracker
import com.velrato.yammypremium.utils.ScreenUtils
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import com.velrato.yammypremium.viewModels.MainActivityVM

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.HashMap
import java.util.Timer

import kotlin.concurrent.thread
import kotlin.io.copyTo
import kotlin.jvm.internal.Ref

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * The adapter reports taps, purchase prompts and reaching the end of the list back to this
 * fragment through the two interfaces it implements, which the overrides below answer.
 */
class HomeFragment : BaseFragment(), FacesGroupAdapter.ClickMotivateDialog, FacesGroupAdapter.ReachEndOfListListener {
    /**
     * Each subscription is kept so that `onStop` or `onDestroy` can dispose it. `infoDisposable`
     * is shared by the profile loads and the question lists, so each new assignment replaces the
     * earlier handle, and only the last one is disposed.
     */
    internal var disposableLocation: Disposable? = null
    private var disposableMyProfile: Disposable? = null
    private var disposableSearch: Disposable? = null
    private var disposableNotifications: Disposable? = null
    internal var infoDisposable: Disposable? = null
    /**
     * Scroll state of the grid's layout manager, saved under "ListState" in `onSaveInstanceState`
     * and restored in `onResume`.
     */
    private var listState: Parcelable? = null
    /**
     * Assigned only in `showFreeCreditsDialog2`, just before the list subscriptions there fill it.
     */
    private lateinit var questionAdapter: GenericSingleChoiceDictionaryAdapter<Titleable>
    /**
     * Assigned in `onViewCreated`, either reused from the view model or built there. `loadInfo`
     * and `onAppeared` read it, so the view must exist before they run.
     */
    private lateinit var defaultSearchAdapter: FacesGroupAdapter
    /**
     * Request code matched in `onActivityResult` to recognise the result of the image picker
     * started by `MakePhoto`.
     */
    internal val GALLERY_REQUEST_CODE = 100
    internal var mDialogFreeCredits: Dialog? = null
    /**
     * Replaced with an empty map on every `onStart` and handed to `CreditsForPreferencesDialog`.
     */
    internal var changes: HashMap<String, Any?>? = null
    lateinit var viewModel: MainActivityVM
    private var gestureId = 0
    private var mContext: Context? = null
    /**
     * Chat partner id, written by the adapter's chat callback right before `getVerifiedStatus`
     * reads it.
     */
    private var userId: Long? = null
    private var positionForDeleteAfterMakePhoto = 0
    var myTimer: Timer? = null
    private var yamaxDialog: Dialog? = null
    private var mDialog: Dialog? = null
    private var mDialog2: Dialog? = null
    private var mDialog3: Dialog? = null
    private var mDialog4: Dialog? = null
    private var isTrialAllow = false
    /**
     * True while the tutorial dialog in `mDialog` is on screen; `showStudiedDialog` dismisses that
     * dialog when this is set.
     */
    private var showingTutorial = false
    private var file: File? = null
    private var croppedFile: File? = null
    internal var positionForDeleteAfterChoosePhoto = 0
    private var isLoadFinish = false
    private var local_searchType: String? = null
    private var list: List<PrivatePreference>? = null

    /**
     * The view model is scoped to `MainActivity`, so the adapter stored in it outlives this
     * fragment's view. `retainInstance` keeps the fragment object itself across configuration
     * changes. `isYamaxWas` records the flag at creation, so `onAppeared` can react once when it
     * turns on later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity as MainActivity).get(MainActivityVM::class.java)
        retainInstance = true
        isYamaxWas = App.isYaMaxEnabled()
    }

    /**
     * The dialog cannot be cancelled, so the user must tap one of its two buttons, and both end in
     * `loadInfo`. The switch-on button also starts the permission request. Permissions are
     * answered asynchronously, so the first search may run before a new location has been stored.
     */
    private fun openDescribeGeoDialog() {
        val dialog = Dialog(mContext!!, R.style.CustomDialog2)
        dialog.setContentView(R.layout.describe_geo)
        dialog.setCancelable(false)
        val switchOn = dialog.findViewById<TextView>(R.id.switchOn)
        val notYet = dialog.findViewById<TextView>(R.id.notYet)
        switchOn.setOnClickListener {
            getCurrentLocation()
            loadInfo()
            dialog.dismiss()
        }
        notYet.setOnClickListener {
            dialog.dismiss()
            loadInfo()
        }
        dialog.show()
    }

    /**
     * Stores the current coordinates under `search_lat` and `search_lng` when the tracker can give
     * them, then sets up the screen. It decides whether the grid must reload and either asks about
     * location or loads directly.
     */
    override fun onStart() {
        super.onStart()
        val gpsTracker = GPSTracker(mainActivity as Context)
        if (gpsTracker.canGetLocation()) {
            val latitude: Double = gpsTracker.getLatitude()
            val longitude: Double = gpsTracker.getLongitude()
            Prefs.putDouble("search_lat", latitude)
            Prefs.putDouble("search_lng", longitude)
        }
        showTabs(true)
        hideKeyboard()
        searchActiveFragment()
        val userName = requireView().findViewById<TextView>(R.id.userPublicName)
        changeFontInTextViewBold(userName)
        changes = HashMap()
        // A reload is needed when no search type was ever set, or when `newInstance` changed it
        // since the last load. For example, with "general" shown and a new instance made with
        // "preferences", the two differ, so `reload` becomes true.
        reload =
            global_searchType == null || local_searchType != global_searchType

        // The stored value defaults to 0, so the location dialog appears on every start until
        // something stores a non-zero `allow_geo`.
        if (SharedPreferencesHelper.get(context, "allow_geo", 0) == 0) {
            openDescribeGeoDialog()
        } else {
            loadInfo()
        }
    }

    /**
     * Runs only for a logged-in user. It seeds the gender filter from the cached profile and
     * registers the push token. It fetches the first page only when the adapter is empty or a
     * reload was flagged, so coming back to this screen keeps the list it already has.
     */
    private fun loadInfo() {
        if (loginService.value.isLoggedIn) {
            val globalGson = Gson()
            // When nothing is cached, the stored string is null, Gson then returns null, and the
            // safe calls below skip the gender seeding.
            val json = Prefs.getString("my_profile_public", null)
            val myPublicProfile = globalGson.fromJson(
                json,
                PublicProfile::class.java
            )

            // Only an empty filter is replaced: `newInstance` turns a missing filter into "", so a
            // filter the caller chose is kept.
            if (myPublicProfile?.interestedGenderIds != null  && global_genderIds == "")
                global_genderIds = myPublicProfile?.interestedGenderIds!!

            // The same token goes both to Adjust and to the server's notification subscription.
            val mInstanceId = FirebaseInstanceId.getInstance()
            val token = mInstanceId.getToken()
            Adjust.setPushToken(token, context)
            Log.d(javaClass.name, "FCM: $token")
            // The notification subscription counts as failed when the status flag is false or when
            // the code is 500 or 400, and any of these switches the app to maintenance; a network
            // error is only logged.
            disposableNotifications = yammyService.value.subscribeNotificationsObservable(token)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    if (!response.isStatus || response.code != null && response.code == 500 ||
                        response.code != null && response.code == 400
                    ) {
                        setOnMaintenance()
                    }
                }, { e2 -> Log.d(javaClass.name, "Can't subscribeNotificationsObservable" + e2.message) })
            // `loading` is cleared so that a stale in-flight flag cannot block this first fetch.
            // `local_searchType` records which type the grid now shows, for the next `onStart`
            // comparison.
            if (defaultSearchAdapter.isEmpty() || reload) {
                local_searchType = global_searchType
                loading = false
                reload = false
                showProgress0(true)
                // Only the preferences search passes true to `initQueue`. A search type outside
                // these three leaves the progress view showing and fetches nothing.
                when (global_searchType) {
                    "default" -> {
                        defaultSearchAdapter.initQueue(false)
                        getDefaultBubbles()
                    }
                    "general" -> {
                        defaultSearchAdapter.initQueue(false)

                        getGeneralBubbles()
                    }
                    "preferences" -> {
                        defaultSearchAdapter.initQueue(true)

                        getPreferencesBubbles()
                    }
                }
            }
            // The advertising id lookup blocks and is not allowed on the main thread, so it runs
            // on a new plain thread.
            thread{
                updateIAD()
            }
        }
    }

    /**
     * Location, storage and camera permissions are asked for together. The listener is given this
     * fragment and handles the result.
     */
    private fun getCurrentLocation() {

        Dexter.withContext(mainActivity as Context)
            .withPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).withListener(com.velrato.yammypremium.fragments.home.CurrentLocationListener(this)).check()
    }

    /**
     * On any result, granted or not, it tries to read a location. When the tracker has none, it
     * shows the tracker's settings prompt instead of storing coordinates.
     */
    private inner class CurrentLocationListener : MultiplePermissionsListener {
        override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
            val gpsTracker = GPSTracker(mainActivity!!)
            if (gpsTracker.canGetLocation()) {
                val latitude: Double = gpsTracker.getLatitude()
                val longitude: Double = gpsTracker.getLongitude()
                Prefs.putDouble("search_lat", latitude)
                Prefs.putDouble("search_lng", longitude)

            } else {
                gpsTracker.showSettingsAlert()
            }
        }

        /**
         * The request goes on without showing any rationale to the user.
         */
        override fun onPermissionRationaleShouldBeShown(
            list: List<PermissionRequest>,
            permissionToken: PermissionToken
        ) {
            permissionToken.continuePermissionRequest()
        }
    }

    /**
     * It logs the screen view to Firebase and closes `mDialog3` if one exists. It then puts the
     * grid back at the scroll position kept in `listState`.
     */
    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(App.applicationContext!!).logEvent("HOME", null)
        searchActiveFragment()
        if(mDialog3 != null)
            mDialog3!!.dismiss()
        val recyclerView =
            requireView().findViewById<CustomRecyclerView>(R.id.recyclerView)
        if (recyclerView != null && recyclerView.layoutManager != null) recyclerView.layoutManager!!.onRestoreInstanceState(
            listState
        )
    }

    /**
     * The layout is only inflated here; `onViewCreated` attaches the adapter and reads "ListState"
     * from the bundle again, overwriting the value set here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_home, container, false)

        Amplitude.getInstance().logEvent("People screen view")

        listState =
            savedInstanceState?.getParcelable("ListState")
        return v
    }
    /***
     *
     * Загрузка публичной части моего профил
     *
     */
    fun loadMyPublicInfo() {
        // The refresh writes the converted profile JSON and the timestamp only when the response
        // handler runs. A failed call leaves the old timestamp in place, so the next call tries
        // again.
        val nowTime = SystemClock.elapsedRealtime()
        val timeOfUpdate = Prefs.getLong(
            "time_of_update_public",
            0
        )
        // The 300000 ms window is 5 minutes. For example, a stored time of 1000000 blocks
        // refreshing until elapsedRealtime passes 1300000. Both values count from boot, because
        // they come from elapsedRealtime. A clock below the stored time, as after a reboot, also
        // refreshes.
        if (nowTime - timeOfUpdate > 300000 || nowTime < timeOfUpdate) {
            // Maintenance is flagged but the cache is still written from the same response. A null
            // `data` throws in the handler, and RxJava's lambda observer passes that to the error
            // handler, which only logs it.
            infoDisposable = yammyService.value.getPublicProfileInfoObservable(0, 0)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    if (!t.isStatus || t.code != null && t.code == 500 ||
                        t.code != null && t.code == 400
                    ) {
                        setOnMaintenance()
                    }
                    val globalGson = Gson()
                    Prefs.putString(
                        "my_profile_public",
                        globalGson.toJson(
                            convertStringToProfile(
                                t.data!!
                            )
                        )
                    )
                    Prefs.putLong(
                        "time_of_update_public",
                        SystemClock.elapsedRealtime()
                    )
                }) { e -> Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + e.message) }
        }
    }

    /***
     *
     * Загрузка приватной части
     *
     */
    private fun loadMyPrivateInfo() {
        // The raw `data` object is cached without conversion. This subscription also takes over
        // `infoDisposable` from the public profile load started just before it in `onViewCreated`.
        val nowTime = SystemClock.elapsedRealtime()
        val timeOfUpdate = Prefs.getLong(
            "time_of_update_private",
            0
        )
        // This uses the same 5-minute window and reboot check as the public profile, with its own
        // timestamp key.
        if (nowTime - timeOfUpdate > 300000 || nowTime < timeOfUpdate) {
            infoDisposable = yammyService.value.getPrivateProfileInfoObservable(0)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    if (!t.isStatus || t.code != null && t.code == 500 ||
                        t.code != null && t.code == 400
                    ) {
                        setOnMaintenance()
                    }

                    val globalGson =  Gson()
                    Prefs.putString(
                        "my_profile_private",
                        globalGson.toJson(t.data)
                    )

                    Prefs.putLong(
                        "time_of_update_private",
                        SystemClock.elapsedRealtime()
                    )
                }) { e -> Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + e.message) }
        }
    }

    /**
     * Wires the toolbar's right area to open the search screen and starts both cached-profile
     * refreshes. It then attaches the three-column grid and the adapter, restoring the scroll
     * position from a saved bundle when there is one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContext = context
        requireView().findViewById<LinearLayout>(R.id.toolbarPublicRight)
            .setOnClickListener{
                addFragment(NewSearchFragment(), true)
            }

        loadMyPublicInfo()
        loadMyPrivateInfo()

        // Three columns scrolling vertically; the tutorial's photo sizes below assume this column
        // count.
        val glm = StaggeredGridLayoutManager(
            3,
            StaggeredGridLayoutManager.VERTICAL
        )
        requireView().findViewById<CustomRecyclerView>(R.id.recyclerView).layoutManager = glm

        // Reusing the stored adapter keeps the pages already loaded when the view is rebuilt, and
        // `loadInfo` then skips the fetch unless a reload is flagged.
        if (viewModel.homeAdapter != null) {
            viewModel.homeAdapter?.let { defaultSearchAdapter = it }
        } else {
            defaultSearchAdapter = FacesGroupAdapter(
                this,
                {
                        // Opening a profile while `primaryPhotoRequired` is true shows the
                        // purchase screen instead. Otherwise the profile is added on top with the
                        // back stack, so the grid stays underneath and its state survives.
                        userId: Long, gifted: Boolean ->
                    if (App.primaryPhotoRequired()) {
                        replaceFragment(GetYamaxFragment(), true)
                    } else {
                        mainActivity!!.fragment = NewUserProfileFragment.newInstance(
                            userId,
                            "faces",
                            false,
                            true,
                            gifted
                        )
                        mainActivity!!.supportFragmentManager.beginTransaction().add(
                            R.id.placeholder,
                            mainActivity!!.fragment!!,
                            "profile_tag"
                        ).addToBackStack(null).commit()
                    }
                },
                {
                    // The billing screen is added on top with "faces" as its source, so going back
                    // returns to the grid.
                    mainActivity!!.fragment = NewBillingServicesFragment.newInstance("faces")
                    mainActivity!!.supportFragmentManager.beginTransaction().add(
                        R.id.placeholder,
                        mainActivity!!.fragment!!,
                        "billing"
                    ).addToBackStack(null).commit()
                },
                { toUserId: Long ->
                    userId =
                        toUserId
                    getVerifiedStatus()
                },
                { userId: Long, gifted: Boolean ->
                    if (App.primaryPhotoRequired()) {
                        replaceFragment(
                            GetYamaxFragment(
                                GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE
                            ), true
                        )
                    } else {
                        // The local copy is null-checked once; the `add` call below still reads
                        // the fragment's property again through `this.mainActivity`.
                        val mainActivity = mainActivity
                        if (mainActivity != null) {
                            mainActivity.fragment = NewUserProfileFragment.newInstance(
                                userId,
                                "faces",
                                false,
                                true,
                                gifted
                            )
                            val ft: FragmentTransaction =
                                mainActivity.supportFragmentManager.beginTransaction()
                            ft.add(
                                R.id.placeholder,
                                this.mainActivity!!.fragment!!,
                                "profile_private_tag"
                            )
                            ft.addToBackStack(null)
                            ft.commit()
                            sendProfileTapEvent("main")
                        }
                    }
                },
                this,
                GalleryPermissionHandler(this),
                { position: Int ->
                    positionForDeleteAfterMakePhoto = position
                    makePhoto()
                },
                NoOpIntHandler,
                App.applicationContext!!, null,
                SendRequestWithoutGiftHandler(this),
                apiChanger
            )
        }
        val recyclerV =
            requireView().findViewById<CustomRecyclerView>(R.id.recyclerView)
        // Appended pages land without item animations, and the grid does not take part in nested
        // scrolling.
        recyclerV.isNestedScrollingEnabled = false
        val recyclerV2 =
            requireView().findViewById<CustomRecyclerView>(R.id.recyclerView)
        recyclerV2.itemAnimator = null
        requireView().findViewById<CustomRecyclerView>(R.id.recyclerView).adapter =
            defaultSearchAdapter
        // The adapter is stored back in the view model, so the next view of this fragment reuses
        // it.
        viewModel.homeAdapter = defaultSearchAdapter
        requireView().findViewById<CustomRecyclerView>(R.id.recyclerView).layoutManager = glm
        // 0 is `RecyclerView.SCROLL_STATE_IDLE`, so the layout manager starts in the idle state.
        glm.onScrollStateChanged(0)
        // The name means no bundle exists. A fresh start then clears `listState`, while a
        // recreated view takes the position saved in `onSaveInstanceState`.
        val bundleRecyclerViewState = savedInstanceState == null
        listState =
            if (!bundleRecyclerViewState) savedInstanceState!!.getParcelable<Parcelable>("ListState") else null
        val recyclerView =
            requireView().findViewById<CustomRecyclerView>(R.id.recyclerView)
        if (recyclerView != null && recyclerView.layoutManager != null) recyclerView.layoutManager!!.onRestoreInstanceState(
            listState
        )
    }

    /**
     * The profile type is set as an Amplitude user property and is not attached to the logged
     * event. A JSON error only prints, and the properties are still sent.
     */
    private fun sendProfileTapEvent(profile_type: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("profile_type", profile_type)
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)

        AmplUtil.log("People open profile tap")
    }

    /**
     * Shows a full-screen dialog with a transparent background and light dimming. The first button
     * only closes it; the second closes it and opens the billing screen with `action` as its
     * source.
     */
    internal  fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String) {
        val fontNormal = App.getFontNormal()
        val dialogEditChat = Dialog(context!!)
        dialogEditChat.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditChat.setCancelable(true)
        dialogEditChat.setContentView(R.layout.dialog_with_action)
        if (dialogEditChat.window != null) {
            dialogEditChat.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        if (dialogEditChat.window != null) {
            dialogEditChat.window!!.setDimAmount(0.2f)
        }
        if (dialogEditChat.window != null) {
            dialogEditChat.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        val title = dialogEditChat.findViewById<TextView>(R.id.title)
        title.typeface = fontNormal
        title.text = dialogTitle
        val buttonText = dialogEditChat.findViewById<TextView>(R.id.firstButtonText)
        buttonText.typeface = fontNormal
        buttonText.text = firstBtn
        val secButtonText = dialogEditChat.findViewById<TextView>(R.id.secondButtonText)
        secButtonText.typeface = fontNormal
        secButtonText.text = secondBtn

        buttonText.setOnClickListener(DismissDialogClickListener(dialogEditChat))

        secButtonText.setOnClickListener { view ->
            dialogEditChat.dismiss()
            replaceFragment(
                NewBillingServicesFragment.newInstance(action),
                true
            )
        }
        dialogEditChat.show()
    }

    /**
     * This is called each time the adapter nears the end. The quick check on the main thread skips
     * the common case where a page is already loading. Clearing `toasting` lets `onReachEnd` set
     * it again later.
     */
    override fun onReachingEnd() {
        if (loading) return
        toasting = false
        // Every bind near the end starts a thread: one at a time checks and starts the next page,
        // so that two passing the check together don't skip a page.
        thread{ synchronized(HomeFragment) {
            // The fetch methods set `loading` to true synchronously inside the lock, so a second
            // thread waiting here sees it and does nothing. For example, with `currentStep` at 2,
            // one thread raises it to 3 and requests page 3.
            if (!loading) {
                currentStep++
                when (global_searchType) {
                    "default" -> getDefaultBubbles()
                    "general" -> getGeneralBubbles()
                    "preferences" -> getPreferencesBubbles()
                }
            }
        } }
    }

    /**
     * Sets the shared `toasting` flag once per end of list; `onReachingEnd` clears it again.
     */
    override fun onReachEnd() {
        if (toasting)
            return
        toasting = true

    }

    /**
     * Returns -1 until a general search response has stored the size of its first group.
     */
    override fun countElemtOnInit(): Int {
        return initProfileListSize
    }

    /**
     * The layout manager's state is saved under the key that `onCreateView` and `onViewCreated`
     * read. With no view, null is stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val recyclerView =
            view?.findViewById<CustomRecyclerView>(R.id.recyclerView)
        val listState =
            recyclerView?.layoutManager?.onSaveInstanceState()
        outState.putParcelable("ListState", listState)
    }

    /**
     * A one-time, three-step tutorial. The flag is saved before the dialog shows, so it appears at
     * most once for as long as the preference is kept. Other open dialogs are closed first so they
     * don't stack over it.
     */
    private fun showStudiedDialog() {
        if (Prefs.getBoolean("first_home_screen", false))
            return
        Prefs.putBoolean("first_home_screen", true)
        if (mDialog2 != null) {
            mDialog2!!.dismiss()
        }
        if(mDialog3 != null) {
            mDialog3!!.dismiss()
        }
        if (mDialog4 != null) {
            mDialog4!!.dismiss()
        }
        if (showingTutorial) {
            showingTutorial = false
            mDialog!!.dismiss()
        }
        mDialog  = Dialog(context!!, R.style.CustomDialog)
        mDialog!!.setCancelable(true)
        mDialog!!.setContentView(R.layout.studiet_layout_home)
        val root = mDialog!!.findViewById<FrameLayout>(R.id.root)
        val first_step = mDialog!!.findViewById<FrameLayout>(R.id.first_step_home)
        val second_step = mDialog!!.findViewById<FrameLayout>(R.id.second_step_home)
        val third_step = mDialog!!.findViewById<FrameLayout>(R.id.third_step_home)

        val fila = mDialog!!.findViewById<ImageView>(R.id.imgHomePhoto)
        val fil_m = mDialog!!.findViewById<ImageView>(R.id.imgPrivatePhoto)
        // Sized like one grid column less a margin; for example, a 1080-pixel-wide screen gives
        // 1080 / 3 − 37 = 323 pixels for both sample photos.
        val pixels = ScreenUtils.getSreenWidth(activity!!) / 3 - 37
        fila.layoutParams.width = pixels
        fila.layoutParams.height = pixels
        fil_m.layoutParams.width = pixels
        fil_m.layoutParams.height = pixels

        // The second step starts below the sample photo plus 105 dp plus two 16 sp lines. At
        // density 3 and font scale 1 with the 323 above, that is 323 + 315 + 96 = 734 pixels.
        val dpToPx = pixels + ScreenUtils.dpToPx(105f, activity as Context) + 2 * ScreenUtils.spToPx(16f, activity as Context)
        var lp = second_step.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(lp.leftMargin, dpToPx, lp.rightMargin, lp.bottomMargin)
        second_step.layoutParams = lp


        FontHelper.overrideTypeface(mDialog!!.findViewById<View>(R.id.root))
        // Each tap on the dialog moves to the next visible step. A tap on the third step closes it
        // and clears `showingTutorial`.
        root.setOnClickListener {
            if (first_step.visibility == View.VISIBLE) {
                first_step.visibility = View.GONE
                second_step.visibility = View.VISIBLE
                showingTutorial = true
            } else if (second_step.visibility == View.VISIBLE) {
                first_step.visibility = View.GONE
                second_step.visibility = View.GONE
                third_step.visibility = View.VISIBLE
                showingTutorial = true
            }
            else if (third_step.visibility == View.VISIBLE) {
                mDialog!!.dismiss()
                showingTutorial = false
            }

        }

        showingTutorial = true
        mDialog!!.show()
    }

    /**
     * `requireView` throws when the fragment has no view, so this must run while the view exists;
     * the null check only covers a layout without the progress view.
     */
    fun showProgress0(show: Boolean) {
        if (requireView().findViewById<View?>(R.id.progressLayout) != null) {
            requireView().findViewById<View>(R.id.progressLayout).visibility =
                if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fetches page `currentStep` of the default search, at most one at a time through the shared
     * `loading` flag. An empty answer sets `currentStep` to 0, so the next end-of-list starts
     * again from the first page. For example, if page 4 returns no groups, the next scroll asks
     * for page 1.
     */
    private fun getDefaultBubbles() {
        if (loading)
            return
        loading = true
        disposableSearch = yammyService.value.getDefaultSearchObservable(currentStep)
            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!response.isStatus) {
                    setOnMaintenance()
                }

                // If `data` or the first group's `profiles` is null, this throws. RxJava's lambda
                // observer then runs the error handler below, which resets `loading` and hides
                // progress.
                if (response.data!!.isNotEmpty() && response.data!![0].profiles!!.isNotEmpty()) {
                    defaultSearchAdapter.appendQueue(response.data!!)
                } else {
                    currentStep = 0
                }

                showProgress0(false)
                loading = false
                if (waiter != null)
                    waiter!!.cancel()

                // After any successful page, a user who has not seen the tutorial gets it. Once it
                // has been seen, every successful default page replaces this screen with
                // `GetYamaxFragment`.
                if (!Prefs.getBoolean("first_home_screen", false)) {
                    showStudiedDialog()
                } else replaceFragment(GetYamaxFragment(), true)
            },{ e ->
                Log.d(javaClass.name, "Can't getDefaultSearchObservable" + e.message)
                showProgress0(false)
                loading = false
                if (waiter != null)
                    waiter!!.cancel()
            })
    }

    /**
     * Fetches page `currentStep` of the general search using the shared gender and user-type
     * filters. Unlike the other two searches, it checks nulls before the emptiness test. It also
     * records the first group's size and opens the purchase screen only when
     * `isYaMaxRequiredAntiBomg` is true.
     */
    private fun getGeneralBubbles() {
        if (loading)
            return
        loading = true
        try {
            disposableSearch = yammyService.value.getGeneralSearchObservable(
                global_genderIds,
                global_typeOfUser,
                currentStep
            )
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (!response.isStatus) {
                        setOnMaintenance()
                    }
                    // This reads the first group's size before the emptiness check below. A null
                    // or empty data list leaves the previous value in place.
                    response.data?.firstOrNull()?.profiles?.let { initProfileListSize = it.size }

                    if (response.data != null && response.data!!.isNotEmpty() && response.data!![0].profiles!!.isNotEmpty()) {
                        defaultSearchAdapter.appendQueue(response.data!!)
                    } else {
                        currentStep = 0
                    }

                    if (waiter != null)
                        waiter!!.cancel()

                    if (!Prefs.getBoolean("first_home_screen", false)) {
                        showStudiedDialog()
                    } else {
                        if (App.isYaMaxRequiredAntiBomg())
                            replaceFragment(GetYamaxFragment(), true)

                    }

                    showProgress0(false)
                    loading = false
                },
                    { e ->
                        Log.d(javaClass.name, "Can't getGeneralSearchObservable" + e.message)
                        showProgress0(false)
                        loading = false
                        if (waiter != null)
                            waiter!!.cancel()
                    })
        } catch (e: Exception) {
            // Only a synchronous throw while the call is built lands here. Undoing the step
            // increment made by `onReachingEnd` means the same page is asked for again; for
            // example, a failed step 3 goes back to 2, and the next scroll retries 3.
            loading = false
            currentStep -= 1
        }
    }

    /**
     * Same flow as the default search, but sends the gender filter, the matches flag, the page and
     * the preferences string, and appends results to the same adapter.
     */
    private fun getPreferencesBubbles() {
        if (loading)
            return
        loading = true
        disposableSearch = yammyService.value.getPreferencesSearchObservable(
            global_genderIds,
            global_matchesType,
            currentStep,
            global_preferences
        )
            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!response.isStatus) {
                    setOnMaintenance()
                }
                if (response.data!!.isNotEmpty() && response.data!![0].profiles!!.isNotEmpty()) {
                    defaultSearchAdapter.appendQueue(response.data!!)
                } else {
                    currentStep = 0
                }

                showProgress0(false)
                loading = false
                if (waiter != null)
                    waiter!!.cancel()

                if (!Prefs.getBoolean("first_home_screen", false)) {
                    showStudiedDialog()
                } else replaceFragment(GetYamaxFragment(), true)
            },{ e ->
                Log.d(javaClass.name, "Can't getPreferencesSearchObservable" + e.message)
                showProgress0(false)
                loading = false
                if (waiter != null)
                    waiter!!.cancel()
            })
    }

    /**
     * Starts a picker for JPEG content, and `onActivityResult` receives the choice. Without an app
     * that can answer, the failure is only logged.
     */
    override fun MakePhoto() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/jpeg"
        try {
            startActivityForResult(intent, GALLERY_REQUEST_CODE)
        } catch (ex: ActivityNotFoundException) {
            Log.d(javaClass.name, "Can't startActivityForResult" + ex.message)
        }
    }

    override fun ChoosePhoto() { }


    override fun BuyYaMax() {
        val rrr = GetYamaxFragment()
        replaceFragment(rrr, true)
    }

    /**
     * Opens the purchase screen at the page the adapter asks for.
     */
    override fun BuyYaMax_WD(cerruntPage: GetYamaxPageEnum) {
        val rrr = GetYamaxFragment(cerruntPage)
        replaceFragment(rrr,true)
    }

    override fun BuyYaStar() {
        val yaStarDialog = YaStarDialog()
        yaStarDialog.show(mainActivity!!.supportFragmentManager, "YaStarDialog")
    }

    /**
     * The translation and invisibility purchases both open the same billing screen with no source
     * argument.
     */
    override fun BuyTranslate() {
        val rrr = NewBillingServicesFragment()
        replaceFragment(rrr, true)
    }

    override fun BuyInvisibility() {
        val rrr = NewBillingServicesFragment()
        replaceFragment(rrr, true)
    }

    override fun EditAssociate() {
        replaceFragment(EditAssociationsFragment(), true)
    }

    override fun OpenPublicProfile() {
        replaceFragment(NewMyProfileFragment(), false)
    }

    /**
     * Shows the moderator dialog through the activity's fragment manager, tagged "HomeFragment".
     */
    override fun ModeratorDialog() {
        val dialog = com.velrato.yammypremium.dialog.ModeratorDialog()
        dialog.show(mainActivity!!.supportFragmentManager, "HomeFragment")


    }

    override fun Verify() {

    }

    override fun FreeYaStar() {
        val yaStarDialog = YaStarDialog()
        yaStarDialog.show(mainActivity!!.supportFragmentManager, "YaStarDialog")
    }

    /**
     * Reads the cached private profile and asks the first unanswered question in a fixed order. An
     * empty preferences list opens the full preferences dialog instead, and a profile with every
     * answer set only shows a toast. For example, with the first-sex-with and first-sex-when ids
     * set and the where id null, the where question is asked.
     */
    override fun FreeCredits() {
        val profile = Gson().fromJson(
            Prefs.getString("my_profile_private", null),
            PrivateProfile::class.java
        )

        val mainActivity = mainActivity

        if (profile.privatePreferences!!.isEmpty()) {
            showFreeCreditsDialog()
        } else if (null == profile.firstSexWithId) {
            val string: String? = mainActivity!!.getString(R.string.first_sex_with)
            showFreeCreditsDialog2(string)
        } else if (null == profile.firstSexWhenId) {
            val string2: String? = mainActivity!!.getString(R.string.first_sex_when)
            showFreeCreditsDialog2(string2)
        } else if (null == profile.firstSexWhereId) {
            val string3: String? = mainActivity!!.getString(R.string.first_sex_where)
            showFreeCreditsDialog2(string3)
        } else if (null == profile.readyToNewSexHorizonsId) {
            val string4: String? = mainActivity!!.getString(R.string.are_you_ready)
            showFreeCreditsDialog2(string4)
        } else if (null == profile.haveFilmedHomeSexId) {
            val string5: String? = mainActivity!!.getString(R.string.home_video)
            showFreeCreditsDialog2(string5)
        } else if (null == profile.readyToFirstSexId) {
            val string6: String? = mainActivity!!.getString(R.string.when_you_ready_for_sex)
            showFreeCreditsDialog2(string6)
        } else if (null == profile.sexPassionsId) {
            showFreeCreditsDialog2(mainActivity!!.getString(R.string.what_you_like_in_sex))
        } else if (null == profile.sexFrequencyId) {
            showFreeCreditsDialog2(mainActivity!!.getString(R.string.how_often))
        } else if (null == profile.virtualSexId) {
            showFreeCreditsDialog2(mainActivity!!.getString(R.string.virtual_sex))
        } else {
            Toast.makeText(
                mainActivity,
                mainActivity!!.getString(R.string.credit_free_off),
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun MotivationSocial() {
        TODO("not implemented")
    }

    /**
     * The picked image is copied into app storage under "img" plus the current milliseconds, so
     * each pick gets a new file, and it is then uploaded. Copy errors are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK
            && requestCode == GALLERY_REQUEST_CODE) {
            try {
                file = File(context!!.filesDir, "img" + Date().time)
                val stream = activity!!.contentResolver.openInputStream(data!!.data!!)
                file!!.createNewFile()
                // If the resolver returns no stream, the newly created empty file is still
                // uploaded.
                stream?.use { input -> FileOutputStream(file!!).use { input.copyTo(it) } }
                uploadImage(file!!)
                file!!.absolutePath
            } catch (e: IOException) {
                Log.d(javaClass.name, "Can't copy file" + e.message)
            }
        }
    }
    /**
     * Asks for storage and camera permissions, then replaces this screen with the camera screen
     * whatever the report says. The camera screen is added to the back stack, so going back
     * returns here.
     */
    private fun makePhoto() {
        Dexter.withContext(activity).withPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                try {
                    val fragment: CameraRegistrationFragment  =
                        CameraNewFragmen.newInstance("HomeFragment_for_upload_photo")
                    val ft = activity!!.supportFragmentManager.beginTransaction()
                    ft.replace(R.id.placeholder, fragment)
                    ft.addToBackStack(null)
                    ft.commit()
                    // The camera screen only saves the photo: it is uploaded here once the
                    // screen is left with one.
                    fragment.setOnFragmentResumeFromBack {
                        // The cropped file property is late-initialized, so it is only read once
                        // the camera screen reports that it exists.
                        if (fragment.isCroppedFileInitialized()) {
                            croppedFile = fragment.croppedFile
                            uploadImage(fragment.croppedFile)
                        }
                    }
                } catch (e: IOException) {
                    Toast.makeText(context!!.applicationContext, "Could not create file!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onPermissionRationaleShouldBeShown(list: List<PermissionRequest>?, permissionToken: PermissionToken?) {
                permissionToken?.continuePermissionRequest()
            }
        }).check()
    }
    /**
     * Sends the file as the multipart part "Photos" named "image.jpg". Only a successful response
     * whose `data` is true deletes the cropped camera file and opens the user's own profile; every
     * outcome hides progress.
     */
    private fun uploadImage(file: File) {
        val fileBody =
            RequestBody.create(MediaType.parse("image/png"), file)
        val resultFile =
            MultipartBody.Part.createFormData("Photos", "image.jpg", fileBody)
        // When the service gives no call, nothing is sent and the progress state is left as it is.
        val call: Call<ModelSimpleResponse<Boolean>>? = yammyService.value.uploadPhoto(resultFile)
        if (call != null) {
            call.enqueue(ResponseHandler({ success, response, message ->
                if (success && response != null) {
                    if (response.isStatus && response.data == true) {
                        if (croppedFile != null) croppedFile!!.delete()
                        replaceFragment(NewMyProfileFragment.newInstance(false), false)
                        showProgress(false)
                    } else {
                        showProgress(false)
                    }
                } else {
                    showProgress(false)
                }
            }))
        }
    }
    /**
     * Resets the camera screen's success flag and the shared hot-page flag, and disposes four of
     * the subscriptions; `infoDisposable` is disposed only in `onStop`.
     */
    override fun onDestroy() {
        super.onDestroy()
        CameraNewFragmen.setSuccess(false)
        isHotPageFragment = false
        if (disposableMyProfile != null)
            disposableMyProfile!!.dispose()
        if (disposableSearch != null)
            disposableSearch!!.dispose()
        if (disposableLocation != null)
            disposableLocation!!.dispose()
        if (disposableNotifications != null)
            disposableNotifications!!.dispose()

    }

    /**
     * Status 2 opens a chat between `userId` and the cached profile's own id, added over the grid.
     * Status 1 shows a toast, and any other value does nothing.
     */
    private fun getVerifiedStatus() {
        val status = verificationStatus()

        when (status) {
            2 -> {
                val globalGson =  Gson()
                val json = Prefs.getString("my_profile_public", null)
                val myPublicProfile = globalGson.fromJson(
                    json,
                    PublicProfile::class.java
                )
                mainActivity!!.fragment = ChatRoomFragment.newInstance(userId as Long, myPublicProfile.userId as Long, "faces")
                mainActivity!!.supportFragmentManager.beginTransaction().add(R.id.placeholder, mainActivity!!.fragment!!, "chat_one").addToBackStack(null).commit()
            }
            1 -> {
                App.toast(getString(R.string.verification_only_5_minutes))
            }
        }
    }

    /**
     * Closes any previous free-credits dialog and builds the preferences dialog with this screen's
     * `changes` map and the activity's progress view.
     */
    private fun showFreeCreditsDialog() {
        if (mDialogFreeCredits != null) mDialogFreeCredits!!.dismiss()
        mDialogFreeCredits = CreditsForPreferencesDialog(mainActivity!!, changes, mainActivity!!.progressView)
    }

    /**
     * Builds a single-question dialog and chooses which answer list to load by comparing `quest`
     * with the localized question strings. The text must therefore be exactly the one
     * `FreeCredits` passed.
     */
    private fun showFreeCreditsDialog2(quest: String?) {
        val mainActivity = mainActivity
        if (mDialogFreeCredits != null) {
            mDialogFreeCredits!!.dismiss()
        }
        mDialogFreeCredits = Dialog(mainActivity!!, R.style.CustomDialog)
        mDialogFreeCredits?.setCancelable(true)
        mDialogFreeCredits?.setContentView(R.layout.layout_free_credits_for_questions)
        // 0 stands for no answer chosen yet; the adapter's selection handler writes the picked id
        // here.
        val ref = Ref.LongRef()
        ref.element = 0
        val fontNormal = App.getFontNormal()
        val fontBold = App.getFontBold()
        val title = mDialogFreeCredits?.findViewById<TextView>(R.id.title)
        val subtitle = mDialogFreeCredits?.findViewById<TextView>(R.id.subtitile)
        val question = mDialogFreeCredits?.findViewById<TextView>(R.id.question)
        val okBtn = mDialogFreeCredits?.findViewById<TextView>(R.id.okBtn)
        val closeBtn = mDialogFreeCredits?.findViewById<TextView>(R.id.closeBtn)
        val recyclerView = mDialogFreeCredits?.findViewById<RecyclerView>(R.id.rvAnswers)
        title?.typeface = fontBold
        subtitle?.typeface = fontNormal
        question?.typeface = fontNormal
        okBtn?.typeface = fontNormal
        closeBtn?.typeface = fontNormal
        question?.text = quest
        if (question != null) question.paintFlags = question.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // the chosen answer id is kept in ref until the dialog is confirmed
        questionAdapter =
            GenericSingleChoiceDictionaryAdapter<Titleable>(AnswerSelectionHandler(ref))
        recyclerView?.layoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.hasFixedSize()
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = questionAdapter
        // For example, a `quest` equal to the `how_often` string loads the sex-frequency list.
        // Text that matches none of the branches leaves the answer list empty.
        if (quest == mainActivity!!.getString(R.string.first_sex_with)) {
            infoDisposable = yammyService.value.getFirstSexWithListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<FirstSexWith> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name, "Can't firstSexWithListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.first_sex_when)) {
            infoDisposable = yammyService.value.getFirstSexWhenListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<FirstSexWhen> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name, "Can't firstSexWhenListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.first_sex_where)) {
            infoDisposable = yammyService.value.getFirstSexWhereListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<FirstSexWhere> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name, "Can't firstSexWhereListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.are_you_ready)) {
            infoDisposable = yammyService.value.getReadyToNewSexHorizontListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<ReadyToNewSexHorizon> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name,"Can't readyToNewSexHorizontListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.home_video)) {
            infoDisposable = yammyService.value.getHaveFilmedHomeSexListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<HaveFilmedHomeSex> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name,"Can't haveFilmedHomeSexListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.when_you_ready_for_sex)) {
            infoDisposable = yammyService.value.getReadyToFirstSexListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<ReadyToFirstSex> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name,"Can't readyToFirstSexListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.what_you_like_in_sex)) {
            infoDisposable = yammyService.value.getSexPassionListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<SexPassion> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name,"Can't sexPassionListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.how_often)) {
            infoDisposable = yammyService.value.getSexFrequencyListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<SexFrequency> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name,"Can't sexFrequencyListObservable" + e.message)
                    showProgress(false)
                }
        } else if (quest == mainActivity!!.getString(R.string.virtual_sex)) {
            infoDisposable = yammyService.value.getVirtualSexListObservable()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: ModelsResponse<VirtualSex> -> questionAdapter.setList(response.data!!) }
                ) { e: Throwable ->
                    Log.d(javaClass.name,"Can't virtualSexListObservable" + e.message)
                    showProgress(false)
                }
        }
        // The answer is saved to the private profile, which is then read again.
        okBtn?.setOnClickListener(FreeCreditsAnswerClickListener(this, ref, quest.orEmpty(), mainActivity))

        // Closing without an answer declines the question and refreshes the cached private profile.
        closeBtn?.setOnClickListener(FreeCreditsClickListener(this, quest.orEmpty(), mainActivity))

        mDialogFreeCredits?.show()
    }

    /**
     * Refreshes the cached private profile at once, ignoring the five-minute window and the
     * maintenance check. Its new timestamp restarts the window that `loadMyPrivateInfo` checks.
     * The subscription is not stored, so `onStop` cannot dispose it.
     */
    internal fun getPrivateProfile() {
        yammyService.value.getPrivateProfileInfoObservable(0)
            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->


                Prefs.putString(
                    "my_profile_private",
                    Gson().toJson(t.data)
                )
                Prefs.putLong(
                    "time_of_update_private",
                    SystemClock.elapsedRealtime()
                )
                showProgress(false)
            },{ e ->
                Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + e.message)
                showProgress(false)
            })
    }

    /**
     * Clearing `loading` after disposing the search is needed: a page cut off here would never
     * reach its handler, and the flag would otherwise block every later fetch.
     */
    override fun onStop() {
        super.onStop()
        if (disposableSearch != null) {
            disposableSearch!!.dispose()
            loading = false
        }
        if (disposableMyProfile != null)
            disposableMyProfile!!.dispose()
        if (disposableLocation != null)
            disposableLocation!!.dispose()
        if (disposableNotifications != null)
            disposableNotifications!!.dispose()
        if (infoDisposable != null)
            infoDisposable!!.dispose()
    }

    /**
     * Companion state is shared by all instances and by the paging threads. `newInstance` sets the
     * search parameters, and `loadInfo` and the fetch methods read them.
     */
    companion object {
        val TAG = "HomeFragment"
        var reload = false
        var isYamaxWas = false
        /**
         * Restarts paging at step 0 and sets the shared search parameters; only `uri` goes into
         * the fragment's arguments. A new search type here differs from the one last shown, which
         * makes the next `onStart` reload the grid.
         */
        fun newInstance(
            searchType: String = SEARCH_DEFAULT,
            typeOfUsers: Int = Prefs.getInt("user_status", 0),
            genderIds: String? = Prefs.getString("interested_in_genders", "") , matchesType: Boolean = false,
            preferences: String = "",
            uri: String? = null
        ): HomeFragment {
            currentStep = 0
            val args = Bundle()
            global_searchType = searchType
            global_typeOfUser = typeOfUsers
            // A missing filter becomes "" so that `loadInfo` can fill it from the cached public
            // profile.
            global_genderIds = genderIds ?: ""
            global_matchesType = matchesType
            global_preferences = preferences
            args.putString("uri", uri)
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }

        private var global_searchType: String? = null
        private var global_typeOfUser = 0
        private var global_genderIds: String? = null
        private var global_matchesType = false
        private var global_preferences: String? = null
        private var isHotPageFragment = false
        private var urlExamplePhoto: String? = null
        val TYPE_OF_USERS = "type_of_users"
        val LOCATION = "location"
        val AGE_MIN = "age_min"
        val AGE_MAX = "age_max"
        val GENDER_ID = "gender_id"
        val MATCHES_TYPE = "matches_type"
        val PREFERENCES_LIST = "preferences_list"
        val SEARCH_DEFAULT = "general"
        val ARG_LATITUDE = "latitude"
        val ARG_LONGITUDE = "longitude"
        /**
         * `currentStep` is the page index sent to the server. `loading` allows one fetch at a
         * time, and `waiter` is a toast cancelled after each response.
         */
        var currentStep = 0
        var waiter: Toast? = null
        var loading = false
        var toasting: Boolean = false
    }

    /**
     * Reacts once to the flag turning on after this fragment was created. It removes that block
     * from the adapter and fetches a default page, whatever search type is active, unless a fetch
     * is already loading.
     */
    override fun onAppeared() {

        super.onAppeared()

        if(!isYamaxWas && App.isYaMaxEnabled()) {
            isYamaxWas = true
            defaultSearchAdapter.removeYamaxBlock()
            getDefaultBubbles()
        }

    }
    /**
     * Group size of the first general-search response, returned to the adapter by
     * `countElemtOnInit`; -1 until then.
     */
    var initProfileListSize = -1

    /**
     * Runs on the worker thread started in `loadInfo`. When the lookup fails, the exception's
     * class label and message are sent in place of the advertising id. Results go to
     * `UpdateIadConsumer`, and errors are only logged.
     */
    private fun updateIAD() {
        var adInfo: AdvertisingIdClient.Info?
        var adId: String?
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity as Context)
            adId = adInfo.id
        } catch (e: IOException) {
            adId = "IOException " + e.localizedMessage
        } catch (e: GooglePlayServicesNotAvailableException) {
            adId = "GooglePlayServicesNotAvailableException " + e.localizedMessage
        } catch (e: GooglePlayServicesAvailabilityException) {
            adId = "GooglePlayServicesAvailabilityException " + e.localizedMessage
        } catch (e: Exception) {
            adId = "Exception " +e.localizedMessage
        }

        yammyService.value.updateAIDObservable(adId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            UpdateIadConsumer
            ){ e ->
                Log.d(javaClass.name, "Can't updateAIDObservable" + e.message)
            }
    }
}
