/*
 * Takes a photo with the CameraView library, shows it in a preview dialog and, on confirm, saves
 * it as a JPEG and handles it according to the caller tag in fromWhere. onStart reads the caller
 * tag and two user ids from the arguments, then picks the lens. capturePhoto asks for a picture,
 * and the listener's onPictureTaken passes the bytes through onPicture to showPreviewDialog, which
 * decodes and displays them. Depending on the tag, confirm either uploads the file (profile photo,
 * private photo, chat message or verification image) or hands its path back through the
 * companion's photoUri or a new fragment's "uri" argument before navigating. Every upload reuses
 * the single disposable slot, and companion fields carry state to other screens across instances.
 */
package com.velrato.yammypremium.fragments.camera

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Size
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.util.convertStringToProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.camera_fragment_layout.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The capture fields are written by capturePhoto and read back by onPicture and showPreviewDialog,
 * so one capture is tracked at a time.
 */
class CameraNewFragmen : BaseFragment() {
    /**
     * SystemClock.elapsedRealtime of the last confirm tap that got past the 2000 ms check in the
     * confirm handler.
     */
    var mLastClickTime: Long = 0
    /**
     * showPreviewDialog dereferences this with !!, so it must be non-null while the dialog is
     * built; onPicture falls back to camera.pictureSize to ensure that.
     */
    private var mCaptureNativeSize: Size? = null
    private var mCaptureTime: Long = 0
    /**
     * Set by capturePhoto and cleared at the start of onPicture; while it is set, further captures
     * and camera toggles are ignored.
     */
    private var mCapturingPicture: Boolean = false
    private var mCapturingVideo: Boolean = false
    var imgCapture: ImageView? = null
    var imgTogle: ImageView? = null
    /**
     * The file most recently written by saveImage; each save overwrites it.
     */
    lateinit var croppedFile: File
    /**
     * Assigned in the decode callback together with decoded; the confirm handler returns early
     * while decoded is null, so this is always initialized before any branch reads it.
     */
    private lateinit var newBitmap: Bitmap

    companion object {

        /**
         * Only the caller tag is stored, so onStart's getLong calls for the two user ids return
         * the Bundle default of 0.
         */
        fun newInstance(way: String): CameraRegistrationFragment {
            val ussssers = Bundle()
            ussssers.putString(ARG_WAY, way)
            val fragmentHome = CameraRegistrationFragment()
            fragmentHome.arguments = ussssers
            return fragmentHome
        }

        val ARG_WAY = "from_where"

        /**
         * Read by goToProfile after a PhotoRequiredPopup upload: 0 means just go back, any other
         * id opens that user's profile; both fields are reset after use.
         */
        var goToUserId: Long = 0
        var goToPrivate: Boolean = false

        val ARG_USER_ID = "user_id"
        val ARF_FROM_SER_ID = "from_user_id"

        /**
         * userId is read back as id1 and user2Id as id2; uploadImageMessage sends id2 as ToUserId
         * and reopens ChatRoomFragment with (id2, id1).
         */
        fun newInstanceForChat(way: String, userId: Long, user2Id: Long):
                CameraRegistrationFragment {
            val ussssers = Bundle()
            ussssers.putString(ARG_WAY, way)
            ussssers.putLong(ARG_USER_ID, userId)
            ussssers.putLong(ARF_FROM_SER_ID, user2Id)
            val fragmentHome = CameraRegistrationFragment()
            fragmentHome.arguments = ussssers
            return fragmentHome
        }

        var ARG_FOR_ME = "arg_for_me"
        /**
         * Set to "update_chat" after a chat image is sent successfully; nothing in this class
         * reads it.
         */
        var argForUpdate: String? = null
        var isSuccess: Boolean = false
        /**
         * Path of the saved photo left for the previous screen by the branches that go back
         * without uploading; the CameraFragmentAboutMyself branch clears it again.
         */
        var photoUri: String? = null
        var isNeedToMove: Boolean = false
    }

    var fromWhere: String? = null
    /**
     * True whenever the opened camera's facing is anything other than BACK; it controls mirroring
     * in both the preview and rotateBitmap.
     */
    var isFace: Boolean = false

    var camType: String? = null
    var id1: Long = 0
    var id2: Long = 0
    /**
     * Holds the upload subscription that is current; each upload method disposes the previous one
     * before subscribing, and onDestroy disposes whatever is left.
     */
    private var disposable: Disposable? = null

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Arguments are read with !!, so the fragment must be created through one of the companion
        // factories or with some other arguments bundle.
        fromWhere = arguments!!.getString(ARG_WAY)
        id1 = arguments!!.getLong(ARG_USER_ID)
        id2 = arguments!!.getLong(ARF_FROM_SER_ID)
        // The lens is chosen only when the camera is not already running: back for
        // ChatRoomFragment, front for every other tag. onResume calls start again right after.
        if (!camera.isStarted) {
            if (fromWhere.toString() == "ChatRoomFragment") {
                camera.facing = Facing.BACK
            } else {
                camera.facing = Facing.FRONT
            }
            camera.start()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.camera_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Turns on the library's most detailed logging for the camera.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE)

        camera.addCameraListener(object : CameraListener() {
            override fun onCameraOpened(options: CameraOptions) {
                // The facing is compared by its name string, so isFace is true for every value
                // except BACK.
                camType = camera?.facing.toString()
                isFace = camType != "BACK"
            }

            // The library delivers the captured JPEG bytes here, after capturePicture was called.
            override fun onPictureTaken(jpeg: ByteArray) {
                onPicture(jpeg)
            }
        })

        imgCapture = view.findViewById(R.id.capturePhoto)
        imgTogle = view.findViewById(R.id.toggleCamera)

        imgCapture!!.setOnClickListener {
            capturePhoto()
        }

        imgTogle!!.setOnClickListener {
            toggleCamera()
        }

    }


    /**
     * Clears the capture guard before anything else, so a new capture is possible as soon as the
     * preview opens.
     */
    private fun onPicture(jpeg: ByteArray) {
        mCapturingPicture = false
        var callbackTime = System.currentTimeMillis()
        if (mCapturingVideo) return
        // When capturePhoto did not record a time, 300 ms before this callback is used instead.
        if (mCaptureTime == 0L) mCaptureTime = callbackTime - 300
        // Fallback that keeps the !! dereferences in showPreviewDialog from throwing when capture
        // started outside capturePhoto.
        if (mCaptureNativeSize == null) mCaptureNativeSize = camera.pictureSize

        showPreviewDialog(jpeg)

        // Reset only after showPreviewDialog has returned; decodeBitmap already received the width
        // and height as plain values.
        mCaptureTime = 0
        mCaptureNativeSize = null
    }

    /**
     * Starts an asynchronous capture whose result comes back through the listener's onPictureTaken
     * and then onPicture.
     */
    private fun capturePhoto() {
        if (mCapturingPicture) return
        mCapturingPicture = true
        mCaptureTime = System.currentTimeMillis()
        mCaptureNativeSize = camera.pictureSize
        camera.capturePicture()
    }

    private fun toggleCamera() {
        if (mCapturingPicture) return
        // toggleFacing returns the new facing; the result is only logged, while isFace is updated
        // by onCameraOpened.
        when (camera?.toggleFacing()) {
            Facing.BACK -> {
                Log.e("cam", "cam fr is back")
            }
            Facing.FRONT -> {
                Log.e("cam", "cam fr is front")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        camera.start()
    }

    /**
     * Stops the camera while the fragment is paused; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        camera?.stop()

        if (fromWhere.toString() == "CameraFragmentAboutMyself") {
            showTabs(false)
        }
    }

    override fun onStop() {
        super.onStop()

        if (fromWhere.toString() == "CameraFragmentAboutMyself") {
            showTabs(false)
        }
    }

    override fun onDetach() {
        super.onDetach()

        if (fromWhere.toString() == "CameraFragmentAboutMyself") {
            showTabs(false)
        }
    }

    /**
     * Releases the camera and any running upload subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        camera?.destroy()
        disposable?.dispose()
        // For every caller tag except ChatRoomFragment, the tabs are shown again and the shared
        // progress indicator is hidden.
        if (fromWhere.toString() != "ChatRoomFragment") {
            showTabs(true)
            showProgress(false)
        } else if (fromWhere.toString() == "CameraFragmentAboutMyself") {

            Handler().postDelayed({
                showTabs(false)
            }, 50)

        }
    }

    /**
     * The preview dialog, kept in a field so the upload callbacks can hide its progress view and
     * dismiss it later.
     */
    var mDialog: Dialog? = null

    /**
     * Builds the preview and its two buttons. Cancel only dismisses the dialog, while confirm
     * saves the image and routes it by fromWhere. The dialog is shown at the end, before decoding
     * has necessarily finished.
     */
    private fun showPreviewDialog(im: ByteArray?) {
        // The bytes are held only weakly; when im is null, or the reference has been cleared by
        // the time get runs, the dialog is dismissed and nothing is shown.
        val image: WeakReference<ByteArray>? = if (im != null) WeakReference(im) else null
        // Needs an attached context because of the !!.
        mDialog = Dialog(context!!, R.style.CustomDialog)
        mDialog?.setCancelable(true)
        mDialog?.setContentView(R.layout.preview_fragment_layout)
        val fontNormal = App.fontNormal

        val bs = image?.get()
        if (bs == null) {
            mDialog?.dismiss()
            return
        }

        val imagePreview = mDialog?.findViewById<ImageView>(R.id.imagePreview)
        val cancelView = mDialog?.findViewById<TextView>(R.id.imageCancel)
        val confirmView = mDialog?.findViewById<TextView>(R.id.imageConfirm)


        val progressView = mDialog?.findViewById<FrameLayout>(com.velrato.yammydating.R.id.progressView)
        var decoded: Bitmap? = null
        // The decoded bitmap arrives in the callback; until then decoded stays null and confirm
        // taps are ignored.
        CameraUtils.decodeBitmap(
            bs, mCaptureNativeSize!!.width,
            mCaptureNativeSize!!.height
        ) {
            imagePreview?.setImageBitmap(it)
            newBitmap = it
            decoded = it
            // The preview is flipped horizontally for the front camera, matching the mirroring
            // that rotateBitmap applies to the saved file.
            if (isFace) {
                imagePreview?.scaleX = -1f
            }

        }

        cancelView?.typeface = fontNormal
        confirmView?.typeface = fontNormal

        cancelView?.setOnClickListener {
            mDialog?.dismiss()
        }


        confirmView?.setOnClickListener {
            // This check also guarantees newBitmap has been assigned before any branch below uses
            // it.
            if (decoded == null) {
                return@setOnClickListener
            }
            // The progress view is made visible before the repeat-tap check, so a rejected tap
            // still leaves it showing.
            progressView?.visibility = View.VISIBLE

            // Debounce: for example, with a first tap at 10000 ms, a second tap at 11500 ms gives
            // 1500 < 2000 and is dropped, while one at 12100 ms goes through.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            // Stays null if no image was saved; it is then passed on as null.
            var photoFilePath: String? = null

            // Every branch ends with return, so the code after this when only runs for tags that
            // match no branch, including a null fromWhere, whose toString is "null".
            when (fromWhere.toString()) {
                "CameraFragmentMainFragment" -> {
                    if (image != null) {
                        // A 0-degree rotation, so the only change is mirroring for the front
                        // camera; the upload callback later hides the progress view and dismisses
                        // the dialog.
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadImage(newFile)
                    }
                    return@setOnClickListener
                }
                "PhotoRequiredPopup" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadImage(newFile)
                    }
                    return@setOnClickListener
                }
                "NewMyPrivateFragment" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadImagePrivate(newFile)
                    }
                    return@setOnClickListener
                }
                "HomeFragment_for_upload" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadImage(newFile)
                    }
                    return@setOnClickListener
                }
                "HomeFragment_for_upload_photo" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadImage(newFile)
                    }
                    return@setOnClickListener
                }
                "HomeFragment_for_verify" -> {

                    val frag = HomeFragment.newInstance()
                    val bundle = Bundle()

                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }

                    bundle.putString("uri", photoFilePath)
                    frag.arguments = bundle

                    mainActivity!!.hardReplaceFragment(frag)

                    return@setOnClickListener
                }
                "HomeFragment_Verif" -> {

                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }

                    photoUri = photoFilePath
                    replaceFragment(HomeFragment.newInstance(typeOfUsers = 0, genderIds = null,
                        matchesType = false,
                        uri = photoUri))
                    return@setOnClickListener
                }
                "Home_verification" -> {
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }
                    photoUri = photoFilePath
                    goBack()
                    return@setOnClickListener
                }
                "ChatRoomFragment" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadImageMessage(newFile)
                    }
                    return@setOnClickListener
                }
                "CameraFragmentAboutMyself" -> {
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }
                    photoUri = photoFilePath
                    FragmentMyNameAge2.avatarUploaded = false
                    FragmentMyNameAge2.avatarFile = File(photoUri!!)
                    photoUri = null
                    goBack()
                    mDialog?.dismiss()
                    return@setOnClickListener
                }
                "FragmentMyPublicProfile" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadImage(newFile)
                    }
                    return@setOnClickListener
                }
                "HotPage_Verification_For_Chat" -> {
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }
                    photoUri = photoFilePath
                    goBack()
                    return@setOnClickListener
                }
                "user_profile" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadVerification(newFile)
                    }
                    return@setOnClickListener
                }
                "UserPrivateProfile" -> {
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }
                    photoUri = photoFilePath
                    goBack()
                    return@setOnClickListener
                }
                "UserPublicProfile" -> {
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }
                    photoUri = photoFilePath
                    val toast = Toast.makeText(context!!.applicationContext, "Before goBack()",
                        Toast.LENGTH_SHORT)
                    toast.show()

                    goBack()

                    return@setOnClickListener
                }
                "chat_room_tag" -> {
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        val newFile = saveImage(newPhoto)
                        uploadVerification(newFile)
                    }
                    return@setOnClickListener
                }
                "SettingsFragment" -> {
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }
                    photoUri = photoFilePath

                    goBack()
                    return@setOnClickListener
                }
                "VerificationDialog_HotPage" -> {

                    val frag = HotPageFragment()
                    val bundle = Bundle()

                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }

                    bundle.putString("uri", photoFilePath)
                    frag.arguments = bundle

                    mainActivity!!.hardReplaceFragment(frag)

                    return@setOnClickListener
                }
                "VerificationPhotoDialog" -> {

                    val frag = HotPageFragment()
                    val bundle = Bundle()

                    if (image != null) {
                        val newPhoto = rotateBitmap(newBitmap, 0F)
                        photoFilePath = saveImage(newPhoto).absolutePath
                    }

                    bundle.putString("uri", photoFilePath)

                    frag.arguments = bundle

                    mainActivity!!.hardReplaceFragment(frag)

                    return@setOnClickListener
                }
            }
            // Default for unmatched tags: close the dialog, save the file, leave its path in
            // photoUri and go back.
            mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
            mDialog?.dismiss()

            if (image != null) {
                val newPhoto = rotateBitmap(newBitmap, 0F)
                photoFilePath = saveImage(newPhoto).absolutePath
            }
            photoUri = photoFilePath
            goBack()
        }
        mDialog?.show()
    }

    /**
     * Builds a new bitmap by rotating it by angle and, for the front camera, mirroring it
     * horizontally. Because preScale is used, the flip is applied to each point before the
     * rotation. For a back-camera shot with angle 0 the matrix stays the identity.
     */
    fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        var bitmap: Bitmap
        val matrix = Matrix()
        matrix.postRotate(angle)
        if (isFace) {
            matrix.preScale(-1F, 1F)
        }
        bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height,
            matrix, true)
        return bitmap
    }

    /**
     * Writes a full-quality JPEG into filesDir/saved_images and also stores the result in
     * croppedFile. The name has one-second resolution, so two saves within the same second target
     * the same file, and the older one is deleted first. A compress or write error is logged, the
     * partly written file is deleted, and the File is still returned.
     */
    private fun saveImage(finalBitmap: Bitmap): File {

        // Files go under the app's private filesDir; mkdirs does nothing when the folder already
        // exists.
        val root = context!!.filesDir.toString() + "/saved_images"
        val myDir = File(root)
        myDir.mkdirs()
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val fileName = "Shutta_" + timeStamp + ".jpg"
        croppedFile = File(myDir, fileName)
        if (croppedFile.exists())
            croppedFile.delete()
        try {
            // use closes the stream even when compress or flush throws, and the catch block below
            // then deletes the file.
            FileOutputStream(croppedFile).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

        } catch (e: Exception) {
            Log.d(javaClass.name, "Can't finalBitmap.compress" + e.message)
            croppedFile.delete()
        }
        return croppedFile
    }

    /**
     * Uploads the file as the "Photos" part. On success it fetches the private and public
     * profiles, caches both as JSON in Prefs, closes the dialog and navigates according to
     * fromWhere. Any error is logged and only closes the dialog, leaving the camera screen open.
     */
    private fun uploadImage(file: File) {

        val photo = MultipartBody.Part.createFormData("Photos",
            "image.jpg",
            RequestBody.create(MediaType.parse("image/png"),
                file))

        val photoUpload = yammyService.value.uploadPhotoObservable(photo)

        // Only one upload subscription is kept; an upload still running from an earlier tap is
        // disposed here.
        if (disposable != null) {
            disposable!!.dispose()
        }

        // The network call runs on a new thread and the results are handled on the main thread, so
        // the UI work in the callbacks is done there.
        disposable = photoUpload.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val myPrivateProfile = yammyService.value.getPrivateProfileInfoObservable(0)
                val myPublicProfile = yammyService.value.getPublicProfileInfoObservable(0, 0)

                // zipWith emits one Pair only after both profile requests have emitted; if either
                // fails, the error handler below runs.
                myPrivateProfile.zipWith(myPublicProfile, BiFunction { t1, t2 ->
                    Pair(t1, t2)
                })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val gson = Gson()
                        val json = gson.toJson(it.first.data)
                        // The public profile data is converted with convertStringToProfile before
                        // it is serialized; the private one is stored as received.
                        Prefs.putString("my_profile_public", gson.toJson(it.second.data!!.convertStringToProfile()))
                        Prefs.putString("my_profile_private", json)
                        // Both cache timestamps use SystemClock.elapsedRealtime.
                        Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                        mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                        mDialog?.dismiss()

                        // With no target user it just goes back. Otherwise it removes the
                        // PhotoRequiredPopup fragment, adds that user's profile on top under the
                        // tag "profile_tag_public" with a back-stack entry, and resets the
                        // companion target so the next upload does not reuse it.
                        fun goToProfile() {
                            if (goToUserId == 0L) {
                                goBack()
                            } else {
                                val fragment = mainActivity!!.supportFragmentManager.findFragmentByTag("PhotoRequiredPopup")
                                fragment?.let {
                                    mainActivity!!.supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                                }
                                mainActivity!!.fragment = NewUserProfileFragment.newInstance(goToUserId, "hot", goToPrivate)
                                val fTrans = mainActivity!!.supportFragmentManager
                                    .beginTransaction()
                                fTrans.add(R.id.placeholder, mainActivity!!.fragment!!, "profile_tag_public")
                                fTrans.addToBackStack(null)
                                fTrans.commit()
                            }
                            goToUserId = 0L
                            goToPrivate = false
                        }

                        // After a successful upload, HomeFragment_for_upload and any other
                        // unlisted tag fall through to goBack.
                        when (fromWhere.toString()) {
                            "CameraFragmentMainFragment" -> {
                                goBack()
                            }
                            "HomeFragment_for_upload_photo" -> {

                                val fr = NewMyProfileFragment()
                                mainActivity!!.hardReplaceFragment(fr)
                            }
                            "PhotoRequiredPopup" -> {
                                goToProfile()
                            }
                            "FragmentMyPublicProfile" -> {
                                // Replaces the current screen with the caller's own profile screen
                                // and sets the "is_need_scroll_public" flag in its arguments.
                                val fragment = NewMyProfileFragment()
                                val bundle = Bundle()
                                bundle.putBoolean("is_need_scroll_public", true)
                                fragment.arguments = bundle
                                mainActivity!!.supportFragmentManager
                                    .beginTransaction()
                                    .replace(R.id.placeholder, fragment)
                                    .commitAllowingStateLoss()
                            }
                            else -> {
                                goBack()
                            }
                        }
                    },
                        {
                            Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + it.message)
                            mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                            mDialog?.dismiss()
                        })
            },
                {
                    Log.d(javaClass.name, "Can't uploadPhotoObservable" + it.message)
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                })
    }


    /**
     * Same flow as uploadImage, but it uses the private-photo endpoint and, on success, always
     * replaces the screen with NewMyProfileFragment and the "is_need_scroll_private" flag.
     */
    private fun uploadImagePrivate(file: File) {

        val photo = MultipartBody.Part.createFormData("Photos",
            "image.jpg",
            RequestBody.create(MediaType.parse("image/png"),
                file))

        val photoUpload = yammyService.value.uploadPrivatePhotoObservable(photo)

        if (disposable != null) {
            disposable!!.dispose()
        }
        disposable = photoUpload.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val myPrivateProfile = yammyService.value.getPrivateProfileInfoObservable(0)
                val myPublicProfile = yammyService.value.getPublicProfileInfoObservable(0, 0)

                myPrivateProfile.zipWith(myPublicProfile, BiFunction { t1, t2 ->
                    Pair(t1, t2)
                })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        val gson = Gson()
                        val json = gson.toJson(it.first.data)
                        Prefs.putString("my_profile_public", gson.toJson(it.second.data!!.convertStringToProfile()))
                        Prefs.putString("my_profile_private", json)
                        Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                        mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                        mDialog?.dismiss()

                        val fragment = NewMyProfileFragment.newInstance(true)
                        val bundle = Bundle()
                        bundle.putBoolean("is_need_scroll_private", true)
                        fragment.arguments = bundle
                        mainActivity!!.supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.placeholder, fragment)
                            .commitAllowingStateLoss()
                    },
                        {
                            Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + it.message)
                            mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                            mDialog?.dismiss()
                        })
            },
                {
                    Log.d(javaClass.name, "Can't uploadPrivatePhotoObservable" + it.message)
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                })
    }

    /**
     * Sends the file as the "Image" part together with "ToUserId" taken from id2. A positive
     * status reopens the chat; otherwise the error code in the response data chooses what happens
     * next.
     */
    private fun uploadImageMessage(file: File) {

        val photo = MultipartBody.Part.createFormData("Image",
            "image.jpg",
            RequestBody.create(
                MediaType.parse("image/png"),
                file
            ))

        val toUserId = MultipartBody.Part.createFormData("ToUserId", id2.toString())

        if (disposable != null) {
            disposable!!.dispose()
        }
        disposable = yammyService2.value.sendMessage1Observable(photo, toUserId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe(
                {
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()

                    // On success only the ChatRoomFragment tag navigates: it sets argForUpdate and
                    // replaces the screen with the chat, passing id2 and id1 in that order.
                    if (it.isStatus) {
                        when {
                            fromWhere.toString() == "ChatRoomFragment" -> {
                                argForUpdate = "update_chat"
                                replaceFragment(
                                    ChatRoomFragment.newInstance(
                                        id2,
                                        id1,
                                        "camera_preview"), false)
                            }
                        }
                    } else {
                        // The response data is cast without checks to maps read by the keys "code"
                        // and "localized", and the code is compared as a Double, for example
                        // 531.0.
                        val code = (it.data as Map<String, Double>)["code"]
                        val message = (it.data as Map<String, String>)["localized"]
                        when (code) {
                            // Code 531.0 hides the shared progress indicator and replaces the
                            // screen with GetYamaxFragment.
                            531.0 -> {
                                showProgress(false)

                                val yamaxFragment = GetYamaxFragment()
                                replaceFragment(yamaxFragment, true)

                            }
                            // Code 545.0 does nothing further, and the dialog has already been
                            // dismissed above.
                            545.0 -> {
                            }
                            else -> {
                                // Any other code shows the server's localized message and goes
                                // back.
                                val toast = Toast.makeText(context!!.applicationContext, message!!, Toast.LENGTH_SHORT)
                                toast.show()
                                showProgress(false)
                                goBack()
                            }
                        }
                    }
                },
                {
                    Log.d(javaClass.name, "Can't sendMessage1Observable" + it.message)
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                })
    }

    /**
     * Uploads a verification image with gesture id "1". The file is deleted as soon as the upload
     * succeeds or fails.
     */
    private fun uploadVerification(image: File) {

        val photo = MultipartBody.Part.createFormData("Image",
            "image.jpg",
            RequestBody.create(MediaType.parse("image/png"),
                image))

        // The gesture id is always the string "1".
        val verificationGestureId = MultipartBody.Part.createFormData("VerificationGestureId", "1")

        if (disposable != null) {
            disposable!!.dispose()
        }
        disposable = yammyService.value.uploadVerificationImage(photo, verificationGestureId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                image.delete()
                mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                mDialog?.dismiss()
                // The screen is left only on success; after a failure the user stays on the camera
                // with the dialog closed.
                goBack()
            },
                {
                    Log.d(javaClass.name, "Can't uploadVerificationImage" + it.message)
                    image.delete()
                    mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                })
    }

}

/**
 * Extension on the companion that sets the shared isSuccess flag.
 */
fun CameraNewFragmen.Companion.setSuccess(v: Boolean) { isSuccess = v }
