/*
 * Reacts to a finished save-settings call by refreshing the cached public profile. The response is
 * ignored, and the profile is fetched with arguments 0, 0 on a new thread. Back on the main
 * thread, the profile is stored as JSON under my_profile_public along with a time_of_update_public
 * stamp. A failed fetch is logged and recreates the activity.
 */
package com.velrato.yammypremium.activities

import android.os.SystemClock
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class RegistrationSaveSettingsConsumer(private val step: RegistrationRegisterUserStep) : Consumer<ModelSimpleResponse<Any>> {
    /**
     * Lets callers pass only the result handler, which is wrapped in a new
     * RegistrationRegisterUserStep; all activity and service access then goes through
     * step.handler.
     */
    constructor(handler: RegisterUserResultHandler) : this(RegistrationRegisterUserStep(handler))

    override fun accept(response: ModelSimpleResponse<Any>) {
        Log.v(step.handler.activity.javaClass.name,": log_tag saveSettingsObservable ")
        step.handler.activity.yammyService.value
                .getPublicProfileInfoObservable(0, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Prefs.putString("my_profile_public", Gson().toJson(convertStringToProfile(it.data!!)))
                    // elapsedRealtime counts from device boot, so this stamp can only be compared
                    // with others taken within the same boot.
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                }, {
                    e ->
                    Log.d(step.handler.activity.javaClass.name, "Can't getPublicProfileInfoObservable", e)
                    step.handler.activity.recreate()
                })
    }
}
