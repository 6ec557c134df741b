/*
 * Handles the server's reply to a social sign-up. On success it stores the access token like
 * sign-in does and saves the language setting. It then follows the same per-network fetch that
 * ends at socialSignInFinishStep. The settings save is fire-and-forget and not awaited, so it runs
 * alongside the network fetch. On failure it hides the progress indicator and shows an error
 * toast.
 */
package com.velrato.yammypremium.activities

import android.util.Log
import android.widget.Toast
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.LoginResponse
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.Settings
import com.velrato.yammypremium.network.AuthOkHttpInterceptor
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.RetrofitFactory
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import ru.ok.android.sdk.ContextOkListener

class SocialSignUpConsumer(val activity: RegistrationActivity,
                           val type: String,
                           val token: String) : Consumer<ModelSimpleResponse<LoginResponse>> {

    override fun accept(t: ModelSimpleResponse<LoginResponse>) {
        if (t.isStatus) {
            SharedPreferencesHelper.put(activity, LoginService.ACCESS_TOKEN_KEY,
                    t.data!!.accessToken)
            AuthOkHttpInterceptor.authToken = t.data!!.accessToken
            // Analytics gets only a hash of the token, never the token itself.
            AmplUtil.setUserID(RetrofitFactory.analyticsId(t.data!!.accessToken))
            // 46 is sent as LanguageId only when detectOsLanguage returns null.
            var languageId = 46
            var languageChangedBy = Settings.LanguageChangedBy.NOT_CHANGED
            val language = App.detectOsLanguage()
            val newSettingsMap = HashMap<String, Any>()
            if (language != null)
                newSettingsMap["LanguageId"] = language.id
            else
                newSettingsMap["LanguageId"] = languageId
            // languageChangedBy is never reassigned, so NOT_CHANGED is always sent.
            newSettingsMap["LanguageChangeBy"] = languageChangedBy

            // The success consumer is empty and errors are only logged, so registration proceeds
            // whether or not the settings save succeeds.
            activity.yammyService.value.saveSettingsObservable(newSettingsMap)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                    }, Consumer {
                        Log.d(activity.javaClass.name, "Can't saveSettingsObservable" +it.message)
                    })





            // Here every branch compares against literals. "TW" and "GG" match the codes
            // SocialSignInFinishStepConsumer maps to twitter and google.
            if (type == "VK") {
                activity.getInfoFromVK(token, { activity.socialSignInFinishStep(type) })
            } else if (type == "OK") {
                activity.odnoklassniki.requestAsync("users.getCurrentUser",
                        // OkCurrentUserResultHandler finishes with "OK", the same value as type in
                        // this branch.
                        listener = ContextOkListener(activity, OkCurrentUserResultHandler(SocialSignInCallback(activity, type)),
                                onError = { _, error ->
                            Toast.makeText(activity, "Get current user failed: $error",
                                    Toast.LENGTH_SHORT).show()
                        }))
            } else if (type == "TW") {
                // If nothing is stored yet, the defaults 2 and "01.01.2003" are sent, the same as
                // in sign-in.
                val sex = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_SEX, 2)
                val birthday = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_BIRTHDAY, "01.01.2003")
                activity.getTWInfo(sex, birthday, { activity.socialSignInFinishStep(type) })
            } else if (type == "GG") {
                val sex = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_SEX, 2)
                val birthday = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_BIRTHDAY, "01.01.2003")
                activity.getGGInfo(sex, birthday, { activity.socialSignInFinishStep(type) })
            }
            else activity.socialSignInFinishStep(type)
        } else {
            // Unlike a failed sign-in, a failed sign-up has no further fallback; the user only
            // sees the toast.
            activity.showProgress(false)
            App.toast(activity.getString(R.string.error_connecting_social_net))
        }
    }
}
