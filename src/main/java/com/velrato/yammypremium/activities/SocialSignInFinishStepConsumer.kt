/*
 * Runs after the social finish step returns, and ignores that response's value. It fetches the
 * public profile on a new thread and handles the result on the main thread. On success it caches
 * the profile as JSON with a timestamp, sets the registration flags, and sends analytics. Then it
 * recreates the activity so it restarts with those values. On failure it only hides the progress
 * indicator.
 */
package com.velrato.yammypremium.activities

import android.util.Log
import android.os.SystemClock
import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class SocialSignInFinishStepConsumer(
    private val activity: RegistrationActivity,
    private val type: String
) : Consumer<ModelSimpleResponse<Boolean>> {

    override fun accept(response: ModelSimpleResponse<Boolean>) {
        // The response parameter is never read, so the profile fetch runs whatever the finish step
        // returned.
        activity.yammyService.value.getPublicProfileInfoObservable(0, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ModelSimpleResponse<String>> {
                    val profile = Gson().toJson(convertStringToProfile(it.data!!))
                    Prefs.putString("my_profile_public", profile)
                    // elapsedRealtime counts from device boot, so this timestamp only compares
                    // meaningfully within the same boot.
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                    activity.showProgress(false)
                    SharedPreferencesHelper.put(activity, "reg_autorized", true)
                    Prefs.putBoolean("home_fragment_reg", true)
                    SharedPreferencesHelper.put(activity, "reg_curr_screen", 1)
                    val eventValue = HashMap<String, String>()
                    eventValue["af_registration_method"] = "Social"
                    // A type outside the six codes leaves this empty, and the empty string is
                    // still sent as registration_type.
                    var registrationType = ""
                    when (type) {
                        "FB" -> registrationType = "facebook"
                        "VK" -> registrationType = "vkontakte"
                        "OK" -> registrationType = "odnoklassniki"
                        "TW" -> registrationType = "twitter"
                        "IG" -> registrationType = "instagram"
                        "GG" -> registrationType = "google"
                    }
                    val userPropertiesJson = JSONObject()
                    // If put throws, the error is printed and the Amplitude calls below still run.
                    try {
                        userPropertiesJson.put("registration_type", registrationType)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        System.err.println("Invalid JSON")
                    }

                    Amplitude.getInstance().setUserProperties(userPropertiesJson)
                    Amplitude.getInstance().logEvent("Registration success")

                    // eventValue carries only the method "Social", not the network name.
                    activity.logAnalyticsCompleteRegistration(eventValue)


                    // All preference writes above must happen before recreate, since it restarts
                    // the activity.
                    activity.recreate()
                }, Consumer {
                    Log.d(activity.javaClass.name, "Can't getPublicProfileInfoObservable", it)
                    activity.showProgress(false)
                })
    }
}
