/*
 * Runs a camera preview that starts on the front lens, takes one photo at a time, shows it in a
 * preview dialog and, on confirm, writes it as a JPEG to app-private storage and hands the file to
 * RegistrationActivity. The capture button calls capturePhoto, which sets mCapturingPicture and
 * records the picture size. The camera's onPictureTaken callback then runs onPicture, which opens
 * the dialog. The dialog's decode callback stores newBitmap, and confirm passes it through
 * rotateBitmap and saveImage. mCapturingPicture blocks a second capture and lens toggling until
 * onPicture clears it, and mCaptureNativeSize must be set before the dialog opens.
 */
package com.velrato.yammypremium.fragments.camera

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Size
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.fragments.BaseFragment
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date

class CameraRegistrationFragment : BaseFragment() {

    /**
     * Companion values are shared by every instance. The argument keys have private setters, so
     * outside code can only read them. photoUri holds a path only while the confirm handler runs.
     */
    companion object {
        var photoUri: String? = null
        var ARG_WAY = "from_where"
            private set
        var ARF_FROM_SER_ID = "from_user_id"
            private set
        var ARG_USER_ID = "user_id"
            private set
        var goToPrivate: Boolean = false
        var goToUserId: Long = 0
        var isNeedToMove: Boolean = false
        var isSuccess: Boolean = false
        var argForUpdate: String? = null
        var ARG_FOR_ME : String = "arg_for_me"


        fun newInstance(): CameraRegistrationFragment {
            return CameraRegistrationFragment()
        }

        /**
         * All three values go into the Bundle, but onStart reads back only the ARG_WAY entry, into
         * fromWhere.
         */
        fun newInstanceForChat(
            way: String,
            userId: Long,
            user2Id: Long
        ): CameraRegistrationFragment {
            val args = Bundle()
            args.putString(ARG_WAY, way)
            args.putLong(ARG_USER_ID, userId)
            args.putLong(ARF_FROM_SER_ID, user2Id)
            val fragment = CameraRegistrationFragment()
            fragment.arguments = args



            return fragment
        }
    }

    lateinit var croppedFile: File
    var fromWhere: String? = null
    var imgCapture: ImageView? = null
    var imgTogle: ImageView? = null
    private var mCaptureNativeSize: Size? = null
    private var mCapturingPicture: Boolean = false
    private var mCapturingVideo: Boolean = false
    private var mCaptureTime: Long = 0
    var isFace: Boolean = false
    var mLastClickTime: Long = 0
    private lateinit var newBitmap: Bitmap
    var camType: String? = null
    private var mDialog: Dialog? = null

    /**
     * croppedFile is assigned only in saveImage, and reading an unassigned lateinit throws, so
     * callers check this first.
     */
    fun isCroppedFileInitialized(): Boolean = this::croppedFile.isInitialized
    /**
     * The JvmName is needed because the default getter, isCroppedFileInitialized(), would clash on
     * the JVM with the function above.
     */
    val isCroppedFileInitialized: Boolean @JvmName("isCroppedFileInitializedValue") get() = isCroppedFileInitialized()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.camera_fragment_layout, container, false)
    }

    override fun onStart() {
        super.onStart()

        arguments?.let {
            fromWhere = it.getString(ARG_WAY)
        }

        showTabs(false)



        // Front facing is set only when the camera is not already running; onResume later calls
        // start without this check.
        if (!requireView().findViewById<CameraView>(R.id.camera).isStarted) {
            requireView().findViewById<CameraView>(R.id.camera).facing = Facing.FRONT
            requireView().findViewById<CameraView>(R.id.camera).start()
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CameraLogger.setLogLevel(0)


        with(requireView().findViewById<CameraView>(R.id.camera)) {
            addCameraListener(object : CameraListener() {
                override fun onCameraOpened(options: CameraOptions) {
                    // facing.toString() gives the enum name, so any facing other than BACK counts
                    // as front. isFace later mirrors both the preview and the saved bitmap.
                    camType = requireView().findViewById<CameraView>(R.id.camera)?.facing.toString()
                    isFace = camType != "BACK"
                }

                override fun onPictureTaken(jpeg: ByteArray) {
                    onPicture(jpeg)
                }

            })
        }





        imgCapture = view.findViewById(R.id.capturePhoto)
        imgTogle = view.findViewById(R.id.toggleCamera)


        imgCapture!!.setOnClickListener {
            capturePhoto()
        }

        imgTogle!!.setOnClickListener {
            toggleCamera()
        }
    }

    private fun onPicture(jpeg: ByteArray) {
        // The flag is cleared first so that capture and toggling work again even if the video
        // check returns early.
        mCapturingPicture = false
        val callbackTime = System.currentTimeMillis()
        if (mCapturingVideo) {
            return
        }
        // If no capture time was recorded, it falls back to 300 ms before this callback.
        if (mCaptureTime == 0L) mCaptureTime = callbackTime - 300
        if (mCaptureNativeSize == null)
            // showPreviewDialog unwraps this size with !!, so it is filled from the current
            // picture size when capturePhoto did not set it.
            mCaptureNativeSize = requireView().findViewById<CameraView>(R.id.camera).pictureSize

        showPreviewDialog(jpeg)

        // Both values are reset after the dialog is built so the next capture records its own.
        // decodeBitmap has already received the width and height by then.
        mCaptureTime = 0
        mCaptureNativeSize = null
    }

    private fun capturePhoto() {
        // This guard stops overlapping captures until onPicture runs.
        if (mCapturingPicture) return
        mCapturingPicture = true
        mCaptureTime = System.currentTimeMillis()
        mCaptureNativeSize = requireView().findViewById<CameraView>(R.id.camera).pictureSize
        requireView().findViewById<CameraView>(R.id.camera).capturePicture()
    }

    private fun toggleCamera() {
        if (mCapturingPicture) return
        // toggleFacing returns the new facing, which is only logged here. Toggling is refused
        // while a picture is pending.
        when (requireView().findViewById<CameraView>(R.id.camera)?.toggleFacing()) {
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
        requireView().findViewById<CameraView>(R.id.camera).start()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<CameraView>(R.id.camera)?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroyView has normally run by now, so there is no view left; onPause stopped the
        // camera already.
        view?.findViewById<CameraView>(R.id.camera)?.destroy()

        // Tabs stay hidden only when the fragment was opened from "CameraFragmentAboutMyself".
        // Navigation goes back to fromWhere when it was given.
        if (fromWhere == "CameraFragmentAboutMyself") {
            showTabs(false)
        } else {
            showTabs(true)
        }
        if (fromWhere != null)
            goBack(fromWhere!!)
        else {
            goBack()
        }
    }

    private fun showPreviewDialog(im: ByteArray?) {
        val image = if (im != null) WeakReference<ByteArray>(im) else null

        mDialog = Dialog(context, R.style.CustomDialog)
        mDialog!!.setCancelable(true)
        mDialog!!.setContentView(R.layout.preview_fragment_layout)

        val tf = App.fontNormal

        // Check data
        val jpeg = image?.get()
        // Without image data, the dialog is dismissed before it is ever shown, and the user is
        // sent back.
        if (jpeg == null) {
            goBack()
            mDialog!!.dismiss()
            return
        }

        val imgPreview = mDialog!!.findViewById<View>(R.id.imagePreview) as ImageView
        val btnCancel = mDialog!!.findViewById<View>(R.id.imageCancel) as TextView
        val btnConfirm = mDialog!!.findViewById<View>(R.id.imageConfirm) as TextView
        val pb = mDialog!!.findViewById<View>(com.velrato.yammydating.R.id.progressView) as FrameLayout

        val size = mCaptureNativeSize
        var decoded: Bitmap? = null
        // The JPEG is decoded at the native capture size. Front-camera previews are flipped
        // horizontally with scaleX so they read like a mirror.
        CameraUtils.decodeBitmap(jpeg, size!!.width, size.height, object : CameraUtils.BitmapCallback {
                override fun onBitmapReady(bitmap: Bitmap) {
                    imgPreview?.setImageBitmap(bitmap)
                    // Confirm reads newBitmap, so it does nothing until this callback has run.
                    newBitmap = bitmap
                    decoded = bitmap
                    if (isFace) {
                        imgPreview?.scaleX = -1f
                    }
                }
            })


        // Set fonts
        btnCancel?.typeface = tf
        btnConfirm?.typeface = tf

        // Set listeners
        btnCancel?.setOnClickListener {
            goBack()
            mDialog?.dismiss()
        }
        btnConfirm?.setOnClickListener {
            // decoded stays null until the decode callback runs, so early taps do nothing.
            if (decoded == null) {
                return@setOnClickListener
            }
            pb?.visibility = View.VISIBLE

            // Ignore repeated taps within two seconds
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            mDialog?.findViewById<FrameLayout>(R.id.progressView)?.visibility = View.GONE

            // With angle 0, rotateBitmap only applies the front-camera mirror, so the saved file
            // matches what the preview showed.
            val path: String? = if (image != null) saveImage(
                rotateBitmap(
                    newBitmap,
                    0f
                )
            ).absolutePath else null
            photoUri = path

            // The activity gets a File built from the saved path. photoUri is then cleared, so the
            // static value never outlives this handler.
            if (isAdded && activity is RegistrationActivity) {
                (activity as RegistrationActivity).setAvatarUploaded(false)
                (activity as RegistrationActivity).setAvatarFile(File(photoUri!!))
            }



            photoUri = null

            goBack()
            mDialog?.dismiss()
        }

        mDialog!!.show()
    }

    /**
     * preScale puts the horizontal flip before the rotation, and the flip happens only when isFace
     * is true. createBitmap filters the result because its last argument is true.
     */
    fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {

        val matrix = Matrix()
        matrix.postRotate(angle)

        if (isFace) {
            matrix.preScale(-1f, 1f)
        }

        return Bitmap.createBitmap(
            source, 0, 0, source.width,
            source.height, matrix, true
        )
    }

    private fun saveImage(finalBitmap: Bitmap): File {


        // The folder lives under the app's internal files directory. The result of mkdirs is not
        // checked.
        val root =
            context!!.filesDir.toString() + "/saved_images"

        val myDir = File(root)
        myDir.mkdirs()
        // The timestamp has one-second resolution, so two saves within the same second get the
        // same name, and the older file is deleted.
        val fname = "Shutta_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".jpg"


        croppedFile = File(myDir, fname)

        if (croppedFile.exists())
            croppedFile.delete()

        try {

            // use closes the stream even if compress throws. JPEG quality 100 is the highest
            // setting.
            FileOutputStream(croppedFile).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

        } catch (e: Exception) {
            // A write failure is only logged, and croppedFile is returned whether or not writing
            // succeeded.
            Log.d(javaClass.name, "Can't finalBitmap.compress" + e.message)
        }
        return croppedFile
    }



}
