package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.SystemClock
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.util.UsernameValidator
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_my_mane_age.view.*

/**
 * Saves the name and age screen. Name, birthday, a sex chosen while none was set yet, and a
 * changed city go to the server together with what the screen already gathered in changes; the
 * refreshed public profile is cached and the screen returns to my profile. A name that
 * UsernameValidator refuses is not sent.
 */
internal class OkTextClickListener(private val fragment: FragmentMyNameAge, private val gson: Gson) : View.OnClickListener {

    override fun onClick(v: View?) {
        val view = fragment.requireView()
        fragment.hideKeyboard()

        val name = view.nameEditText.text.toString().trim()
        if (!UsernameValidator().validate(name)) {
            App.toast(fragment.getString(R.string.valide_name))
            return
        }

        val changes = fragment.changes ?: HashMap()
        changes["FirstName"] = name

        // formattedDate is set together with birthdayDate, from the profile or from the picker.
        if (fragment.formattedDate != null) {
            // Sent in seconds, as the profile gives it.
            changes["BirthDate"] = fragment.birthdayDate.time / 1000
        }

        // The sex can be chosen here only while none is set (the active list is shown then).
        if (fragment.sexId == 0) {
            fragment.sexAdapter.activeSexId?.let { changes["SexId"] = it }
        }

        // The place search dialog keeps the chosen place in FragmentMyNameAge2's store and shows
        // its full name, which starts with that place; any other text was typed by hand and goes
        // without coordinates.
        if (!changes.containsKey("City")) {
            val city = view.locationTextView.text.toString()
            if (city.isNotEmpty() && city != fragment.profile?.city) {
                val picked = FragmentMyNameAge2.getLocation()
                if (picked.isNotEmpty() && city.startsWith(picked)) {
                    changes["City"] = picked
                    changes["Latitude"] = FragmentMyNameAge2.getLatitude()
                    changes["Longitude"] = FragmentMyNameAge2.getLongitude()
                } else {
                    changes["City"] = city
                }
            }
        }

        fragment.showProgress(true)
        fragment.disposableChats?.dispose()
        fragment.disposableChats = fragment.yammyService.value.updateMyPublicProfileObservable(changes)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!response.isStatus) {
                    fragment.showProgress(false)
                    App.toast(response.localized ?: fragment.getString(R.string.error_sending_request))
                    return@subscribe
                }
                // The cached profile is refreshed before leaving, so my profile shows the change.
                fragment.disposableChats = fragment.yammyService.value.getPublicProfileInfoObservable(0L, 0)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Prefs.putString("my_profile_public", gson.toJson(convertStringToProfile(it.data!!)))
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                        fragment.showProgress(false)
                        fragment.switchToMyPublicProfile()
                    }, {
                        Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + it.message)
                        fragment.showProgress(false)
                    })
            }, {
                Log.d(javaClass.name, "Can't updateMyPublicProfileObservable" + it.message)
                fragment.showProgress(false)
                App.toast(fragment.getString(R.string.connection_errror_chk_inet))
            })
    }
}
