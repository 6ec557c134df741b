/*
 * Lets the user pick one image, copies it into app storage, then uploads it. The choose button
 * opens a content picker; onActivityResult passes the chosen Uri to copyPhoto, which writes it to
 * a fixed file, keeps that file in photoFile and previews it. The upload button needs photoFile,
 * so tapping it before a successful copy only shows a toast. On success the file and an uploaded
 * flag are set on FragmentMyNameAge2's shared state before navigating.
 */
package com.velrato.yammypremium.new_fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * The main-photo step that follows registration with a phone or e-mail: a photo picked from the
 * gallery is uploaded as PrimaryPhoto. After registration (the flag) the basic profile
 * (FragmentMyNameAge2) comes next; otherwise the fragment goes back.
 */
class ImagesFragment() : BaseFragment() {

    /**
     * The flag goes into arguments because the platform recreates fragments through the
     * no-argument constructor and restores only their arguments.
     */
    constructor(afterRegistration: Boolean) : this() {
        arguments = Bundle().apply { putBoolean(ARG_AFTER_REGISTRATION, afterRegistration) }
    }

    companion object {
        private const val ARG_AFTER_REGISTRATION = "after_registration"
        private const val GALLERY_REQUEST_CODE = 101
    }

    /**
     * Held only in memory, so after the fragment is recreated it is null and the user must pick
     * again.
     */
    private var photoFile: File? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_images, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.imagesChooseButton).setOnClickListener {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
            pick.type = "image/*"
            startActivityForResult(pick, GALLERY_REQUEST_CODE)
        }
        view.findViewById<Button>(R.id.imagesUploadButton).setOnClickListener {
            val file = photoFile
            if (file == null) {
                App.toast(getString(R.string.load_photo))
                return@setOnClickListener
            }
            upload(file)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val source = data?.data
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK && source != null)
            copyPhoto(source)
    }

    private fun copyPhoto(source: Uri) {
        try {
            // The fixed name means each new pick overwrites the previous copy.
            val target = File(requireContext().filesDir, "primary_photo.jpg")
            // A null stream fails the !!, which the catch turns into the same toast as any copy
            // error; photoFile is set only after the copy finishes.
            requireContext().contentResolver.openInputStream(source)!!.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            photoFile = target
            requireView().findViewById<ImageView>(R.id.imagesPhoto).setImageURI(Uri.fromFile(target))
        } catch (e: Exception) {
            Log.e(javaClass.name, "Can't copy the chosen photo", e)
            App.toast(getString(R.string.load_photo))
        }
    }

    private fun upload(file: File) {
        showProgress(true)
        // The whole file is sent as the multipart form field PrimaryPhoto.
        val filePart = MultipartBody.Part.createFormData("PrimaryPhoto", "image.jpg", RequestBody.create(MediaType.parse("image/png"), file))
        // The request runs on a new thread and both callbacks run on the main thread, where
        // progress and toasts may be touched.
        yammyService.value.uploadPhotoObservable(filePart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    showProgress(false)
                    // A reply with status false shows the server's localized text, or the generic
                    // connection message when it has none.
                    if (response.isStatus) {
                        // The basic-profile screen sees the photo as its uploaded avatar.
                        FragmentMyNameAge2.avatarFile = file
                        FragmentMyNameAge2.avatarUploaded = true
                        // Missing arguments or a false flag both lead to goBack.
                        if (arguments?.getBoolean(ARG_AFTER_REGISTRATION) == true)
                            mainActivity?.hardReplaceFragment(FragmentMyNameAge2())
                        else
                            goBack()
                    } else
                        App.toast(response.localized ?: getString(R.string.connection_errror_chk_inet))
                }, {
                    // Network or parsing failures hide the progress and show the connection
                    // message.
                    Log.d(javaClass.name, "Can't uploadPhotoObservable", it)
                    showProgress(false)
                    App.toast(getString(R.string.connection_errror_chk_inet))
                })
    }
}
