package com.velrato.yammypremium.activities

import android.util.Log
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.functions.Consumer

/**
 * Last step of the native sign-in, once this device is registered for pushes: the user counts as
 * signed in (reg_autorized) and the activity is rebuilt, which moves on to MainActivity.
 */
internal class RegistrationSubscribeNotificationsConsumer(private val listener: RegistrationLoginClickListener) : Consumer<ModelSimpleResponse<Boolean>> {
    override fun accept(response: ModelSimpleResponse<Boolean>) {
        val activity = listener.activity
        Log.v(activity.javaClass.name, ": subscribeNotificationsObservable " + response.isStatus)
        SharedPreferencesHelper.put(activity, "reg_autorized", true)
        SharedPreferencesHelper.put(activity, "reg_curr_screen", 1)
        activity.recreate()
    }
}
