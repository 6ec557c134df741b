/*
 * Handles the server's reply to a social sign-in. On success it saves the access token to shared
 * preferences and to AuthOkHttpInterceptor, sets the analytics user ID, and then picks a path by
 * network type. Each path fetches the user's data from that network, then calls
 * socialSignInFinishStep on the activity. On failure it falls back to socialSignUp on the activity
 * with the same type, token and session key.
 */
package com.velrato.yammypremium.activities

import android.util.Log
import android.widget.Toast
import com.velrato.yammypremium.SocialNetworkTypes
import com.velrato.yammypremium.models.LoginResponse
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.network.AuthOkHttpInterceptor
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.RetrofitFactory
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.functions.Consumer
import org.jetbrains.anko.doAsync
import ru.ok.android.sdk.ContextOkListener

class SocialSignInConsumer(private val activity: RegistrationActivity,
                           private val type: String,
                           private val token: String,
                           private val sessionKey: String): Consumer<ModelSimpleResponse<LoginResponse>> {

    override fun accept(t: ModelSimpleResponse<LoginResponse>) {
        // The `!!` on data means a true status with null data throws instead of continuing.
        if (t.isStatus) {
            SharedPreferencesHelper.put(activity, LoginService.ACCESS_TOKEN_KEY,
                    t.data!!.accessToken)
            AuthOkHttpInterceptor.authToken = t.data!!.accessToken
            AmplUtil.setUserID(RetrofitFactory.analyticsId(t.data!!.accessToken!!))
            // VK is compared against a literal, while the other branches use SocialNetworkTypes
            // constants. Any type matching none of them goes straight to the finish step.
            if (type == "VK") {
                activity.getInfoFromVK(token, { activity.socialSignInFinishStep(type) })
            } else if (type == SocialNetworkTypes.OK) {
                // This branch reaches the finish step only through SocialSignInCallback inside the
                // result handler. On error it just shows a toast.
                activity.odnoklassniki.requestAsync("users.getCurrentUser",
                        listener = ContextOkListener(activity, OkCurrentUserResultHandler(SocialSignInCallback(activity, type)),
                                onError = { _, error ->
                            Toast.makeText(activity, "Get current user failed: $error",
                                    Toast.LENGTH_SHORT).show()
                        }))
            } else if (type == SocialNetworkTypes.TWITTER) {
                // If nothing is stored yet, the defaults 2 and "01.01.2003" are sent.
                val sex = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_SEX, 2)
                val birthday = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_BIRTHDAY, "01.01.2003")
                activity.getTWInfo(sex, birthday, { activity.socialSignInFinishStep(type) })
            } else if (type == SocialNetworkTypes.GOOGLE) {
                val sex = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_SEX, 2)
                val birthday = SharedPreferencesHelper.get(activity, RegistrationActivity.SP_KEY_BIRTHDAY, "01.01.2003")
                Log.d("TAGGGGG", "socialSignIn: gg")
                activity.getGGInfo(sex, birthday, { activity.socialSignInFinishStep(type) })
            }
            else activity.socialSignInFinishStep(type)

        } else {
            // sessionKey is used only on this fallback path, passed on to sign-up.
            activity.socialSignUp(type, token, sessionKey)
        }
    }
}
