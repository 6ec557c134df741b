/*
 * Runs after a multi-permission check finishes, though it never reads the report, so it runs
 * whether or not the permissions were granted. With a location source available, it saves the
 * position as the search coordinates and uploads it, and failure responses switch the fragment to
 * maintenance. Without one, a settings prompt appears at most once. In both cases allow_geo is set
 * to 1.
 */
package com.velrato.yammypremium.fragments.home

import android.util.Log
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.utils.GPSTracker
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class CurrentLocationListener(private val fragment: HomeFragment) : MultiplePermissionsListener {
    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport?) {
        // check if GPS enabled
        val gpsTracker = GPSTracker(fragment.mainActivity)

        // The coordinates are read only after canGetLocation confirms a source. They are saved
        // under search_lat and search_lng before the upload, so they stay stored even if the
        // request fails.
        if (gpsTracker.canGetLocation()) {
            val latitude = gpsTracker.latitude
            val longitude = gpsTracker.longitude

            Prefs.putDouble("search_lat", latitude)
            Prefs.putDouble("search_lng", longitude)
            SharedPreferencesHelper.put(fragment.context, "allow_geo", 1)

            // A successful emission is acted on only when it reports failure. Either a false
            // status or a code of 500 or 400 puts the fragment into maintenance.
            fragment.disposableLocation = fragment.yammyService.value.updateMyLocationObservable(latitude, longitude)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelSimpleResponse<Boolean> ->
                    if (!response.isStatus) {
                        fragment.setOnMaintenance()
                        return@subscribe
                    }
                    if (response.code != null && response.code == 500 || response.code != null && response.code == 400) {
                        fragment.setOnMaintenance()
                        return@subscribe
                    }
                }, { e: Throwable ->
                    Log.d(javaClass.getName(), "Can't updateMyLocationObservable" + e.message)
                    // A network error only hides the progress indicator; the saved coordinates and
                    // allow_geo stay set.
                    fragment.showProgress(false)
                })

        } else {
            // isNeedGPS defaults to true, so the settings alert appears the first time. The flag
            // is then set to false, which keeps the alert from returning on later checks.
            if (App.applicationContext != null && SharedPreferencesHelper.get(App.applicationContext, "isNeedGPS", true) as Boolean) {
                // Can't get location.
                // GPS or network is not enabled.
                // Ask user to enable GPS/network in settings.
                gpsTracker.showSettingsAlert()
                SharedPreferencesHelper.put(App.applicationContext, "isNeedGPS", false)
            }
            SharedPreferencesHelper.put(fragment.context, "allow_geo", 1)
        }
    }

    override fun onPermissionRationaleShouldBeShown(list: List<PermissionRequest>?, permissionToken: PermissionToken?) {
        // Continues the permission request straight away, with no rationale shown to the user.
        permissionToken!!.continuePermissionRequest()
    }
}
