/*
 * Turns the server's answer to an availability check into registration-screen changes. On success
 * it swaps the first form for the code-entry layout and picks email or phone wording. On failure
 * it reads a numeric code and a localized message from the response data and branches on that
 * code. Every path ends by hiding the progress indicator.
 */
package com.velrato.yammypremium.new_fragments

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.service.ProfileService

import io.reactivex.functions.Consumer

internal class AvailableNewConsumer(private val fragment: RegistrationFragment) : Consumer<ModelSimpleResponse<Any>> {
    @Throws(Exception::class)
    override fun accept(reqestCode: ModelSimpleResponse<Any>) {
        // A true status switches the screen from the first form and rules to the code-entry
        // layout.
        if (reqestCode.isStatus) {
            run {
                fragment.requireView().findViewById<View>(R.id.view2).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.textReg).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.firstLayout).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.secondLayout).visibility = View.VISIBLE
                fragment.requireView().findViewById<LinearLayout>(R.id.rulesLayout).visibility = View.GONE
                fragment.requireView().findViewById<EditText>(R.id.etOne).requestFocus()
                // A userName containing "@" gets the mail wording and anything else gets the phone
                // wording; userName must already be set, or !! throws.
                if (fragment.userName!!.contains("@")) {
                    fragment.requireView().findViewById<TextView>(R.id.text).text = fragment.getString(R.string.check_mail)
                    fragment.requireView().findViewById<TextView>(R.id.textResendCode2).text = fragment.getString(R.string.code_obtaine2)
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.text).text = fragment.getString(R.string.check_phon)
                    fragment.requireView().findViewById<TextView>(R.id.textResendCode2).text = fragment.getString(R.string.code_obtaine)
                }
                fragment.showProgress(false)
            }
        } else {
            // The same data object is cast twice without checks, to read "code" as a Double and
            // "localized" as a String, so the cases below compare values such as 503.0, not 503.
            val data: Map<String, Double> = reqestCode.data as Map<String, Double>
            val code: Double? = data["code"]
            val data2: Map<String, String> = reqestCode.data as Map<String, String>
            val locl = data2["localized"]
            Log.e("MyLog", "reqest " + Gson().toJson(reqestCode))
            when (code) {
                // The 503 dialog uses err503text with the okey and text_restore labels; progress
                // is hidden by the final call.
                503.0 -> {
                    val errText = fragment.resources.getString(R.string.err503text)!!
                    val errText2 = fragment.getString(R.string.okey)
                    val errText3 = fragment.getString(R.string.text_restore)
                    fragment.showDialogWithAction(errText, errText2, errText3)

                }
                // A 525 opens the code-entry layout as the success path does, but leaves textReg
                // as it is.
                525.0 -> {
                    fragment.requireView().findViewById<View>(R.id.view2).visibility = View.VISIBLE
                    fragment.requireView().findViewById<LinearLayout>(R.id.firstLayout).visibility = View.GONE
                    fragment.requireView().findViewById<LinearLayout>(R.id.rulesLayout).visibility = View.GONE
                    fragment.requireView().findViewById<LinearLayout>(R.id.secondLayout).visibility = View.VISIBLE
                    fragment.requireView().findViewById<EditText>(R.id.etOne).requestFocus()
                    if (fragment.userName!!.contains("@")) {
                        fragment.requireView().findViewById<TextView>(R.id.text).text = fragment.getString(R.string.check_mail)
                        fragment.requireView().findViewById<TextView>(R.id.textResendCode2).text = fragment.getString(R.string.code_obtaine2)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.text).text = fragment.getString(R.string.check_phon)
                        fragment.requireView().findViewById<TextView>(R.id.textResendCode2).text = fragment.getString(R.string.code_obtaine)
                    }

                }
                else -> {
                    Log.e("checkAvailableNew2", ": Error " + "code=" + code + ", msg=" + locl + " ")

                    // Other codes are converted to Int (404.0 becomes 404) and passed to
                    // apiErrorsToast; if it returns false, the localized message is toasted. A
                    // missing code or message makes !! throw.
                    if (!ProfileService.apiErrorsToast(code!!.toInt(), fragment)) {
                        App.toast(locl!!)
                        Log.d("mess_checkAvailableNew2", locl)
                    }

                }
            }
        }
        // Runs after both branches, so the success path hides progress twice.
        fragment.showProgress(false)
    }
}
