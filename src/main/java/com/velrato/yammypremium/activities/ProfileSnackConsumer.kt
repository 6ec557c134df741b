/*
 * Handles a pair made of a private-profile response and a public-profile string response: it flags
 * maintenance on failure codes, caches both profiles as JSON in Prefs with timestamps, sets both
 * fragments' check flags and shows the profile fragment.
 */
package com.velrato.yammypremium.activities

import android.os.SystemClock
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyPrivateFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyPublicFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.util.convertStringToProfile
import io.reactivex.functions.Consumer

class ProfileSnackConsumer(private val activity: MainActivity): Consumer<Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>> {
    override fun accept(t: Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>) {
        // An unsuccessful status or code 400/500 in either response calls setOnMaintenance; for
        // example, first ok with code 200 and second with isStatus false still does. No branch
        // returns, so the caching below runs anyway.
        if (t.first.isStatus) {
            if (t.first.code == 500)
                activity.setOnMaintenance()
            else if (t.first.code == 400) activity.setOnMaintenance() else if (t.second.isStatus) {
                if (t.second.code == 500)
                    activity.setOnMaintenance()
                else if (t.second.code == 400) activity.setOnMaintenance()
            } else activity.setOnMaintenance()
        } else activity.setOnMaintenance()
        val privateProfileJson = activity.gson.toJson(t.first.data)
        // Null public data throws NullPointerException here, before any Prefs write.
        val publicProfile = convertStringToProfile(t.second.data!!)
        Prefs.putString("my_profile_public", activity.gson.toJson(publicProfile))
        Prefs.putString("my_profile_private", privateProfileJson)
        // elapsedRealtime counts from boot, so these timestamps compare only within the same boot.
        Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
        NewMyPublicFragment.check = true
        NewMyPrivateFragment.check = true
        activity.showMyProfileFragment()
    }
}
