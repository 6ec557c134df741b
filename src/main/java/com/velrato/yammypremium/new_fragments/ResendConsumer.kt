/*
 * Reports the outcome of a code resend. Success toasts code_is_send. On failure it reads "code"
 * and "localized" from the response data: a 525 toasts a text built from the server's "message"
 * and the err525text template, and other codes go to apiErrorsToast. Progress is hidden either
 * way.
 */
package com.velrato.yammypremium.new_fragments

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.replaceTextWithCounter

import io.reactivex.functions.Consumer

internal class ResendConsumer(private val fragment: RegistrationFragment) : Consumer<ModelSimpleResponse<Any>> {
    @Throws(Exception::class)
    override fun accept(response: ModelSimpleResponse<Any>) {
        if (response.isStatus) {
            App.toast(R.string.code_is_send)
            fragment.showProgress(false)
        } else {
            val data = response.data as Map<String, Double>
            val code: Double? = data["code"]
            val data2 = response.data as Map<String, String>
            val msg = data2["localized"]
            when {
                code == 525.0 -> {
                    val data3 = response.data as Map<String, String>
                    val msg525 = data3["message"]
                    val errText = fragment.resources.getString(R.string.err525text)
                    // Passes the server message, the err525text template and the "NN" marker to
                    // replaceTextWithCounter; a missing "message" makes !! throw.
                    val fixText = replaceTextWithCounter(msg525!!, errText, "NN")
                    App.toast(fixText)
                }
                // apiErrorsToast runs as the condition itself, and only when it returns false is
                // the localized message toasted; a missing code throws on !!.
                !ProfileService.apiErrorsToast(code!!.toInt(), fragment) -> App.toast(msg!!)
            }
            fragment.showProgress(false)
        }
    }
}
