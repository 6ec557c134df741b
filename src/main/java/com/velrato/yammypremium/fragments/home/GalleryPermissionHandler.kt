/*
 * Opens an image picker for a photo slot. First it requests both external-storage permissions, and
 * it starts the picker only when all of them are granted. The picker is started through the
 * fragment with GALLERY_REQUEST_CODE, so the result comes back to that fragment.
 */
package com.velrato.yammypremium.fragments.home

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.velrato.yammypremium.App
import java.io.IOException

internal class GalleryPermissionHandler(private val fragment: HomeFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The position is stored before the asynchronous permission check, because the picker
        // result arrives later, outside this call.
        fragment.positionForDeleteAfterChoosePhoto = position

        Dexter.withContext(fragment.mainActivity)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport?) {
                    // If any permission is denied, nothing happens and no message is shown.
                    try {
                        // check if all permissions are granted
                        if (multiplePermissionsReport!!.areAllPermissionsGranted()) {
                            // Start Intent Photo Chooser
                            val intentChoos = Intent(Intent.ACTION_GET_CONTENT)
                            // Asks for JPEG content only.
                            intentChoos.type = "image/jpeg"
                            try {
                                fragment.startActivityForResult(intentChoos, fragment.GALLERY_REQUEST_CODE)
                            } catch (e: ActivityNotFoundException) {
                                // When no app can handle the intent, the failure is only logged,
                                // and only if it carries a message.
                                val m = e.message
                                if (m != null) Log.d(javaClass.getName(), m)
                            }
                        }
                    } catch (e: IOException) {
                        App.toast("Could not create file!")
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissionRequests: List<PermissionRequest>?, permissionToken: PermissionToken?) {
                    // Continues the permission request without showing a rationale.
                    permissionToken?.continuePermissionRequest()
                }
            }).check()
    }
}
