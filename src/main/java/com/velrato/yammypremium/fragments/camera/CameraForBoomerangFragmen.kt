/*
 * Records a short video clip, turns it into a looping forward-then-backward GIF through a chain of
 * FFmpeg commands, previews it in a dialog and uploads it as a public or private profile photo.
 * The origin string given to newInstance sets the camera facing on start, picks the upload path on
 * confirm and decides whether tabs come back on destroy. Control runs from the capture button to
 * captureVideo, then through the camera listener to onVideo. In onVideo, each FFmpeg callback
 * starts the next command only when the previous one succeeds, and the last success opens
 * showPreviewDialog. Output paths are kept in fields so the final step and the preview's cancel
 * button can delete the intermediate files, and the companion's goToUserId and goToPrivate are
 * shared across instances, read and reset after a public upload.
 */
package com.velrato.yammypremium.fragments.camera

import android.animation.Animator
import android.animation.AnimatorInflater
import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
import com.github.lzyzsd.circleprogress.DonutProgress
import com.google.gson.Gson
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.SessionType
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Instances must come from newInstance, because onStart reads ARG_WAY from the arguments with a
 * non-null assertion and would throw on a fragment built without them.
 */
class CameraForBoomerangFragmen : BaseFragment() {

    companion object {
        /**
         * Bundle key for the caller's origin; the values compared later are "ChatRoomFragment",
         * "FragmentMyPublicProfile" and "PhotoRequiredPopup", and any other value takes the
         * private upload path.
         */
        val ARG_WAY = "from_where"

        /**
         * Companion state shared by all instances: when nonzero after a "PhotoRequiredPopup"
         * public upload, that user's profile is opened instead of going back, then it is reset to
         * 0.
         */
        var goToUserId = 0L
        /**
         * Passed as the third argument to NewUserProfileFragment.newInstance alongside goToUserId
         * and reset to false after that upload.
         */
        var goToPrivate = false

        /**
         * Stores the origin string in the arguments bundle, which onStart later reads into
         * fromWhere.
         */
        fun newInstance(way: String): CameraForBoomerangFragmen {
            val args = Bundle()
            args.putString(ARG_WAY, way)
            val fragment = CameraForBoomerangFragmen()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Blinking animator on the donut progress ring while recording; cancelled in onVideo once the
     * clip arrives.
     */
    private var set: Animator? = null

    /**
     * Guards checked before starting a capture or toggling the camera; mCapturingVideo is set when
     * recording starts and cleared in onVideo, so a second tap during recording is ignored.
     */
    private var mCapturingPicture: Boolean = false
    private var mCapturingVideo: Boolean = false

    private var camera: CameraView? = null
    private var mCaptureTime: Long = 0L
    var imgCapture: ImageView? = null
    var imgTogle: ImageView? = null
    private var mDialog: Dialog? = null

    /**
     * Elapsed-realtime milliseconds of the last accepted confirm click, used for a 2000 ms
     * debounce in showPreviewDialog.
     */
    var mLastClickTime: Long = 0
    /**
     * The four paths are filled in by onVideo for the reversed clip, the joined clip, the sped-up
     * clip and the final GIF.
     */
    private var pathForReverseVideo: String? = null
    private var pathForConcateVideo: String? = null
    private var pathForFastVideo: String? = null
    private var pathFroGif: String? = null
    private var fFmpeg: FFmpeg? = null
    /**
     * Origin string copied from ARG_WAY in onStart and used by onDestroy, showPreviewDialog and
     * uploadImage.
     */
    var fromWhere: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.camera_boomerang_layout, container, false)
    }

    /**
     * Hides the tabs and starts the camera only if it is not already running. The chat room origin
     * gets the back lens and every other origin the front lens, so a running camera keeps its
     * current facing. camera is non-null here because onViewCreated runs before onStart.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)
        fromWhere = arguments!!.getString(ARG_WAY)
        val tmpCamera = camera!!
        if (!tmpCamera.isStarted) {
            if (fromWhere == "ChatRoomFragment") {
                tmpCamera.facing = Facing.BACK
            } else {
                tmpCamera.facing = Facing.FRONT
            }
            tmpCamera.start()
        }
    }

    /**
     * Finds the camera view and wires the capture and toggle buttons. The camera listener does
     * work only in onVideoTaken, which forwards the recorded file to onVideo; picture and open
     * events are ignored.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CameraLogger.setLogLevel(0)
        camera = view.findViewById<View>(com.velrato.yammydating.R.id.camera) as CameraView?
        camera!!.addCameraListener(object : CameraListener() {
            override fun onCameraOpened(options: CameraOptions?) {}

            override fun onPictureTaken(jpeg: ByteArray?) {

            }

            override fun onVideoTaken(video: File?) {
                super.onVideoTaken(video)
                // The non-null assertion expects the library to always deliver a file when a
                // recording finishes.
                onVideo(video!!)
            }
        })
        imgCapture = view.findViewById(R.id.capturePhoto)
        imgTogle = view.findViewById(R.id.toggleCamera)
        imgCapture!!.setOnClickListener {
            captureVideo()
        }
        imgTogle!!.setOnClickListener {
            toggleCamera()
        }
    }

    /**
     * The progress ring is shown and starts blinking before the guard checks run. Recording then
     * starts only when the camera is in video session mode and no capture is flagged. The 1500
     * passed to startCapturingVideo is a duration limit in milliseconds, after which the library
     * ends the recording and calls onVideoTaken.
     */
    private fun captureVideo() {
        view!!.findViewById<DonutProgress>(R.id.donut_progress).visibility = View.VISIBLE
        set = AnimatorInflater.loadAnimator(context, R.animator.blinking_animation)
        set?.interpolator = DecelerateInterpolator()
        set?.setTarget(view!!.findViewById<DonutProgress>(R.id.donut_progress))
        set?.start()

        // Identity comparison is equivalent to equality here, since enum constants are singletons.
        if (camera?.sessionType !== SessionType.VIDEO) return
        if (mCapturingPicture || mCapturingVideo) return
        mCapturingVideo = true
        camera?.startCapturingVideo(null, 1500)
    }

    /**
     * Switches between front and back lenses unless a picture capture is flagged; the new facing
     * returned by toggleFacing is only logged.
     */
    private fun toggleCamera() {
        if (mCapturingPicture) return
        when (camera?.toggleFacing()) {
            Facing.BACK -> {
                Log.e("cam", "cam fr is back")
            }
            Facing.FRONT -> {
                Log.e("cam", "cam fr is front")
            }
        }
    }

    /**
     * onResume and onPause pair camera start and stop with the fragment's visibility; onStart may
     * already have started it, and the start in onResume runs without checking isStarted.
     */
    override fun onResume() {
        super.onResume()
        camera!!.start()
    }

    override fun onPause() {
        super.onPause()
        camera!!.stop()
    }

    /**
     * Releases the camera and restores the tabs hidden in onStart, except for the chat room
     * origin, which leaves them hidden.
     */
    override fun onDestroy() {
        super.onDestroy()
        camera!!.destroy()
        if (fromWhere != "ChatRoomFragment") {
            showTabs(true)
        }
    }

    /**
     * Clears the recording flag, stops the blinking and hides the ring before processing. Each
     * path takes its own currentTimeMillis reading under the app's private files directory, for
     * example filesDir + "/testReverse_" + millis + ".mp4", so repeated recordings do not
     * overwrite each other.
     */
    private fun onVideo(video: File) {
        mCapturingVideo = false
        set?.cancel()
        view!!.findViewById<DonutProgress>(R.id.donut_progress).visibility = View.GONE

        pathForReverseVideo = context!!.filesDir.absolutePath + "/testReverse_" + System.currentTimeMillis() + ".mp4"

        pathForConcateVideo = context!!.filesDir.absolutePath + "/testConcatination_" + System.currentTimeMillis() + ".mp4"

        pathForFastVideo = context!!.filesDir.absolutePath + "/testFastmotion_" + System.currentTimeMillis() + ".mp4"

        pathFroGif = context!!.filesDir.absolutePath + "/testBoomer_" + System.currentTimeMillis() + ".gif"

        // All four commands run on this local instance; the fFmpeg field is only reassigned inside
        // the callbacks.
        val ffmpeg = FFmpeg.getInstance(context)
        try {
            // Reverse the clip, append it to the original, speed it up, then convert the result to a GIF
            ffmpeg.loadBinary(object : LoadBinaryResponseHandler() {
                // Each failure point in the chain reacts the same way: a toast, leaving the screen
                // with goBack and showing the tabs again.
                override fun onFailure() {
                    App.toast(getString(R.string.device_doesnt_support_bumerang))
                    goBack()
                    showTabs(true)
                }

                override fun onSuccess() {
                    fFmpeg = FFmpeg.getInstance(context)

                    try {

                        // First step: the reverse video filter writes the frames in reverse order
                        // to pathForReverseVideo, using the fastest encoder preset to keep
                        // processing short.
                        ffmpeg.execute(arrayOf("-i", video.absolutePath, "-preset", "ultrafast", "-vf", "reverse", pathForReverseVideo), object : ExecuteBinaryResponseHandler() {

                            override fun onSuccess(message: String?) {
                                fFmpeg = FFmpeg.getInstance(context)
                                try {
                                    // Second step: concat=n=2:v=1:a=0 joins the original and the
                                    // reversed clip as one video stream with no audio, so a 1.5 s
                                    // recording becomes about 3 s of forward-then-backward motion.
                                    ffmpeg.execute(arrayOf("-i", video.absolutePath, "-i", pathForReverseVideo, "-preset", "ultrafast", "-filter_complex", "concat=n=2:v=1:a=0", pathForConcateVideo), object : ExecuteBinaryResponseHandler() {

                                        override fun onSuccess(message: String?) {
                                            fFmpeg = FFmpeg.getInstance(context)
                                            try {
                                                // Third step: setpts=0.5*PTS halves every timestamp,
                                                // doubling the speed, so the 3 s joined clip plays
                                                // in about 1.5 s. -map keeps only the filtered
                                                // video, encoded with mpeg4 at 800k bitrate and 30
                                                // fps.
                                                ffmpeg.execute(arrayOf("-i", pathForConcateVideo, "-preset", "ultrafast", "-filter_complex", "[0:v]setpts=0.5*PTS[v]", "-map", "[v]", "-b:v", "800k", "-r", "30", "-vcodec", "mpeg4", pathForFastVideo), object : ExecuteBinaryResponseHandler() {

                                                    override fun onSuccess(message: String?) {
                                                        fFmpeg = FFmpeg.getInstance(context)
                                                        try {
                                                            // Last step: FFmpeg picks GIF output from the .gif
                                                            // extension of pathFroGif.
                                                            ffmpeg.execute(arrayOf("-i", pathForFastVideo, "-preset", "ultrafast", pathFroGif), object : ExecuteBinaryResponseHandler() {

                                                                override fun onStart() {
                                                                }

                                                                override fun onFinish() {
                                                                }

                                                                // Removes the three intermediate videos first. If
                                                                // the fragment is no longer attached or has no view,
                                                                // the GIF is deleted too and nothing is shown,
                                                                // because the progress overlay and the dialog both
                                                                // need the attached view and context.
                                                                override fun onSuccess(message: String?) {
                                                                    File(pathForReverseVideo).delete()
                                                                    File(pathForConcateVideo).delete()
                                                                    File(pathForFastVideo).delete()
                                                                    if (!isAdded || view == null) {
                                                                        File(pathFroGif).delete()
                                                                        return
                                                                    }
                                                                    view!!.findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                                                                    showPreviewDialog(File(pathFroGif))
                                                                }

                                                                override fun onProgress(message: String?) {
                                                                    Log.e("onProgress", message.toString())
                                                                }

                                                                override fun onFailure(message: String?) {
                                                                    Log.e("onFailure", message.toString())
                                                                    App.toast(getString(R.string.device_doesnt_support_bumerang))
                                                                    goBack()
                                                                    showTabs(true)
                                                                }
                                                            })
                                                        } catch (e: FFmpegCommandAlreadyRunningException) {
                                                            // execute throws this when another FFmpeg command is
                                                            // still running on the instance; it is handled like
                                                            // a command failure.
                                                            Log.d(javaClass.name, "Can't boomerang creation" + e.message)
                                                            App.toast(getString(R.string.device_doesnt_support_bumerang))
                                                            goBack()
                                                            showTabs(true)

                                                        }

                                                    }

                                                    override fun onStart() {
                                                    }

                                                    override fun onFinish() {
                                                    }

                                                    override fun onProgress(message: String?) {
                                                        Log.e("onProgress", message.toString())
                                                    }

                                                    override fun onFailure(message: String?) {
                                                        Log.e("onFailure", message.toString())

                                                        App.toast(getString(R.string.device_doesnt_support_bumerang))
                                                        goBack()
                                                        showTabs(true)
                                                    }
                                                })
                                            } catch (e: FFmpegCommandAlreadyRunningException) {
                                                Log.d(javaClass.name, "device does not support boomerang creation" + e.message)
                                                App.toast(getString(R.string.device_doesnt_support_bumerang))
                                                goBack()
                                                showTabs(true)
                                            }
                                        }

                                        override fun onStart() {
                                        }

                                        override fun onFinish() {
                                        }

                                        override fun onProgress(message: String?) {
                                            Log.e("onProgress", message.toString())
                                        }

                                        override fun onFailure(message: String?) {
                                            Log.e("onFailure", message.toString())

                                            App.toast(getString(R.string.device_doesnt_support_bumerang))
                                            goBack()
                                            showTabs(true)
                                        }
                                    })
                                } catch (e: FFmpegCommandAlreadyRunningException) {
                                    Log.d(javaClass.name, "device does not support boomerang creation" + e.message)
                                    App.toast(getString(R.string.device_doesnt_support_bumerang))
                                    goBack()
                                    showTabs(true)
                                }
                            }

                            override fun onFinish() {
                            }

                            // Runs when the first command starts. It stops the camera and shows
                            // the progress overlay, which stays visible through all four steps
                            // until the final success hides it.
                            override fun onStart() {
                                camera?.stop()
                                view!!.findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                            }

                            override fun onProgress(message: String?) {
                                Log.e("onProgress", message.toString())
                            }

                            override fun onFailure(message: String?) {
                                Log.e("onFailure", message.toString())

                                App.toast(getString(R.string.device_doesnt_support_bumerang))
                                goBack()
                                showTabs(true)
                            }
                        }
                        )
                    } catch (e: FFmpegCommandAlreadyRunningException) {
                        Log.d(javaClass.name, "device does not support boomerang creation" + e.message)
                        App.toast(getString(R.string.device_doesnt_support_bumerang))
                        goBack()
                        showTabs(true)
                    }
                }

                override fun onStart() {
                }

                override fun onFinish() {
                }
            })
        } catch (e: FFmpegNotSupportedException) {
            // loadBinary throws this when the FFmpeg binary cannot be used on the device, and the
            // whole boomerang flow is abandoned.
            Log.d(javaClass.name, "device does not support boomerang creation" + e.message)
            App.toast(getString(R.string.device_doesnt_support_bumerang))
            goBack()
            showTabs(true)
        }
    }

    /**
     * Shows the GIF in a dialog with cancel and confirm buttons. The dialog is created only when a
     * context is present, and each later use of it goes through a safe call. Cancelling with back
     * deletes the GIF and restarts the camera.
     */
    fun showPreviewDialog(file: File) {
        mDialog = if (context == null) null else Dialog(context!!, R.style.CustomDialog)
        mDialog?.setCancelable(true)
        mDialog?.setOnCancelListener {
            file.delete()
            camera?.start()
        }
        mDialog?.setContentView(R.layout.preview_fragment_layout)

        val defaultFont = App.fontNormal

        val imagePreview = mDialog?.let { it.findViewById<View>(R.id.imagePreview) as ImageView }

        val imageCancel = mDialog?.let { it.findViewById<View>(R.id.imageCancel) as TextView }
        val imageConfirm = mDialog?.let { it.findViewById<View>(R.id.imageConfirm) as TextView }
        val progress = mDialog?.let { it.findViewById<View>(com.velrato.yammydating.R.id.progressView) as FrameLayout }

        imageCancel?.setTypeface(defaultFont)
        imageConfirm?.setTypeface(defaultFont)

        Glide.with(context!!)
                .asGif()
                .load(file)
                .into(imagePreview!!)

        imageCancel?.setOnClickListener {
            // The intermediate videos were normally already deleted in the final FFmpeg success;
            // File.delete just returns false for a missing file.
            File(pathForReverseVideo).delete()
            File(pathForConcateVideo).delete()
            File(pathForFastVideo).delete()
            file.delete()
            mDialog?.dismiss()
            camera?.start()
        }

        imageConfirm?.setOnClickListener {
            // The progress overlay appears even for a debounced click. For example, with
            // mLastClickTime at 10000, a click at 11500 is ignored (1500 < 2000), while one at
            // 12100 is accepted and stored.
            progress?.visibility = View.VISIBLE
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()

            // Only the public-profile and photo-required origins upload publicly; every other
            // origin, the chat room included, goes to the private upload.
            if (fromWhere == "FragmentMyPublicProfile" || fromWhere == "PhotoRequiredPopup") {
                uploadImage(file)
            } else {
                uploadImagePrivate(file)
            }
        }
        mDialog?.show()
    }

    /**
     * Uploads on a new thread and handles results on the main thread. On success it logs the
     * analytics event, then re-fetches the public profile and caches it. The GIF is deleted only
     * after that second call ends, because the request body streams from the file.
     */
    private fun uploadImage(file: File) {

        // Wraps the GIF file as the multipart form field "Photos" with the file name and media
        // type given here.
        val filePart = MultipartBody.Part.createFormData("Photos", "image.jpg", RequestBody.create(MediaType.parse("image/png"), file))
        yammyService.value.uploadPhotoObservable(filePart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    sendPhotoEvent()

                    yammyService.value.getPublicProfileInfoObservable(0, 0)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ t ->

                                val gson = Gson()
                                // Caches the converted profile as JSON together with an
                                // elapsed-realtime timestamp of when it was stored.
                                Prefs.putString("my_profile_public", gson.toJson(convertStringToProfile(t.data!!)))
                                Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                                mDialog?.findViewById<FrameLayout>(com.velrato.yammydating.R.id.progressView)?.visibility = View.GONE
                                mDialog?.dismiss()
                                file.delete()
                                // The photo-required flow either goes back or, with a pending user
                                // id, removes the popup fragment and adds that user's public
                                // profile on top with a back-stack entry. commitAllowingStateLoss
                                // lets these commits go through even after the activity state has
                                // been saved.
                                if (fromWhere == "PhotoRequiredPopup") {
                                    if (goToUserId == 0L) {
                                        goBack()
                                    } else {
                                        val fragment = mainActivity!!.supportFragmentManager.findFragmentByTag("PhotoRequiredPopup")
                                        if (fragment != null)
                                            mainActivity!!.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                                        mainActivity!!.fragment = NewUserProfileFragment.newInstance(goToUserId, "hot", goToPrivate)
                                        val transaction = mainActivity!!.supportFragmentManager.beginTransaction()
                                        transaction.add(R.id.placeholder, mainActivity!!.fragment!!, "profile_tag_public")
                                        transaction.addToBackStack(null)
                                        transaction.commitAllowingStateLoss()
                                    }
                                    goToUserId = 0L
                                    goToPrivate = false
                                } else {
                                    // Any other public origin replaces the current screen with the
                                    // user's own profile.
                                    mainActivity!!.hardReplaceFragment(NewMyProfileFragment())
                                }
                            }, { throwable ->
                                Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + throwable.message)
                                mDialog?.findViewById<FrameLayout>(com.velrato.yammydating.R.id.progressView)?.visibility = View.GONE
                                mDialog?.dismiss()
                                file.delete()
                                goBack()
                            })
                }, { throwable ->
                    Log.d(javaClass.name, "Can't uploadPhotoObservable" + throwable.message)
                    // On upload failure the dialog is dismissed, but the GIF file is kept and the
                    // camera is not restarted here.
                    mDialog?.findViewById<FrameLayout>(com.velrato.yammydating.R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                })
    }


    /**
     * Sets the photo source and profile type as Amplitude user properties, then logs "Photo add".
     * A JSONException from put is only printed, and the properties object is still sent with
     * whatever was added before the error.
     */
    fun sendPhotoEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("photo_source", "boomerang")
            eventProperties.put("profile_type", "main")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Photo add")
    }

    /**
     * Same multipart upload to the private endpoint. On success it replaces the screen with
     * NewMyProfileFragment.newInstance(true); on failure it only dismisses the dialog, and neither
     * path deletes the GIF.
     */
    private fun uploadImagePrivate(file: File) {

        val filePart = MultipartBody.Part.createFormData("Photos", "image.jpg", RequestBody.create(MediaType.parse("image/png"), file))
        yammyService.value.uploadPrivatePhotoObservable(filePart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mDialog?.findViewById<FrameLayout>(com.velrato.yammydating.R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()
                    mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(true))
                }, { throwable ->
                    Log.d(javaClass.name, "Can't uploadPrivatePhotoObservable" + throwable.message)
                    mDialog?.findViewById<FrameLayout>(com.velrato.yammydating.R.id.progressView)?.visibility = View.GONE
                    mDialog?.dismiss()

                })
    }


}
