/*
 * Shows a pop-up asking the user to upload a photo, either picked as a JPEG through a content
 * picker or taken on the camera screen after a storage and camera permission check. Both paths end
 * in uploadImage, which posts the file as a multipart part and shows a toast when the server
 * answers positively. Closing the pop-up instead tells the server the offer was cancelled. Each of
 * the three buttons logs an analytics event through sendEvent and clears the shared
 * HotPageFragment.dialogShown flag that onViewCreated sets.
 */
package com.velrato.yammypremium.dialog

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.amplitude.api.Amplitude
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.camera.CameraNewFragmen
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.network.YammyService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class MotivationUploadYourPhotoDialog : BaseDialogFragment() {

    /**
     * Request code that onActivityResult matches to recognise the gallery pick; results for any
     * other request code are ignored.
     */
    private val GALLERY_REQUEST_CODE = 100
    val CAMERA_REQUEST_CODE = 200

    private var croppedFile: File? = null
    private var file: File? = null
    lateinit var imageFilePath: String


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_motivation_upload_your_photo, container, false)
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame, and the title feature has to be requested before the dialog's content is
        // set.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val FontNormal: Typeface? = App.getFontNormal()
        val FontBold: Typeface? = App.getFontBold()

        requireView().findViewById<TextView>(R.id.textView6).typeface = FontBold
        requireView().findViewById<TextView>(R.id.textView9).typeface = FontNormal
        requireView().findViewById<TextView>(R.id.text_hidden).typeface = FontNormal
        requireView().findViewById<TextView>(R.id.make_photo).typeface = FontNormal
        requireView().findViewById<Button>(R.id.closeButton).typeface = FontNormal

        // Shared flag on HotPageFragment, and each button below resets it to false.
        HotPageFragment.dialogShown = true


        Amplitude.getInstance().logEvent("Pop-up appear")
        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            sendEvent("Pop-up skip", "close", "motivation_upload_your_photo");
            HotPageFragment.dialogShown = false
            // The server call runs on a new thread and reports back on the main thread; both
            // success and failure are only logged, since the dialog is already dismissed.
            yammyService.value.replyCancelAdWithoutMatch(1, false)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { response ->
                        Log.e("result", "canceled");
                    }, Consumer { throwable ->
                        Log.d(this::class.java.name, "Can't replyCancelAdWithoutMatch" + throwable.message)
                    })
        }

        requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).setOnClickListener {
            // Stays open until the picked photo comes back: a dismissed dialog gets no result.
            sendEvent("Pop-up button tap", "looks_data", "motivation_upload_your_photo");
            HotPageFragment.dialogShown = false
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            // Limits the picker to JPEG images. If no app handles the intent, the tap only logs.
            intent.type = "image/jpeg"
            try {
                startActivityForResult(intent, GALLERY_REQUEST_CODE)
            } catch (ex: ActivityNotFoundException) {
                Log.d(this::class.java.name, "Can't startActivityForResult" + ex.message)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.make_photo_layout).setOnClickListener {
            // Kept from here: the dismissed dialog has no activity when the permission answer comes.
            val activity = requireActivity()
            dismiss()
            sendEvent("Pop-up button tap", "make_photo", "motivation_upload_your_photo");
            HotPageFragment.dialogShown = false

            Dexter.withActivity(activity)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .withListener(object : MultiplePermissionsListener {
                        // Runs once the permission check finishes, and the report is not
                        // inspected, so the camera screen is added over R.id.placeholder and put
                        // on the back stack whatever the user answered.
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            dismiss()
                            val fragment = CameraNewFragmen.newInstance("CameraFragmentMainFragment")
                            activity.supportFragmentManager.beginTransaction().add(R.id.placeholder, fragment).addToBackStack(null).commit()
                            // upload the photo taken, if any, once the camera screen is left
                            fragment.setOnFragmentResumeFromBack {
                                // The check avoids reading croppedFile before the camera screen
                                // has set it, for example when the user backs out without taking a
                                // photo.
                                if (fragment.isCroppedFileInitialized()) uploadImage(fragment.croppedFile)
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
                            // Goes straight on to the system permission request without showing
                            // any explanation first.
                            token?.continuePermissionRequest()
                        }
                    }).check()
            }
    }

    /**
     * Sets the button and banner names as user properties before logging, so the event carries
     * this tap's values. For example, the close button sets button_name to close and banner_name
     * to motivation_upload_your_photo, then logs Pop-up skip.
     */
    fun sendEvent(event_type: String, button_name: String, banner_name: String) {
        var jsonObject = JSONObject()
        try {
            jsonObject.put("button_name", button_name)
            jsonObject.put("banner_name", banner_name)

        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(jsonObject)
        Amplitude.getInstance().logEvent(event_type);

    }


    @JvmOverloads
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        // Throws if the dialog is not attached to a fragment manager.
        val transaction = fragmentManager!!.beginTransaction()
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        transaction.replace(R.id.placeholder, fragment)
        if (addToBackStack)
            transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            dismiss()
            try {
                // Copies the picked content into a private file named img followed by the current
                // time in milliseconds, so picks made at different times get different files.
                file = File(context!!.filesDir, "img" + Date().time)
                val contentResolver = activity!!.contentResolver
                file!!.createNewFile()
                // openInputStream may return null, in which case nothing is copied and the empty
                // file is still uploaded; use closes both streams.
                contentResolver.openInputStream(data!!.data!!)?.use { input -> FileOutputStream(file!!).use { input.copyTo(it) } }
                uploadImage(file!!)
            } catch (e: IOException) {
                Log.d(this::class.java.name, "Can't copy file" + e.message)
            }
        }
    }

    /**
     * Sends the file as the multipart field Photos with the fixed file name image.jpg. The call is
     * enqueued, so the result arrives later through ResponseHandler.
     */
    fun uploadImage(file: File) {
        // create RequestBody instance from file
        val requestFile = RequestBody.create(MediaType.parse("image/png"), file)

        val body = MultipartBody.Part.createFormData("Photos", "image.jpg", requestFile)

        // Resolved from the application's Kodein container on first use (after the camera the
        // dialog is already dismissed and has no activity).
        val yammyService: YammyService by LazyKodein(App.applicationContext!!.appKodein).instance()

        // finally, execute the request
        val call = yammyService.uploadPhoto(body)

        call.enqueue(ResponseHandler { isSuccess, baseResponse, message ->
            if (isSuccess && baseResponse != null && baseResponse.isStatus && baseResponse.data == true) {
            croppedFile?.delete()

            // The application's context: the dialog is already dismissed when the answer comes.
            App.toast(R.string.text_photo_is_uploaded)
            } else
            Log.e("Error", message)
        })
    }
}
