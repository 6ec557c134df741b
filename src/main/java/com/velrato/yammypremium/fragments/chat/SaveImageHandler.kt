/*
 * Invoked with an image URL, it hides the keyboard and then asks Dexter for storage, audio and
 * camera permissions against the fragment's activity. When Dexter reports back, a new plain thread
 * opens the URL, decodes the stream with BitmapFactory and hands the result to the fragment's
 * saveImage on that worker thread, not the main thread. A denied audio or camera permission does
 * not stop the download, because only the two storage permissions are checked. I/O errors while
 * downloading or decoding are logged and otherwise ignored.
 */
package com.velrato.yammypremium.fragments.chat

import android.Manifest
import android.graphics.BitmapFactory
import android.util.Log
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.velrato.yammypremium.App
import java.io.IOException
import java.net.URL

/**
 * Downloads the image at the given URL and passes the bitmap to the fragment's saveImage. This
 * happens only if both storage permissions are granted.
 */
internal class SaveImageHandler(private val fragment: ChatRoomFragment) : (String) -> Unit {
    override fun invoke(imgUrl: String) {
        fragment.hideKeyboardAndFocus()
        Dexter.withActivity(fragment.mainActivity)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        try {
                            // check if all permissions are granted
                            if (report != null) {
                                // If a storage permission is denied, nothing is downloaded and no
                                // message is shown.
                                if (report.deniedPermissionResponses.none {
                                            it.permissionName == Manifest.permission.WRITE_EXTERNAL_STORAGE ||
                                                    it.permissionName == Manifest.permission.READ_EXTERNAL_STORAGE
                                        }) {
                                    // download on a background thread
                                    Thread {
                                        try {
                                            val url = URL(imgUrl)
                                            // use closes the connection's input stream once
                                            // decoding ends, even when decodeStream throws.
                                            val bitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                                            // Runs on the worker thread, not the UI thread.
                                            fragment.saveImage(bitmap)
                                        } catch (e2: IOException) {
                                            Log.d(javaClass.name, "Can't decodeStream" + e2.message)
                                        }
                                    }.start()
                                }
                            }
                        } catch (e: IOException) {
                            App.toast("Could not create file!")
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
                        // Continuing lets the system permission prompt appear again without
                        // showing any rationale first.
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

}
