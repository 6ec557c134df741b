package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.SystemClock
import android.util.Log
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends the basic profile of FragmentMyNameAge2 once validate() passes: name, birthday (in
 * seconds), sex, city with its coordinates and the country. After the server accepts it,
 * MainActivity.checkFillProfile reloads the profile and opens the app's start tab (or this screen
 * again if the profile is still not filled). The avatar is already uploaded by then.
 */
internal class OkClick(private val fragment: FragmentMyNameAge2, private val firebaseAnalytics: FirebaseAnalytics) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        // Taps within two seconds of the last one are ignored, so the profile is sent once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return
        lastClickTime = SystemClock.elapsedRealtime()

        fragment.hideKeyboard()
        if (!fragment.validate()) return

        val changes = HashMap<String, Any>()
        changes["FirstName"] = FragmentMyNameAge2.getName().trim()
        changes["BirthDate"] = FragmentMyNameAge2.getBirthDateStamp() / 1000
        changes["SexId"] = FragmentMyNameAge2.getSex()!!
        val location = FragmentMyNameAge2.getLocation()
        if (location.isNotEmpty()) {
            changes["City"] = location
            changes["Latitude"] = FragmentMyNameAge2.getLatitude()
            changes["Longitude"] = FragmentMyNameAge2.getLongitude()
        }
        val country = FragmentMyNameAge2.getCountry()
        if (country.isNotEmpty()) changes["Country"] = country

        fragment.showProgress(true)
        fragment.yammyService.value.updateMyPublicProfileObservable(changes)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                fragment.showProgress(false)
                if (!response.isStatus) {
                    App.toast(response.localized ?: fragment.getString(R.string.error_sending_request))
                    return@subscribe
                }
                firebaseAnalytics.logEvent("RegistrationDetailsSaved", null)
                fragment.mainActivity?.checkFillProfile()
            }, {
                Log.d(javaClass.name, "Can't updateMyPublicProfileObservable" + it.message)
                fragment.showProgress(false)
                App.toast(fragment.getString(R.string.connection_errror_chk_inet))
            })
    }
}
