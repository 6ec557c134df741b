/*
 * Uses each incoming response only as a trigger: it resolves the lazy YammyService, requests the
 * public profile with arguments 0L and 0 on a new thread, and handles the reply on the main
 * thread. A reply with a failure status or code 400/500 switches MainActivity to maintenance, then
 * the profile string is converted and cached as JSON in Prefs with its update time; errors are
 * debug-logged.
 */
package com.velrato.yammypremium.activities

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.convertStringToProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PublicProfileConsumer (private val activity: MainActivity,
                             private val yammyService: Lazy<*>) : Consumer<ModelSimpleResponse<Any>> {
    @SuppressLint("LogNotTimber")
    override fun accept(publicProfileResponse: ModelSimpleResponse<Any>) {

        (yammyService.value as YammyService)
                .getPublicProfileInfoObservable(0L, 0)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                { modelSimpleResponse: ModelSimpleResponse<String> ->
                    if (modelSimpleResponse.isStatus) {
                        if (modelSimpleResponse.code == 500)
                            activity.setOnMaintenance()
                        else if (modelSimpleResponse.code == 400)
                            activity.setOnMaintenance()
                    } else activity.setOnMaintenance()
                    // Null data throws here; RxJava's lambda subscriber routes that to the error
                    // consumer below, so nothing is cached and the failure is logged.
                    val publicProfile = convertStringToProfile(modelSimpleResponse.data!!)
                    Prefs.putString("my_profile_public", Gson().toJson(publicProfile))
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                },
                    { e: Throwable ->
                        Log.d(activity.javaClass.name, "Can't getPublicProfileInfoObservable" + e.message)
                    }
            )
    }
}
