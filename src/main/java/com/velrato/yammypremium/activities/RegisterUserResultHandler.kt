/*
 * Completes an email registration once the register call reports its result. On failure it toasts
 * the message, stores 6 under reg_curr_screen, logs an Amplitude event and recreates the activity.
 * On success it reads the answers saved during registration and starts two request chains. The
 * first uploads the photo and then saves settings. The second updates the public profile, then
 * fetches it, caches it, sets the completion flags and logs analytics. Both chains subscribe on
 * new threads and deliver on the main thread, and each error handler shown ends by recreating the
 * activity.
 */
package com.velrato.yammypremium.activities

import android.os.SystemClock
import android.util.Log
import com.amplitude.api.Amplitude
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.Settings
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URI
import java.util.Calendar
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

internal class RegisterUserResultHandler(val activity: RegistrationActivity, private val mFirebaseAnalytics: FirebaseAnalytics) : (Boolean, String) -> Unit {
    override fun invoke(registerSuccess: Boolean, errorMessage: String) {

        if (!registerSuccess) {
            App.toast(errorMessage)
            // The failure path stores 6 here, while the success path below stores 1 under the same
            // key.
            SharedPreferencesHelper.put(activity, "reg_curr_screen", 6)
            activity.showProgress(false)
            //------------------------ Analitics -------------------------------
            val registration = JSONObject()
            try {
                // The registration type is the saved social name, or "email" when none is stored.
                registration.put("registration_type", SharedPreferencesHelper.get(App.applicationContext, RegistrationActivity.REGISTRATION_SOCIAL_NAME, "email"))
            } catch (e: JSONException) {
                e.printStackTrace()
                System.err.println("Invalid JSON")
            }

            Amplitude.getInstance().setUserProperties(registration)
            Amplitude.getInstance().logEvent("Registration - password setup")
            //------------------------------------------------------------------
            activity.recreate()
            // Returning here keeps the success requests below from being sent after a failed
            // register.
            return
        }

        val language = App.detectOsLanguage()
        // Stored with EasyPrefs (RegistrationFragment, FragmentMyNameAge2), so it is read there.
        val countryCode = Prefs.getString("CountryCodeIP", "")

        val updateSettingsModel = HashMap<String, Any>()
        // When detectOsLanguage returns null, the language id falls back to 46.
        if (null != language)
            updateSettingsModel["LanguageId"] = language.id
        else
            updateSettingsModel["LanguageId"] = 46
        updateSettingsModel["LanguageChangeBy"] = Settings.LanguageChangedBy.NOT_CHANGED
        // Country is left out of the settings when no IP country code was stored, but the profile
        // map below sets it even when it is empty.
        if (countryCode.isNotEmpty())
            updateSettingsModel["Country"] = countryCode

        val avatarPath = SharedPreferencesHelper.get(activity, "reg_avatar", "")
        // reg_avatar must hold an absolute file: URI, because File(URI) throws
        // IllegalArgumentException otherwise, and URI() throws on a malformed string; either way
        // this happens before any request is sent.
        val file = File(URI(avatarPath))
        val filePart = MultipartBody.Part.createFormData("PrimaryPhoto", "image.jpg", RequestBody.create(MediaType.parse("image/png"), file))

        // Settings are saved only after the photo upload succeeds, and the upload result itself is
        // not read.
        activity.yammyService.value.uploadPhotoObservable(filePart).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uploadPhotoResult ->
                    activity.yammyService.value.saveSettingsObservable(updateSettingsModel).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SaveSettingsSuccessConsumer(this@RegisterUserResultHandler),
                                    Consumer {
                                        // A failed settings save is logged and recreates the
                                        // activity, with no retry.
                                        Log.e(activity.javaClass.name, ": saveSystemLocale", it)
                                        activity.recreate()
                                    })
                }, {
                    Log.e(activity.javaClass.name, ": uploadPhoto", it)
                    activity.recreate()
                })


        // The birth date parts default to 1, 1 and 2002, and parseInt throws NumberFormatException
        // if a stored value is not an integer.
        val dateString = SharedPreferencesHelper.get(activity, "reg_birth_day", "1")
        val day = Integer.parseInt(dateString)
        val monthString = SharedPreferencesHelper.get(activity, "reg_birth_month", "1")
        val month = Integer.parseInt(monthString)
        val yearString = SharedPreferencesHelper.get(activity, "reg_birth_year", "2002")
        val year = Integer.parseInt(yearString)
        val updateProfileModel = HashMap<String, Any>()

        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, so a stored month 3 becomes index 2, which is March. The
        // time of day stays that of the current instant, because only the date fields are set.
        calendar.set(year, month - 1, day)

        updateProfileModel["FirstName"] = SharedPreferencesHelper.get(activity, "reg_name", "")
        // Dividing by 1000 gives epoch seconds, with the milliseconds truncated.
        updateProfileModel["BirthDate"] = calendar.timeInMillis / 1000
        updateProfileModel["SexId"] = SharedPreferencesHelper.get(activity, "reg_gender", 1)

        val cityValue = SharedPreferencesHelper.get(activity, "reg_city", "")
        // An empty stored city falls back to the activity's location value.
        if (cityValue.isNotEmpty())
            updateProfileModel["City"] = cityValue
        else
            updateProfileModel["City"] = activity.location
        updateProfileModel["Latitude"] = activity.latitude.toString()
        updateProfileModel["Longitude"] = activity.longitude.toString()
        updateProfileModel["Country"] = countryCode


        // This chain is started right after the photo chain is subscribed, not after it finishes,
        // so the two run concurrently and either may complete first.
        activity.yammyService.value.updateMyPublicProfileObservable(updateProfileModel).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                activity.yammyService.value.getPublicProfileInfoObservable(0, 0)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<ModelSimpleResponse<String>> {
                        @Throws(Exception::class)
                        override fun accept(profileModel: ModelSimpleResponse<String>) {
                            // If the response has no data, data!! throws inside accept, and RxJava
                            // then routes that exception to the error consumer below, which logs
                            // and recreates. The cached time comes from elapsedRealtime, a clock
                            // counting from boot.
                            Prefs.putString("my_profile_public", Gson().toJson(profileModel.data!!.convertStringToProfile()))
                            Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                            //-------------- Analytics -----------
                            mFirebaseAnalytics.logEvent("RegistrationComplete", null)
                            //--------------------Amplitude-----------------------------
                            val registration = JSONObject()
                            try {
                                registration.put("registration_type", "email")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                System.err.println("Invalid JSON")
                            }

                            Amplitude.getInstance().setUserProperties(registration)
                            Amplitude.getInstance().logEvent("Registration success")
                            //------------------------------------------------
                            SharedPreferencesHelper.put(activity, "reg_autorized", true)
                            Prefs.putBoolean("home_fragment_reg", true)
                            SharedPreferencesHelper.put(activity, "reg_curr_screen", 1)
                            SharedPreferencesHelper.put(activity, RegistrationActivity.REGISTRATION_SOCIAL_START, 1)
                            val afValues = HashMap<String, String>()
                            afValues["af_registration_method"] = "Non social"
                            activity.logAnalyticsCompleteRegistration(afValues)
                            // reg_autorized is read back here only for this debug log.
                            Log.d("ERROR_REG", "RegisterUser: " + SharedPreferencesHelper.get(activity, "reg_autorized", true))
                            activity.showProgress(false)
                            activity.recreate()
                        }
                    }, Consumer {
                        Log.d(activity.javaClass.name, "Can\'t getPublicProfileInfoObservable" + it.message)
                        activity.recreate()
                    })

            }, {
                // A failed profile update shows the connection error text and recreates the
                // activity, so the profile fetch never runs.
                val error = activity.getString(R.string.connection_errror_chk_inet)
                App.toast(error)
                activity.recreate()
            })
    }
}
