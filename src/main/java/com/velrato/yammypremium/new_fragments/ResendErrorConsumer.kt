/*
 * Handles a failed resend request by logging the throwable and hiding the progress indicator.
 */
package com.velrato.yammypremium.new_fragments

import android.util.Log

import io.reactivex.functions.Consumer

internal class ResendErrorConsumer(private val fragment: RegistrationFragment) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        Log.d("RegFrag", "Can't checkAvailableNew2", throwable)
        fragment.showProgress(false)
    }
}
