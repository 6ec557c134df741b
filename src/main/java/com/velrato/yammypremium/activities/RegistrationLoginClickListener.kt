/*
 * Handles the native login button. It reads and trims the user name and password, checks them,
 * normalises a phone-style name, and sends the login request on a new thread, with results
 * delivered on the main thread. A successful reply stores the access token and then registers the
 * Firebase instance token for notifications, passing that result to
 * RegistrationSubscribeNotificationsConsumer. A rejected reply shows either a restore dialog or a
 * toast. Rejected replies and request errors are both reported to Amplitude as a Login error with
 * login_type email.
 */
package com.velrato.yammypremium.activities

import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText

import com.amplitude.api.Amplitude
import com.google.firebase.iid.FirebaseInstanceId
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.network.AuthOkHttpInterceptor
import com.velrato.yammypremium.utils.SharedPreferencesHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class RegistrationLoginClickListener(val activity: RegistrationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        var loginUsername = (activity.findViewById(R.id.userNameEditText) as EditText).text.toString().trim()
        val loginPassword = (activity.findViewById(R.id.passwordEditText) as EditText).text.toString().trim()

        // An empty user name ends the click silently with no toast, while an empty password below
        // is reported; this early return also keeps loginUsername[0] in range further down.
        if (TextUtils.isEmpty(loginUsername)) return

        if (TextUtils.isEmpty(loginPassword)) {
            App.toast(activity.getString(R.string.pwd_is_not_empty))
            return
        }

        // A name containing @ must match the platform email pattern. Any other name is normalised
        // as a phone number: 79001234567 becomes +79001234567, 89001234567 also becomes
        // +79001234567, and a name starting with any other character is sent unchanged.
        if (loginUsername.contains("@")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(loginUsername).matches()) {
                App.toast(activity.getString(R.string.address_is_incorrect))
                return
            }
        } else {
            if (loginUsername[0] == '7')
                loginUsername = "+$loginUsername"
            else if (loginUsername[0] == '8')
                loginUsername = "+7${loginUsername.substring(1)}"
        }

        Log.d(activity.javaClass.name,loginUsername)

        activity.yammyPublicService.value
                .loginObservable("Native", loginUsername, loginPassword)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isStatus) {
                        // The token is written both to shared preferences and to the interceptor's
                        // static field before the notification request is built.
                        SharedPreferencesHelper.put(activity, "access_token", response.data?.accessToken)
                        AuthOkHttpInterceptor.authToken = response.data?.accessToken

                        val refreshedToken = FirebaseInstanceId.getInstance().token
                        // A failed notification subscription is only logged; the login already
                        // stored above stays in place.
                        activity.yammyService.value
                                .subscribeNotificationsObservable(refreshedToken)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(RegistrationSubscribeNotificationsConsumer(this), { e ->
                                    Log.d(activity.javaClass.name, "Can't subscribeNotificationsObservable", e)
                                })

                    } else {
                        /*
                        * 503: show a dialog with a restore action
                        * */
                        if (response.data != null && response.data!!.code == 503) {
                            // Code 503 opens a dialog whose second action is the restore text.
                            // Every other rejection falls through to a toast, which prefers the
                            // server's localized message over the generic error string.
                            activity.showDialogWithAction(
                                    response.data?.localized.toString(),
                                    activity.getString(R.string.okey),
                                    activity.getString(R.string.text_restore)
                            )
                        } else {
                            Log.e(activity.javaClass.name, " : Error: " + response.data?.code)
                            App.toast(response.data?.localized ?: activity.getString(R.string.error_wrong_data_received))
                        }
                        // If data is null, the code is null too, and org.json's put then drops
                        // error_type instead of storing it.
                        var obj: JSONObject = JSONObject()
                        try {
                            obj.put("login_type", "email")
                            obj.put("error_type", response.data?.code)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            System.err.println("Invalid JSON")
                        }

                        Amplitude.getInstance().setUserProperties(obj)
                        Amplitude.getInstance().logEvent("Login error")
                    }

                }, { e -> 
                    Log.d(activity.javaClass.name, "Can't loginObservable", e)
                    // Errors raised by the request stream itself carry the exception's localized
                    // message as error_type, which tells them apart from numeric server rejection
                    // codes.
                    var obj: JSONObject = JSONObject()
                    try {
                        obj.put("login_type", "email")
                        obj.put("error_type", e.getLocalizedMessage())
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        System.err.println("Invalid JSON")
                    }
                    Amplitude.getInstance().setUserProperties(obj)
                    Amplitude.getInstance().logEvent("Login error")
                })
    }
}
