/*
 * Shows the user's public profile and lets them add photos to it. A profile response is converted,
 * stored as JSON under the Prefs key "my_profile_public", and then drawn by getInfo, which reads
 * that stored JSON back rather than using the response object. checkStrawberries reads the same
 * key to draw four private-section indicators and, while the companion flag check is set, the
 * photo strip. Photos come either from the gallery (copied into app storage, cropped square,
 * uploaded) or from a camera fragment. Each upload response triggers a fresh profile fetch that
 * rewrites the stored JSON before getInfo runs again.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.kingfisher.easyviewindicator.RecyclerViewIndicator
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.MyUserProfileImagesAdapter
import com.velrato.yammypremium.adapters.ServicesPublicAdapter
import com.velrato.yammypremium.adapters.my_public_profile.GiftsEditProfileAdapter
import com.velrato.yammypremium.adapters.my_public_profile.InterestSimpleAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.FragmentForGifts
import com.velrato.yammypremium.fragments.activity_line.Pageable
import com.velrato.yammypremium.fragments.camera.CameraForBoomerangFragmen
import com.velrato.yammypremium.fragments.camera.CameraNewFragmen
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.utils.RecyclerItemClickListener
import com.velrato.yammypremium.view.popups.MyCustomPopup
import com.theartofdev.edmodo.cropper.CropImage
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.GenderAttribute
import com.yandex.metrica.profile.UserProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.util.Date
import kotlin.io.copyTo
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.joda.time.LocalDate
import org.joda.time.Years
import org.json.JSONException
import org.json.JSONObject

/**
 * Pageable supplies onVisible, which here only redraws the private-section indicators from the
 * stored profile.
 */
class NewMyPublicFragment : BaseFragment(), Pageable {

    /**
     * Holds the current profile fetch or upload. uploadImage disposes it, points it at the upload,
     * and then points it at the follow-up fetch, so onDestroy always disposes the latest stage.
     */
    private var disposableInfo: Disposable? = null
    /**
     * Verification-list request. It is disposed and replaced on each getVerifyList call, and
     * disposed in onDestroyView because its callback loads images into views.
     */
    private var disposableVerify: Disposable? = null

    /**
     * Result of the last getInfo: the stored profile after ProfileService.translate for the
     * current language. It stays null until the first getInfo.
     */
    private var userProfile: PublicProfile? = null
    /**
     * File built from the crop result's URI and handed to uploadImage with source "gallery".
     */
    private var croppedFile: File? = null
    private lateinit var photosAdapter: MyUserProfileImagesAdapter
    private lateinit var servicesAdapter: ServicesPublicAdapter
    private lateinit var giftsAdapter: GiftsEditProfileAdapter


    private var phCount: Int = 0
    private lateinit var interestsAdapter: InterestSimpleAdapter

    /**
     * Copy of the picked gallery image under filesDir that is passed to the cropper. Each pick
     * points this at a new file named with the current millisecond time.
     */
    private var file: File? = null

   /**
    * Only the indicators are redrawn here. The rest of the page keeps what getInfo last drew.
    */
   override fun onVisible() {
        checkStrawberries()
    }


   /**
    * The fonts are reapplied on each start, and then the indicators are drawn from whatever
    * profile JSON is already stored.
    */
   override fun onStart() {
        super.onStart()
        changeFontInTextViewBold(requireView().findViewById(R.id.userNameAgePublic))
        changeFontInTextViewBold(requireView().findViewById(R.id.textAboutMe))
        changeFontInTextViewBold(requireView().findViewById(R.id.textIntereses))
        changeFontInTextViewBold(requireView().findViewById(R.id.textGifts))
        changeFontInTextViewBold(requireView().findViewById(R.id.textServices))
        changeFontInTextViewBold(requireView().findViewById(R.id.textVerify))
        changeFontInTextView(requireView().findViewById(R.id.userLocationPublic))
        changeFontInTextView(requireView().findViewById(R.id.photosCountPublic))
        changeFontInTextView(requireView().findViewById(R.id.tvAboutMe))
        changeFontInTextView(requireView().findViewById(R.id.textSendGifts))
        changeFontInTextView(requireView().findViewById(R.id.textServiceShowAll))
        changeFontInTextView(requireView().findViewById(R.id.textShare))
        changeFontInTextView(requireView().findViewById(R.id.textMyPivateProfile))
        checkStrawberries()
        // Runs only when the Prefs string "public" equals "public". If a profile with photos is
        // loaded, the strip jumps to the last index (3 photos gives position 2) and the indicator
        // recounts. Both "private" and "public" are then removed, so this runs once each time the
        // flag is set.
        if (Prefs.getString("public", null) == "public") {

            if (userProfile != null) {

                if (userProfile?.photos!!.isNotEmpty()) {

                    requireView().findViewById<RecyclerView>(R.id.rvPhotos).scrollToPosition(userProfile!!.photos!!.size - 1)
                    requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).forceUpdateItemCount()
                    checkStrawberries()

                }

            }

            Prefs.remove("private")
            Prefs.remove("public")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.v(LOG_TAG, "onCreateView: open")
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val root = inflater.inflate(R.layout.my_public_profile, container, false)

        return root
    }


    /**
     * This runs after onViewCreated, so the adapters that getInfo fills already exist when the
     * response arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The request runs on a new thread and its result is delivered on the main thread, where
        // getInfo can touch views.
        disposableInfo = yammyService.value.getPublicProfileInfoObservable(0L, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // When isStatus is true, only codes 500 and 400 call setOnMaintenance; when it
                    // is false, setOnMaintenance is always called. In every case the code below
                    // still reads and stores the data.
                    if (it.isStatus) {
                        if (it.code == 500) {
                            setOnMaintenance()
                        } else if (it.code == 400) {
                            setOnMaintenance()
                        }
                    } else {
                        setOnMaintenance()
                    }
                    // The response data must be present here. It is converted, serialized with
                    // Gson and stored together with SystemClock.elapsedRealtime(), which counts
                    // time since boot rather than wall-clock time. getInfo then draws from that
                    // stored copy.
                    val wrapper = it.data!!
                    val profile = wrapper.convertStringToProfile()
                    Prefs.putString("my_profile_public", Gson().toJson(profile))
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                    getInfo()
                }, {
                    // On failure only the progress indicator is hidden. The views keep whatever
                    // was drawn before.
                    Log.d(this::class.java.name, "Can't getPublicProfileInfoObservable" + it.message)
                    showProgress(false)
                })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("LANG_CHANGE","onViewCreated: ${getString(R.string.interests)}")
        // The first callback opens the full-screen viewer at the tapped index. The second clicks
        // layoutAddItems, so it opens the same add-photo popup as that layout does.
        photosAdapter = MyUserProfileImagesAdapter(apiChanger,
                { i ->
                    replaceFragment(FullScrnMyImgsFragment.newInstance(i, false))
                },
                {
                    requireView().findViewById<LinearLayout>(R.id.layoutAddItems).performClick()
                })


        requireView().findViewById<RecyclerView>(R.id.rvPhotos).run {
            layoutManager = LinearLayoutManager(this@NewMyPublicFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = photosAdapter
        }
        // The snap helper stops the strip on one photo per swipe, so the list behaves like a pager
        // and the indicator moves one page at a time.
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById(R.id.rvPhotos))
        requireView().findViewById<RecyclerView>(R.id.rvPhotos).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // keep the scrolling parent from taking over swipes through the photos
                rv.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })


        // Nested scrolling is turned off for this list and for the gifts and interests lists, so
        // their scrolls are not dispatched to the enclosing scrolling parent.
        servicesAdapter = ServicesPublicAdapter(apiChanger)
        requireView().findViewById<RecyclerView>(R.id.rvMyServices).run {
            layoutManager = LinearLayoutManager(this@NewMyPublicFragment.context, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            adapter = servicesAdapter
            isNestedScrollingEnabled = false
        }


        giftsAdapter = GiftsEditProfileAdapter(apiChanger)
        requireView().findViewById<RecyclerView>(R.id.rvMyGifts).run {
            layoutManager = LinearLayoutManager(this@NewMyPublicFragment.context, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            adapter = giftsAdapter
            isNestedScrollingEnabled = false
        }


        // A tap at any position opens FragmentForGifts, the same screen as the gifts header.
        requireView().findViewById<RecyclerView>(R.id.rvMyGifts).addOnItemTouchListener(
                RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        replaceFragment(FragmentForGifts(), true)
                    }
                })
        )


        // Row direction with wrapping lays the interest chips out left to right and starts a new
        // line when a row is full. FLEX_START keeps each line against the left edge.
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        layoutManager.justifyContent = JustifyContent.FLEX_START

        requireView().findViewById<RecyclerView>(R.id.rvIntereses).layoutManager = layoutManager
        interestsAdapter = InterestSimpleAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvIntereses).adapter = interestsAdapter
        requireView().findViewById<RecyclerView>(R.id.rvIntereses).isNestedScrollingEnabled = false

        // The popup is built once per view creation. Each of its three items starts its action and
        // then dismisses the popup.
        val popup = MyCustomPopup(view.context, "public_profile")
        val galleryLayout = popup.contentView.findViewById<LinearLayout>(R.id.layoutGallery)
        val cameraLayout = popup.contentView.findViewById<LinearLayout>(R.id.layoutCamera)
        val layoutBoomerang = popup.contentView.findViewById<LinearLayout>(R.id.layoutBoomerang)
        val boomerangText = popup.contentView.findViewById<TextView>(R.id.boomerangText)
        val galerryText = popup.contentView.findViewById<TextView>(R.id.galerryText)
        val cameraText = popup.contentView.findViewById<TextView>(R.id.cameraText)

        changeFontInTextView(boomerangText)
        changeFontInTextView(galerryText)
        changeFontInTextView(cameraText)


        galleryLayout.setOnClickListener {
            onGalleryClick()
            popup.dismiss()
        }

        cameraLayout.setOnClickListener {
            onCameraClick()
            popup.dismiss()
        }

        layoutBoomerang.setOnClickListener {
            onBoomerangClick()
            popup.dismiss()
        }

        // The popup is anchored to layoutAddItems. The photo adapter's add callback reaches this
        // listener by clicking that same layout.
        requireView().findViewById<LinearLayout>(R.id.layoutAddItems).setOnClickListener {
            popup.showOnAnchor(requireView().findViewById(R.id.layoutAddItems), 1, 4, true)
        }

        requireView().findViewById<LinearLayout>(R.id.layoutAboutMe).setOnClickListener {
            replaceFragment(FragmentEditAboutMyself(), true)
        }

        requireView().findViewById<LinearLayout>(R.id.layoutEditIntereses).setOnClickListener {
            replaceFragment(FragmentEditMyInterests(), true)
        }


        // A tap on any interest opens the interests editor, the same screen as the edit header.
        requireView().findViewById<RecyclerView>(R.id.rvIntereses).addOnItemTouchListener(
                RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        replaceFragment(FragmentEditMyInterests(), true)
                    }
                })
        )

        requireView().findViewById<LinearLayout>(R.id.layoutMyServices).setOnClickListener {
            replaceFragment(NewBillingServicesFragment(), true)
        }

        requireView().findViewById<LinearLayout>(R.id.layoutMyGifts).setOnClickListener {
            replaceFragment(FragmentForGifts(), true)
        }

        requireView().findViewById<LinearLayout>(R.id.nameAgeLayout).setOnClickListener {
            replaceFragment(FragmentMyNameAge.newInstance(false), true)
        }

        // Sends the R.string.api_base_url_for_sharing text as plain text through a chooser titled
        // with R.string.add_friend.
        requireView().findViewById<LinearLayout>(R.id.layoutShare).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val shareBody = getString(R.string.api_base_url_for_sharing)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.add_friend)))
        }

        requireView().findViewById<LinearLayout>(R.id.llMyPivateProfile).setOnClickListener {

            // The as? cast gives null when the placeholder holds some other fragment, and then the
            // tap does nothing.
            val privateFragment: NewMyProfileFragment? = mainActivity!!.supportFragmentManager.findFragmentById(R.id.placeholder) as? NewMyProfileFragment
            privateFragment?.showPrivatePage()

        }

        showTabs(true)

    }

    /**
     * The picker is limited to image/jpeg. If no activity can handle the intent, the failure is
     * logged and nothing else happens. The result comes back in onActivityResult under
     * GALLERY_REQUEST_CODE.
     */
    private fun onGalleryClick() {
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/jpeg"
        try {
            startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            Log.d(this::class.java.name, "Can't startActivityForResult" + e.message)
        }
    }


    /**
     * The camera fragment is added on top rather than replacing this one, so this fragment keeps
     * its view and can upload when the user comes back.
     */
    private fun onCameraClick() {
        Log.e("PROBLEM", "CLICK0")
        val fragment = CameraNewFragmen.newInstance(LOG_TAG)
        activity!!.supportFragmentManager.beginTransaction().run {
            setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right)
            add(R.id.placeholder, fragment, "cam_from_profile")
            addToBackStack(null)
            commit()
        }
        // When the camera fragment resumes from the back stack, it uploads with source "camera",
        // but only if isCroppedFileInitialized() reports a cropped file.
        fragment.setOnFragmentResumeFromBack {
            if (fragment.isCroppedFileInitialized()) uploadImage(fragment.croppedFile, "camera")
        }
    }

    /**
     * Unlike the camera path, this replaces the placeholder's content and attaches no result
     * callback, so any upload from this screen happens outside this fragment.
     */
    private fun onBoomerangClick() {
        val fragmen = CameraForBoomerangFragmen.newInstance(LOG_TAG)
        activity!!.supportFragmentManager.beginTransaction().run {
            setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right)
            replace(R.id.placeholder, fragmen, "cam_from_profile")
            addToBackStack(null)
            commit()
        }
    }


    /**
     * Sets the user properties photo_source and profile_type "main" before logging "Photo add". If
     * building the JSON fails, the event is still logged with whatever properties were already
     * put.
     */
    fun sendPhotoEvent(photo_source: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("photo_source", photo_source)
            eventProperties.put("profile_type", "main")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Photo add")
    }


    /**
     * Handles two stages in turn. The gallery result starts the cropper, and the cropper's own
     * result triggers the upload. Any other request code falls through with no action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        if (requestCode == GALLERY_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                try {
                    // The picked content is copied into filesDir under a name like "img" plus the
                    // current millisecond time. This gives the cropper a file URI instead of the
                    // picker's content URI.
                    val filesDir = context!!.filesDir
                    file = File(filesDir, "img" + Date().time)
                    val mainActivity1 = getMainActivity()!!
                    val inputStream = mainActivity1.contentResolver.openInputStream(data!!.data!!)

                    file!!.createNewFile()
                    inputStream?.use { input -> FileOutputStream(file!!).use { input.copyTo(it) } }

                    val path = file!!.absolutePath
                    // Aspect ratio 2:2 fixes the crop to a square. The result returns to this
                    // fragment under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(Uri.fromFile(file)).setAspectRatio(2, 2).start(context!!, this)

                } catch (e: IOException) {
                    Log.d(this::class.java.name, "Can't copy file" + e.message)
                }

            } else {
                return
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The crop result's URI string is turned into a java.net.URI so that a File can be
            // built from it.
            val result = CropImage.getActivityResult(data)

            // Only RESULT_OK uploads, and the error code only logs. Any other result code, such as
            // a cancelled crop, does nothing.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val uri = URI(result.uri.toString())
                    croppedFile = File(uri)
                    uploadImage(croppedFile, "gallery")
                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ->
                    Log.e(LOG_TAG, result.error.toString())
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Recounts the indicator dots on every resume, so they match the strip after another
        // screen changed the photo list.
        requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).forceUpdateItemCount()
    }


    /**
     * The file is sent as multipart form field "Photos" with filename "image.jpg" and the declared
     * media type "image/png".
     */
    private fun uploadImage(file: File?, photo_source: String) {
        val fileReqBod = RequestBody.create(MediaType.parse("image/png"), file)
        val part = MultipartBody.Part.createFormData("Photos", "image.jpg", fileReqBod)

        // Disposes any pending profile fetch so it cannot call getInfo while this upload is in
        // progress.
        disposableInfo?.dispose()
        disposableInfo = yammyService.value.uploadPhotoObservable(part)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The analytics event is sent only when isStatus is true, but the refetch
                    // below runs for any upload response.
                    if (it.isStatus) {
                        sendPhotoEvent(photo_source)
                    }
                    // getInfo rereads the cached JSON in Prefs, so the profile is fetched again
                    // and "my_profile_public" rewritten before the photos are shown.
                    isLoadingFinished = false
                    disposableInfo = yammyService.value.getPublicProfileInfoObservable(0L, 0)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ info ->
                                info.data?.let { wrapper ->
                                    Prefs.putString("my_profile_public", Gson().toJson(wrapper.convertStringToProfile()))
                                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                                }
                                getInfo()
                            }, { e ->
                                Log.d(this::class.java.name, "Can't getPublicProfileInfoObservable" + e.message)
                                // If the refetch fails, getInfo still runs and redraws from the
                                // JSON that was stored before.
                                getInfo()
                            })
                }, {
                    // If the upload itself fails, there is no refetch, and only the progress
                    // indicator is hidden.
                    Log.d(this::class.java.name, "Can't uploadPhotoObservable" + it.message)
                    showProgress(false)
                })

    }

    /**
     * Draws the whole page from the JSON stored under "my_profile_public", so that key must be
     * written before this is called. Each call also starts a new verification-list request and
     * reports the profile to the metrics library.
     */
    fun getInfo() {
        // Gson returns null for a null JSON string, so an empty Prefs entry leaves nothing to
        // translate.
        var profile = Gson().fromJson<PublicProfile>(Prefs.getString("my_profile_public", null), PublicProfile::class.java)
        // The locale's language code is passed, so translate gets the two-letter code of the
        // current configuration.
        userProfile = ProfileService.translate(profile, context!!.resources.configuration.locale.language)


        getVerifyList()


        // The toast appears only when isHasPrimaryPhoto is present and false. A null value shows
        // nothing.
        if (userProfile?.isHasPrimaryPhoto != null && !userProfile!!.isHasPrimaryPhoto) {
            App.toast(getString(R.string.text_for_photo_loading))
        }



        // The first name is passed through getTranlited for the current language. A missing name
        // shows the R.string.no_content text instead.
        val firstName = if (userProfile?.firstName != null) {
            getTranlited(userProfile?.firstName!!, context!!.resources.configuration.locale.language)
        } else {
            getString(R.string.no_content)
        }



        if (userProfile?.birthDate != null) {
            val birthDate = userProfile!!.birthDate!!
            // birthDate is stored in seconds and Date needs milliseconds, so 1000 seconds becomes
            // 1000000 ms. yearsBetween counts only whole years, so an age shows one less until the
            // birthday has passed.
            val birthday = Date(birthDate * 1000L)
            val age = Years.yearsBetween(LocalDate(birthday), LocalDate())
            requireView().findViewById<TextView>(R.id.userNameAgePublic).text = firstName + ", " + age.years.toString()
        } else {
            requireView().findViewById<TextView>(R.id.userNameAgePublic).text = firstName
        }




        if (userProfile?.city != null) {
            requireView().findViewById<TextView>(R.id.userLocationPublic).text = userProfile!!.city

        } else {
            requireView().findViewById<TextView>(R.id.userLocationPublic).text = getString(R.string.no_content)
        }

        if (userProfile?.infoAbout != null) {
            // For sexId 2, every occurrence of the R.string.gay text in the about text is replaced
            // with the R.string.lesby text before it is shown.
            if (userProfile != null && userProfile?.sexId == 2) {

                requireView().findViewById<TextView>(R.id.tvAboutMe).text = userProfile?.infoAbout?.replace(getString(R.string.gay), getString(R.string.lesby))

            } else
                requireView().findViewById<TextView>(R.id.tvAboutMe).text = userProfile!!.infoAbout
        } else {
            requireView().findViewById<TextView>(R.id.tvAboutMe).text = getString(R.string.no_content)
        }

        checkStrawberries()


        // Each list is set only when it is present, so a null list leaves that adapter showing its
        // previous contents.
        if (userProfile != null && userProfile?.services != null) {
            servicesAdapter.setList(userProfile?.services!!)
        }

        if (userProfile != null && userProfile?.gifts != null) {
            giftsAdapter.setList(userProfile?.gifts!!)

        }
        if (userProfile != null && userProfile?.interests != null) {
            interestsAdapter.setList(userProfile?.interests!!)

        }


        // A single photo with id 0 and a null url counts as no photos. [0,null] therefore shows
        // the placeholder, while two real photos set the count text to "2".
        val emptyPh: Boolean = userProfile!!.photos.size == 1 && userProfile!!.photos[0].id == 0 && userProfile!!.photos[0].url == null


        // The photo list is copied with toMutableList before it goes to the adapter, and the
        // indicator is rebound to the strip so its dot count matches the new list.
        if (userProfile!!.photos.isNotEmpty() && !emptyPh) {

            requireView().findViewById<TextView>(R.id.photosCountPublic).text = userProfile!!.photos.size.toString()
            photosAdapter.setList(userProfile!!.photos.toMutableList())
            requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).run {
                setRecyclerView(requireView().findViewById(R.id.rvPhotos))
                forceUpdateItemCount()
            }
        } else {
            // The no-photo state hides the strip, its indicator and its count, shows the
            // placeholder, and turns the frame background white.
            requireView().findViewById<ImageView>(R.id.noPhotoPlaceholder).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvPhotos).visibility = View.GONE
            requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.photosCount).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.frameLayout).setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        }


        val acc = userProfile!!
        // The metrics profile id is the account's userId as text.
        YandexMetrica.setUserProfileID(acc.userId.toString())



        // A null birthDate leaves the age out of the metrics profile.
        val birthDate = acc.birthDate
        // The age is computed the same way as for the header, from seconds converted to
        // milliseconds, in whole years.
        val age = if (birthDate != null) Years.yearsBetween(LocalDate(Date(birthDate * 1000L)), LocalDate()) else null
        val builder = UserProfile.newBuilder()
                .apply(Attribute.name().withValue(acc.firstName ?: acc.userName!!))
                .apply(Attribute.gender().withValue(
                        if (acc.sexId == 1) GenderAttribute.Gender.MALE
                        else if (acc.sexId == 2) GenderAttribute.Gender.FEMALE
                        else GenderAttribute.Gender.OTHER))
                .apply(Attribute.customString("Country").withValue(acc.country ?: "Russia"))
                .apply(Attribute.customString("City").withValue(acc.city ?: "Moscow"))
                .apply(Attribute.customBoolean("HasYaMax").withValue(acc.isYaMaxEnabled))
        if (age != null) builder.apply(Attribute.birthDate().withAge(age.years))
        val profile1 = builder.build()

        YandexMetrica.reportUserProfile(profile1)

        // The progress indicator is hidden one second later, whether or not the verification
        // request has returned by then.
        Handler().postDelayed({
            showProgress(false)

        }, 1000)


    }


    /**
     * Disposes the previous request first, so repeated getInfo calls leave only one verification
     * request running.
     */
    private fun getVerifyList() {

        disposableVerify?.dispose()
        disposableVerify = yammyService2.value.getVerifyList(0L).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    if (it.isStatus) {

                        if (it.data != null) {
                            // The data is matched by its string form, so each code counts as
                            // present if it appears anywhere in that text. Each match loads the
                            // colored icon into the view with the matching id, and codes that are
                            // absent leave their view as it was.
                            val list = it.data.toString()
                            if (list.contains("VK")) {
                                Glide.with(context!!).load(R.drawable.vk_new_normal).into(requireView().findViewById(R.id.vk))
                            }
                            if (list.contains("FB")) {
                                Glide.with(context!!).load(R.drawable.fb_new_normal).into(requireView().findViewById(R.id.fb))
                            }
                            if (list.contains("TW")) {
                                Glide.with(context!!).load(R.drawable.twitter_new_normal).into(requireView().findViewById(R.id.tw))
                            }
                            if (list.contains("IG")) {
                                Glide.with(context!!).load(R.drawable.insta_new_normal).into(requireView().findViewById(R.id.ig))
                            }
                            if (list.contains("OK")) {
                                Glide.with(context!!).load(R.drawable.ok_new_normal).into(requireView().findViewById(R.id.ok))
                            }
                            if (list.contains("GG")) {
                                Glide.with(context!!).load(R.drawable.google_new_normal).into(requireView().findViewById(R.id.gg))
                            }
                        }
                    } else {
                        // This branch is reached only when isStatus is false, so the inner check
                        // goes to its final else and setOnMaintenance runs.
                        if (it.isStatus) {
                            if (it.code == 500) {
                                setOnMaintenance()
                            } else if (it.code == 400) {
                                setOnMaintenance()
                            }
                        } else {
                            setOnMaintenance()
                        }
                    }

                }, {

                    // Errors are only logged, and the icons keep their earlier state.
                    Log.d(this::class.java.name, "Can't getVerifyList" + it.message)
                })

    }

    /**
     * Reads the stored JSON independently of userProfile, so it can run from onStart or onVisible
     * before getInfo has drawn anything. A null stored profile skips all four indicators.
     */
    fun checkStrawberries() {

        val profile = Gson().fromJson<PublicProfile>(Prefs.getString("my_profile_public", null),
                PublicProfile::class.java)

        if (profile != null) {

            // Each of the four sections follows the same rule. A section that is present and
            // hidden gets the closed icon on a white border, one that is present and shown gets
            // the open icon on a white border, and one that is absent gets the disabled icon on a
            // transparent border.
            if (profile.hasPrivateProfile) {


                if (profile.isPrivateProfileHidden) {

                    requireView().findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_close_icon)

                    requireView().findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_white)

                } else {
                    requireView().findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                    requireView().findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_white)

                }

            } else {

                requireView().findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_transparent2)

                requireView().findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
            }


            // The second indicator follows the same rule for the general-info section.
            if (profile.hasPrivateProfileGeneralInfo) {


                if (profile.isPrivateProfileGeneralInfoHidden) {

                    requireView().findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                    requireView().findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_white)
                } else {
                    requireView().findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                    requireView().findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_white)

                }

            } else {

                requireView().findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_transparent2)

                requireView().findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
            }

            // The third indicator follows the same rule for the private-interests section.
            if (profile.hasPrivateProfilePrivateInteresets) {


                if (profile.isPrivateProfilePrivateInteresetsHidden) {

                    requireView().findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                    requireView().findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_white)
                } else {
                    requireView().findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                    requireView().findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_white)

                }

            } else {
                requireView().findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_transparent2)

                requireView().findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
            }

            // The fourth indicator follows the same rule for the private-preferences section.
            if (profile.hasPrivateProfilePrivatePreferences) {


                if (profile.isPrivateProfilePrivatePreferencesHidden) {

                    requireView().findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                    requireView().findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_white)
                } else {
                    requireView().findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                    requireView().findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_white)

                }

            } else {
                requireView().findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_transparent2)

                requireView().findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
            }


        }
        // The photo strip is redrawn here only while the companion flag check is true. Doing so
        // needs a stored profile, and the same empty-photo rule applies as in getInfo.
        if (check) {


            val p = profile
            val emptyPh: Boolean = p!!.photos.size == 1 && p.photos[0].id == 0 && p.photos[0].url == null


            if (p.photos.isNotEmpty() && !emptyPh) {

                requireView().findViewById<TextView>(R.id.photosCountPublic).text = p.photos.size.toString()
                photosAdapter.setList(p.photos.toMutableList())
                requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).run {
                    setRecyclerView(requireView().findViewById(R.id.rvPhotos))
                    forceUpdateItemCount()
                }
            } else {
                requireView().findViewById<ImageView>(R.id.noPhotoPlaceholder).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvPhotos).visibility = View.GONE
                requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.photosCount).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.frameLayout).setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
            }

            // The flag is cleared after one redraw, so later calls draw only the indicators until
            // check is set again.
            check = false
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The verification callback loads into this view, so it is cancelled once the view is
        // gone.
        disposableVerify?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The profile fetch is cancelled only when the fragment itself is destroyed, not when its
        // view is.
        disposableInfo?.dispose()
    }


    companion object {

        /**
         * Companion fields are shared by every instance of this fragment. check turns on a single
         * photo redraw in checkStrawberries.
         */
        var check: Boolean = false

        /**
         * Reset to false before each post-upload refetch. Nothing in this class reads it.
         */
        var isLoadingFinished: Boolean = false


        val LOG_TAG: String = "FragmentMyPublicProfile"


        val REQUEST_VIDEO_CAPTURE: Int = 200

        /**
         * Matched in onActivityResult to tell a gallery pick apart from the cropper's result.
         */
        private val GALLERY_REQUEST_CODE: Int = 100

        val CAMERA_CAPTURE_IMAGE_REQUEST_CODE: Int = 200

        val MEDIA_TYPE_IMAGE: Int = 1

        val BITMAP_SAMPLE_SIZE: Int = 8

        val GALLERY_DIRECTORY_NAME: String = "Yammy Camera"

        val IMAGE_EXTENSION: String = "jpg"

    }
}
