/*
 * Drives the private-profile screen: the photo carousel, the association list, the private answer
 * fields and the open/hide toggles for each private block. Server data is written to Prefs as JSON
 * under my_profile_private and my_profile_public. getInfo then reads it back from Prefs to fill
 * the views, so each refresh path stores first and calls getInfo after. Adding a photo goes
 * through a popup: gallery (picker, copy, crop) or camera (camera fragment). Both end in
 * uploadImage, which re-fetches both profiles, as the toggles do through
 * updatePrivateBlockVisibility. One Disposable field holds the current load, toggle or upload;
 * starting another disposes the previous one.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.AssociationsAdapter
import com.velrato.yammypremium.adapters.MyUserProfileImagesAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.activity_line.Pageable
import com.velrato.yammypremium.fragments.camera.CameraNewFragmen
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.view.popups.MyCustomPopup
import com.theartofdev.edmodo.cropper.CropImage

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Date

import kotlinx.android.synthetic.main.my_private_profile.*
import kotlinx.android.synthetic.main.my_private_profile.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.joda.time.LocalDate
import org.joda.time.Years
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements Pageable only through onVisible, which redraws the four indicator icons from the
 * cached public profile each time the page is shown.
 */
class NewMyPrivateFragment : BaseFragment(), Pageable {
    /**
     * Private copy of the picked gallery image inside filesDir, named "img" plus the current epoch
     * millis; its path is handed to the cropper.
     */
    private var file: File? = null
    /**
     * Public profile after ProfileService.translate with the device language; getInfo reads the
     * name, birth date, city and private-hidden flag from it.
     */
    private var userProfile: PublicProfile? = null
    /**
     * Filled only by getInfo from Prefs and null before that, which is why the visibility click
     * handlers and onStart check it before use.
     */
    private var privateProfile: PrivateProfile? = null
    /**
     * File behind the cropper's result URI for a gallery pick; it is passed straight to
     * uploadImage.
     */
    private var croppedFile: File? = null
    /**
     * Both adapters are assigned in onViewCreated, which runs before onActivityCreated, so getInfo
     * and checkStrawberries can call setList on them.
     */
    private lateinit var photosAdapter: MyUserProfileImagesAdapter
    private lateinit var assocAdapter: AssociationsAdapter
    private var phCount = 0
    /**
     * Holds one subscription at a time: the initial private fetch, a visibility update or an
     * upload. Each of those disposes or replaces the previous value, and onDestroy disposes the
     * last one. The zipped re-fetch and the option-list calls in getInfo are not stored here.
     */
    private var disposableInfo: Disposable? = null

    companion object {
        /**
         * Readable from anywhere but assignable only inside this class.
         */
        var LOG_TAG = "NewMyPrivateFragment"
            private set
        /**
         * One-shot flag read by checkStrawberries: when true, the next call also redraws the photo
         * section from the in-memory privateProfile and then resets it to false.
         */
        var check = false
        /**
         * Request code that onActivityResult matches to recognise the gallery picker result, as
         * opposed to the cropper's own code.
         */
        private var GALLERY_REQUEST_CODE = 100
    }

    override fun onVisible() {
        // Uses only Prefs and privateProfile, so no network call is made when the page becomes
        // visible.
        checkStrawberries()
    }

    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()
        // Runs on every start: the four section headers get changeFontInTextViewBold and all value
        // and label texts get changeFontInTextView.
        view!!.userNameAgePublic.changeFontInTextViewBold()
        view!!.textGeneralData.changeFontInTextViewBold()
        view!!.textPrivateInterests.changeFontInTextViewBold()
        view!!.textPrivatePrefer.changeFontInTextViewBold()
        view!!.userLocationPublic.changeFontInTextView()
        view!!.photosCountPublic.changeFontInTextView()
        view!!.textShare.changeFontInTextView()
        view!!.textPrivatePreferencesShow.changeFontInTextView()
        view!!.textGeneralDataHideShow.changeFontInTextView()
        view!!.textPrivateInterestsShow.changeFontInTextView()
        view!!.firstSexWithText.changeFontInTextView()
        view!!.firstSexWithVarian.changeFontInTextView()
        view!!.firstSexWhenText.changeFontInTextView()
        view!!.firstSexWhenVarian.changeFontInTextView()
        view!!.firstSexWhereText.changeFontInTextView()
        view!!.firstSexWhereVarian.changeFontInTextView()
        view!!.firstSexReadyText.changeFontInTextView()
        view!!.firstSexReadyVarian.changeFontInTextView()
        view!!.penisLengthText.changeFontInTextView()
        view!!.penisLengthVarian.changeFontInTextView()
        view!!.brestLengthText.changeFontInTextView()
        view!!.brestLengthVarian.changeFontInTextView()
        view!!.virtualSexText.changeFontInTextView()
        view!!.virtualSexVarian.changeFontInTextView()
        view!!.freguencyText.changeFontInTextView()
        view!!.freguencyVarian.changeFontInTextView()
        view!!.passionText.changeFontInTextView()
        view!!.passionVarian.changeFontInTextView()
        view!!.readyText.changeFontInTextView()
        view!!.readyVarian.changeFontInTextView()
        view!!.videoText.changeFontInTextView()
        view!!.videoVarian.changeFontInTextView()
        view!!.textPhotosHideShow.changeFontInTextView()
        view!!.textPrivatePreferences.changeFontInTextView()

        // The "private" Prefs marker is consumed once: when present, the carousel jumps to its
        // last position and the indicator recounts. Both "private" and "public" keys are then
        // removed, so the jump does not repeat on the next start. With three photos it scrolls to
        // position 2.
        if (Prefs.getString("private", null) == "private") {
            if (privateProfile != null && !privateProfile?.photos!!.isEmpty()) {
                view!!.rvPhotos.scrollToPosition(privateProfile?.photos!!.size - 1)
                view!!.circleIndicator.forceUpdateItemCount()
            }
            Prefs.remove("private")
            Prefs.remove("public")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.v(LOG_TAG, "onCreateView: open")
        // Every later view access uses the synthetic accessors on this inflated layout, so its ids
        // must match the names used below.
        return inflater.inflate(R.layout.my_private_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // reload the private profile only if the cached copy is older than a minute
        if ((SystemClock.elapsedRealtime() - Prefs.getLong(
                "time_of_update_private",
                0
            )).let { it > 60000 || it < 0 }
        )
            // Only the private profile is fetched here; getInfo still reads my_profile_public as
            // already cached. Example: stored 100000 ms, now 130000 ms gives 30000, so the cache
            // is used; now 170000 ms gives 70000, so a fetch runs. A negative gap, as after a
            // reboot resets elapsedRealtime, also fetches.
            disposableInfo = yammyService.value!!.getPrivateProfileInfoObservable(0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The JSON and the timestamp must be stored before getInfo, because getInfo
                    // reads the profile only from Prefs and never from this response.
                    Prefs.putString("my_profile_private", Gson().toJson(it.data))
                    Prefs.putLong(
                        "time_of_update_private",
                        SystemClock.elapsedRealtime()
                    )
                    getInfo()
                    showProgress(false)
                }, {
                    // On failure getInfo is not called, so the views keep their layout defaults
                    // and privateProfile stays null.
                    Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + it.message)
                    showProgress(false)
                })
        else
            getInfo()
    }


    @SuppressLint("CheckResult", "SetTextI18n", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The empty-photo placeholder, the adapter's empty callback and the add row all lead to
        // the same popup through layoutAddItems.
        noPhotoPlaceholder.setOnClickListener { layoutAddItems.performClick() }

        // Tapping a photo opens FullScrnMyImgsFragment at that adapter position, with true as its
        // second argument.
        photosAdapter = MyUserProfileImagesAdapter(
            apiChanger = apiChanger,
            callback = { position ->
                replaceFragment(
                    FullScrnMyImgsFragment.newInstance(
                        position,
                        true
                    )
                )
            },
            callbackEmpty = {
                layoutAddItems.performClick()
            })

        rvPhotos.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvPhotos.adapter = photosAdapter
        // Snaps the list to one photo per swipe, so the circle indicator's current page matches
        // the visible photo.
        PagerSnapHelper().attachToRecyclerView(rvPhotos)
        rvPhotos.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // keeps horizontal swipes inside the photo list
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // On touch-down the parent is asked not to intercept, so an enclosing scroll
                // container does not take the horizontal swipe. Returning false leaves the
                // RecyclerView to handle the gesture itself.
                if (e.action == MotionEvent.ACTION_DOWN)
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // Any tap on an association opens EditAssociationsFragment, the same screen the
        // editPreferences button opens.
        assocAdapter =
            AssociationsAdapter(
                apiChanger = apiChanger,
                callback = {
                    replaceFragment(EditAssociationsFragment(), true)
                })

        // Reverse layout is on, so getInfo scrolls to the last index after filling the list to
        // bring that end into view.
        prefsRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        prefsRv.adapter = assocAdapter

        // The popup's gallery and camera rows are found in its contentView; each row starts its
        // flow and then dismisses the popup.
        val popup = MyCustomPopup(context, "private_profile")
        val fontNormal = App.getFontNormal()

        val layoutGallery = popup.contentView.findViewById(R.id.layoutGallery) as LinearLayout
        val layoutCamera = popup.contentView.findViewById(R.id.layoutCamera) as LinearLayout
        val galleryButton = popup.contentView.findViewById(R.id.galerryText) as TextView
        val cameraButton = popup.contentView.findViewById(R.id.cameraText) as TextView

        fontNormal.let {
            galleryButton.typeface = it
            cameraButton.typeface = it
        }

        // Gallery flow: system picker, then onActivityResult copies and crops the image, then
        // uploadImage with source "gallery".
        layoutGallery.setOnClickListener {
            onGalleryClick()
            popup.dismiss()
        }
        // Camera flow: onCameraClick adds the camera fragment and uploads its croppedFile with
        // source "camera" once the user comes back.
        layoutCamera.setOnClickListener {
            onCameraClick()
            popup.dismiss()

        }

        layoutAddItems.setOnClickListener {
            popup.showOnAnchor(layoutAddItems, 1, 4, true)
        }

        // Each answer row opens a variants screen with its own key string through newInstance,
        // added on top with true and tag profile_tag_public. The six rows from here use
        // FragmentPrivateInfoVariants; the five from virtualSexLayout on use
        // FragmentPrivateDataVariants. The keys are passed exactly as written, including
        // "firstSexWithText" and "frequencyLayout".
        firstSexWithLayout.setOnClickListener {
            addFragment(
                FragmentPrivateInfoVariants.newInstance("firstSexWithText"),
                true, "profile_tag_public"
            )
        }

        firstSexWhenLayout.setOnClickListener {
            addFragment(
                FragmentPrivateInfoVariants.newInstance("firstSexWhenLayout"),
                true, "profile_tag_public"
            )
        }

        firstSexWhereLayout.setOnClickListener {
            addFragment(
                FragmentPrivateInfoVariants.newInstance("firstSexWhereLayout"),
                true, "profile_tag_public"
            )
        }

        firstSexReadyLayout.setOnClickListener {
            addFragment(
                FragmentPrivateInfoVariants.newInstance("firstSexReadyLayout"),
                true, "profile_tag_public"
            )
        }

        penisLengthLayout.setOnClickListener {
            addFragment(
                FragmentPrivateInfoVariants.newInstance("penisLengthLayout"),
                true, "profile_tag_public"
            )
        }

        brestLengthLayout.setOnClickListener {
            addFragment(
                FragmentPrivateInfoVariants.newInstance("brestLengthLayout"),
                true, "profile_tag_public"
            )
        }

        virtualSexLayout.setOnClickListener {
            addFragment(
                FragmentPrivateDataVariants.newInstance("virtualSexLayout"),
                true, "profile_tag_public"
            )
        }

        freguencyLayout.setOnClickListener {
            addFragment(
                FragmentPrivateDataVariants.newInstance("frequencyLayout"),
                true, "profile_tag_public"
            )
        }

        passionLayout.setOnClickListener {
            addFragment(
                FragmentPrivateDataVariants.newInstance("passionLayout"),
                true, "profile_tag_public"
            )
        }

        readyLayout.setOnClickListener {
            addFragment(
                FragmentPrivateDataVariants.newInstance("readyLayout"),
                true, "profile_tag_public"
            )
        }

        videoLayout.setOnClickListener {
            addFragment(
                FragmentPrivateDataVariants.newInstance("videoLayout"),
                true, "profile_tag_public"
            )
        }

        layoutPrivateData.setOnClickListener {
            // These handlers do nothing until privateProfile is loaded.
            privateProfile?.let { updatePrivateBlockVisibility("PrivateInterestsHidden", !it.privateInterestsHidden) }
        }

        // Each toggle sends the opposite of the current flag under its server key; e.g.
        // privatePreferencesHidden true sends PrivatePreferencesHidden=false. layoutPrivateData
        // uses PrivateInterestsHidden, hidePhotos uses IsHidden and layoutGeneralData uses
        // GeneralInfoHidden.
        layoutPreferences.setOnClickListener {
            privateProfile?.let { updatePrivateBlockVisibility("PrivatePreferencesHidden", !it.privatePreferencesHidden) }
        }

        hidePhotos.setOnClickListener {
            if (privateProfile!=null)
                updatePrivateBlockVisibility("IsHidden", !privateProfile!!.isHidden)
        }

        layoutGeneralData.setOnClickListener {
            privateProfile?.let { updatePrivateBlockVisibility("GeneralInfoHidden", !it.generalInfoHidden) }
        }

        nameAgeLayout.setOnClickListener {
            replaceFragment(FragmentMyNameAge.newInstance(true), true)
        }

        editPreferences.setOnClickListener {
            replaceFragment(EditAssociationsFragment(), true)
        }

        layoutShare.setOnClickListener {
            // Shares the text of the api_base_url_for_sharing string through a chooser titled with
            // add_friend; no extra data is added to the message.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"

            val shareMessage = getString(R.string.api_base_url_for_sharing)
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)

            startActivity(
                Intent.createChooser(
                    intent,
                    getString(R.string.add_friend)
                )
            )
        }

        // showTabs(true) is called on every view creation of this screen.
        showTabs(true)
    }

    private fun onCameraClick() {
        Log.e("PROBLEM", "CLICK0")
        // "NewMyPrivateFragment" is passed as the camera fragment's source argument.
        val fragment = CameraNewFragmen.newInstance("NewMyPrivateFragment")
        // Added over R.id.placeholder, not replaced, with slide animations and a back-stack entry,
        // so back returns here with this fragment's views kept.
        activity!!.supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .add(R.id.placeholder, fragment, "cam_from_profile")
            .addToBackStack(null)
            .commit()

        // Registered right after commit, which only schedules the transaction. On return the
        // upload runs only if the camera fragment initialised croppedFile; backing out without a
        // photo uploads nothing.
        fragment.setOnFragmentResumeFromBack {
            if (fragment.isCroppedFileInitialized) {
                uploadImage(fragment.croppedFile!!, "camera")
            }
        }
    }

    private fun onGalleryClick(){
        // Requests image/jpeg content. If no app handles the intent, the exception is logged and
        // nothing else happens.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/jpeg"
        try {
            startActivityForResult(intent, NewMyPrivateFragment.GALLERY_REQUEST_CODE)
        }catch (e: ActivityNotFoundException){
            Log.d(javaClass.name,"Can't startActivityForResult"+ e.message)
        }
    }

    /**
     * Called only after a successful upload. It sets photo_source and profile_type "private" as
     * Amplitude user properties, then logs the "Photo add" event.
     */
    fun sendPhotoEvent(photo_source: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("photo_source", photo_source)
            eventProperties.put("profile_type", "private")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Photo add")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Two steps share this callback: the gallery result starts the cropper, and the cropper's
        // result starts the upload. Results with other request codes are ignored.
        if (requestCode == NewMyPrivateFragment.GALLERY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picked content URI is copied into an app-owned file, so the cropper gets
                    // a plain file URI. The timestamp in the name keeps repeated picks from
                    // overwriting each other.
                    file = File(
                        context!!.filesDir,
                        "img${Date().time}"
                    )
                    val cr: ContentResolver = getMainActivity()!!.contentResolver
                    // use closes both streams even when the copy throws. An IOException is only
                    // logged, and no cropping starts.
                    cr.openInputStream(data!!.data!!)!!.use { input ->
                        file!!
                            .apply { createNewFile() }
                            .outputStream()
                            .use { output -> input.copyTo(output) }
                    }
                    val path = file!!.absolutePath
                    // Aspect ratio 2:2 gives a square crop. Starting with this fragment sends the
                    // result back here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    val resultIntent = CropImage.activity(
                        Uri.fromFile(
                            File(
                                path
                            )
                        )
                    )
                        .setAspectRatio(2, 2)
                    resultIntent.start(context!!, this)
                } catch (e: IOException) {
                    Log.d(javaClass.name,"Can't copy file"+ e.message)
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)

            if (resultCode == Activity.RESULT_OK) {
                // The result URI string is turned into java.net.URI and then a File, which expects
                // the cropper to return a file-scheme URI.
                croppedFile =
                    File(URI(result.uri.toString()))
                // A cancelled crop matches neither result branch and does nothing; an error result
                // is only logged.
                uploadImage(croppedFile!!, "gallery")

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error: Exception = result.error
                Log.e(LOG_TAG, error.toString())
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun getInfo() {
        val g = Gson()
        val jsonPrivate = Prefs.getString("my_profile_private", null)
        val jsonPublic = Prefs.getString("my_profile_public", null)

        privateProfile = g.fromJson(jsonPrivate, PrivateProfile::class.java)
        val publicProfile: PublicProfile = g.fromJson(jsonPublic, PublicProfile::class.java)

        // The translated copy, not the raw cached one, feeds the name, age, city and hidden label
        // below.
        userProfile = ProfileService.translate(publicProfile, context!!.resources.configuration.locale.language)

        val name = userProfile?.firstName ?: getString(R.string.no_content)

        if (userProfile?.birthDate != null) {
            val selectedTimestamp = userProfile?.birthDate
            // birthDate is in seconds, so it is multiplied by 1000 for Date. yearsBetween counts
            // only completed years: someone 20 years and 11 months old shows as "name, 20".
            val selectedDate = Date(selectedTimestamp?.times(1000)!!)
            val age = Years.yearsBetween(LocalDate(selectedDate), LocalDate())
            view!!.userNameAgePublic.text = "$name, ${age.years}"
        } else view!!.userNameAgePublic.text = name


        if (userProfile?.city != null) {
            view!!.userLocationPublic.text = userProfile!!.city
        } else
            view!!.userLocationPublic.text = getString(R.string.no_content)

        checkStrawberries()

        // When the private profile is hidden the label shows the open string, otherwise the hide
        // string. The three block labels further down follow the same rule.
        if (userProfile?.isPrivateProfileHidden == true)
            view!!.textPhotosHideShow.text = getString(R.string.open)
        else
            view!!.textPhotosHideShow.text = getString(R.string.hide)

        // Only a non-null empty list shows the placeholder with a white frame. A null list takes
        // the else branch, and the adapter gets an empty list.
        if (privateProfile?.photos?.isEmpty() == true) {
            view!!.noPhotoPlaceholder.visibility = View.VISIBLE
            view!!.rvPhotos.visibility = View.GONE
            view!!.circleIndicator.visibility = View.GONE
            view!!.photosCount.visibility = View.GONE
            view!!.frameLayout.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.white
                )
            )
        } else {
            view!!.noPhotoPlaceholder.visibility = View.GONE
            view!!.rvPhotos.visibility = View.VISIBLE
            view!!.circleIndicator.visibility = View.VISIBLE
            view!!.photosCount.visibility = View.VISIBLE
            view!!.photosCountPublic.text = privateProfile?.photos?.size.toString()

            photosAdapter.setList(privateProfile?.photos?.toMutableList() ?: ArrayList())
            // The indicator is bound to rvPhotos and then recounted after setList, so the dot
            // count follows the new photo list.
            view!!.circleIndicator.setRecyclerView(view!!.rvPhotos)
            view!!.circleIndicator.forceUpdateItemCount()
        }

        // Each of the eight option lists is fetched separately and shown by matching item id to
        // the stored id in privateProfile. Example: ids [1, 2, 3] and readyToFirstSexId 2 find
        // index 1, so the second item's title is shown. Each callback writes only its own
        // TextView, so arrival order does not matter.
        yammyService.value!!.getReadyToFirstSexListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.readyVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.readyToFirstSexId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't readyToFirstSexListObservable" + it.message)
            })

        yammyService.value!!.getVirtualSexListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.virtualSexVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.virtualSexId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't virtualSexListObservable" + it.message)
            })

        yammyService.value!!.getSexFrequencyListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.freguencyVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.sexFrequencyId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't sexFrequencyListObservable" + it.message)
            })

        yammyService.value!!.getSexPassionListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.passionVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.sexPassionsId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't sexPassionListObservable" + it.message)
            })

        yammyService.value!!.getHaveFilmedHomeSexListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.videoVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.haveFilmedHomeSexId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't haveFilmedHomeSexListObservable" + it.message)
            })

        yammyService.value!!.getFirstSexWithListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.firstSexWithVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.firstSexWithId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't firstSexWithListObservable" + it.message)
            })

        yammyService.value!!.getFirstSexWhenListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.firstSexWhenVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.firstSexWhenId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't firstSexWhenListObservable" + it.message)
            })

        yammyService.value!!.getFirstSexWhereListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view!!.firstSexWhereVarian.text =
                    it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.firstSexWhereId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't firstSexWhereListObservable" + it.message)
            })

        yammyService.value!!.getReadyToNewSexHorizontListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // This row shows the title matched by readyToNewSexHorizonsId, while readyVarian
                // above uses readyToFirstSexId.
                view!!.firstSexReadyVarian.text = it.data?.let { data -> data[data.indexOfFirst { item -> item.id == privateProfile!!.readyToNewSexHorizonsId!!.toLong() }] }?.title
            }, {
                Log.d(javaClass.name, "Can't readyToNewSexHorizontListObservable" + it.message)
            })

        // Both the penisLength and brestLength rows show the same penisLengthOrBreastSize value.
        // When it is null, both keep their previous text.
        if (privateProfile?.penisLengthOrBreastSize != null)
            view!!.penisLengthVarian.text =
                privateProfile?.penisLengthOrBreastSize

        if (privateProfile?.penisLengthOrBreastSize != null)
            view!!.brestLengthVarian.text =
                privateProfile?.penisLengthOrBreastSize

        if (privateProfile?.generalInfoHidden == true)
            view!!.textGeneralDataHideShow.text = getString(R.string.open)
        else
            view!!.textGeneralDataHideShow.text = getString(R.string.hide)

        if (privateProfile?.privateInterestsHidden == true)
            view!!.textPrivateInterestsShow.text = getString(R.string.open)
        else
            view!!.textPrivateInterestsShow.text = getString(R.string.hide)

        if (privateProfile?.privatePreferencesHidden == true)
            view!!.textPrivatePreferencesShow.text = getString(R.string.open)
        else
            view!!.textPrivatePreferencesShow.text = getString(R.string.hide)

        // Associations are set only when the list is non-null. Scrolling to the last index runs
        // only for a non-empty list, since size - 1 would be -1 otherwise.
        if (privateProfile?.privatePreferences != null) {
            assocAdapter.setList(privateProfile?.privatePreferences!!)
            if (privateProfile?.privatePreferences!!.isNotEmpty())
                prefsRv.smoothScrollToPosition(privateProfile?.privatePreferences!!.size - 1)
        }
        // Closes the progress indicator opened by updatePrivateBlockVisibility, since both its
        // success and failure paths end here through getPrivateProfile.
        showProgress(false)
    }

    /**
     * обновитьь видимость приватной информации
     */
    private fun updatePrivateBlockVisibility(field: String, visible: Boolean) {
        // Progress is opened here and closed later by getInfo or by the getPrivateProfile error
        // handler.
        showProgress(true)
        // Disposing first means a pending toggle, initial load or upload is dropped, and only the
        // newest request reports back.
        disposableInfo?.dispose()
        // Goes through yammyService2 with the login access token, and sends a one-entry map such
        // as IsHidden=true.
        disposableInfo =
            yammyService2.value!!.updateMyPrivateProfileObservable(
                token = loginService.value!!.accessToken,
                args = mapOf(field to visible)
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        getPrivateProfile()
                    },
                    {
                        Log.d(javaClass.name, "Can't updateMyPrivateProfileObservable" + it.message)
                        // Re-fetching on failure too puts the labels back to whatever the server
                        // holds, so the screen does not keep a flag the server rejected.
                        getPrivateProfile()
                    }
                )
    }

    private fun getPrivateProfile() {
        // Both requests pass 0, and the public one passes 0 twice, the same arguments as the
        // initial private fetch.
        val privateFlowable =
            yammyService.value!!.getPrivateProfileInfoObservable(0)
        val publicFlowable =
            yammyService.value!!.getPublicProfileInfoObservable(0, 0)

        // zipWith emits one pair only after both requests succeed. If either fails, the error
        // handler runs and neither Prefs entry is changed.
        val zipper = privateFlowable.zipWith(publicFlowable) { privateInfo, publicInfo ->
            Pair(privateInfo, publicInfo)
        }

        zipper
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val gson = Gson()
                    val resultP = gson.toJson(it.first.data)
                    val user = it.second.data
                    // The public data is passed through convertStringToProfile before it is
                    // stored, while the private data is stored as returned.
                    val resultF = gson.toJson(convertStringToProfile(user!!))
                    Prefs.putString(
                        "my_profile_public",
                        resultF
                    )
                    Prefs.putString("my_profile_private", resultP)
                    // Both timestamps are refreshed, so a new onActivityCreated within a minute
                    // reuses this data instead of fetching again.
                    Prefs.putLong(
                        "time_of_update_private",
                        SystemClock.elapsedRealtime()
                    )
                    Prefs.putLong(
                        "time_of_update_public",
                        SystemClock.elapsedRealtime()
                    )
                    // getInfo then reads the values just written and redraws the screen.
                    getInfo()
                    showProgress(false)
                },
                {
                    Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + it.message)
                    showProgress(false)
                }
            )
    }

    private fun uploadImage(file: File, photoSource: String) {

        // The body is declared image/png and sent as form field "Photos" with the file name
        // image.jpg, whether it came from the camera or the gallery.
        val requestFile =
            RequestBody.create(MediaType.parse("image/png"), file)
        val body =
            MultipartBody.Part.createFormData("Photos", "image.jpg", requestFile)

        // A running toggle or profile load is disposed, so its callback will not fire after the
        // upload starts.
        disposableInfo?.dispose()

        disposableInfo = yammyService.value!!.uploadPrivatePhotoObservable(body)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    sendPhotoEvent(photoSource)
                    // On success the event is logged first and then both profiles are re-fetched,
                    // so the new photo appears through getInfo.
                    getPrivateProfile()
                },
                {
                    Log.d(javaClass.name, "Can't uploadPrivatePhotoObservable" + it.message)
                    // On failure only progress is closed; the picked or cropped file stays on
                    // disk.
                    showProgress(false)
                }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the subscription in disposableInfo is disposed here.
        disposableInfo?.dispose()
    }

    /**
     * Four indicators, each driven by a has/isHidden pair from the cached public profile. Without
     * the section it gets the disable icon and a transparent border; with it, the close icon if
     * hidden or the open icon if shown, both on a white border. If nothing is cached, p is null
     * and the icons are left unchanged.
     */
    private fun checkStrawberries() {
        val g = Gson()
        val jsonPublic = Prefs.getString("my_profile_public", null)
        val p = g.fromJson(jsonPublic, PublicProfile::class.java)

        p?.let {
            if (it.hasPrivateProfile) {
                if (it.isPrivateProfileHidden) {
                    view!!.firstStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                    view!!.firstLayout.setBackgroundResource(R.drawable.border_white)
                }

                else {
                    view!!.firstStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                    view!!.firstLayout.setBackgroundResource(R.drawable.border_white)
                }
            } else {
                view!!.firstLayout.setBackgroundResource(R.drawable.border_transparent2)
                view!!.firstStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            }

            if (it.hasPrivateProfileGeneralInfo) {
                if (it.isPrivateProfileGeneralInfoHidden) {
                    view!!.secondStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                    view!!.secondLayout.setBackgroundResource(R.drawable.border_white)
                }

                else {
                    view!!.secondStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                    view!!.secondLayout.setBackgroundResource(R.drawable.border_white)
                }
            } else {
                view!!.secondLayout.setBackgroundResource(R.drawable.border_transparent2)
                view!!.secondStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            }

            if (it.hasPrivateProfilePrivateInteresets) {
                if (it.isPrivateProfilePrivateInteresetsHidden) {
                    view!!.thirdStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                    view!!.thirdLayout.setBackgroundResource(R.drawable.border_white)
                }

                else {
                    view!!.thirdStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                    view!!.thirdLayout.setBackgroundResource(R.drawable.border_white)
                }
            } else {
                view!!.thirdLayout.setBackgroundResource(R.drawable.border_transparent2)
                view!!.thirdStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            }

            if (it.hasPrivateProfilePrivatePreferences) {
                if (it.isPrivateProfilePrivatePreferencesHidden) {
                    view!!.fourthStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                    view!!.fourthLayout.setBackgroundResource(R.drawable.border_white)
                }

                else {
                    view!!.fourthStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                    view!!.fourthLayout.setBackgroundResource(R.drawable.border_white)
                }
            } else {
                view!!.fourthLayout.setBackgroundResource(R.drawable.border_transparent2)
                view!!.fourthStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            }
        }

        // When check is set, this repeats getInfo's photo-section logic from the in-memory
        // privateProfile without reading Prefs again. It runs only if the photo list is non-null.
        if (check) {
            privateProfile?.photos?.let {
                if (it.isEmpty()) {
                    view!!.noPhotoPlaceholder.visibility = View.VISIBLE
                    view!!.rvPhotos.visibility = View.GONE
                    view!!.circleIndicator.visibility = View.GONE
                    view!!.photosCount.visibility = View.GONE
                    view!!.frameLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    )
                } else {
                    view!!.noPhotoPlaceholder.visibility = View.GONE
                    view!!.rvPhotos.visibility = View.VISIBLE
                    view!!.circleIndicator.visibility = View.VISIBLE
                    view!!.photosCount.visibility = View.VISIBLE
                    view!!.photosCountPublic.text = it.size.toString()

                    photosAdapter.setList((it.toMutableList()))
                    view!!.circleIndicator.setRecyclerView(view!!.rvPhotos)
                    view!!.circleIndicator.forceUpdateItemCount()
                }
            }

            // Reset even when privateProfile or its photos are null, so one set of the flag allows
            // at most one redraw.
            check = false
        }
    }
}
