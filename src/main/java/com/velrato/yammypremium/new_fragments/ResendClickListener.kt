/*
 * Resends the verification code. It clears the four code fields, focuses the first one and repeats
 * the availability request, and ResendConsumer or ResendErrorConsumer handles the outcome on the
 * main thread.
 */
package com.velrato.yammypremium.new_fragments

import android.view.View
import android.widget.EditText

import com.velrato.yammypremium.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ResendClickListener(private val fragment: RegistrationFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.requireView().findViewById<EditText>(R.id.etOne).text.clear()
        fragment.requireView().findViewById<EditText>(R.id.etTwo).text.clear()
        fragment.requireView().findViewById<EditText>(R.id.etThree).text.clear()
        fragment.requireView().findViewById<EditText>(R.id.etFour).text.clear()
        fragment.requireView().findViewById<EditText>(R.id.etOne).requestFocus()
        // In phone mode userName is reset to the phone, so the resend targets the same number that
        // was submitted.
        if (fragment.chosenReg == fragment.phoneReg) {
            fragment.userName = fragment.phone
        }

        // The request runs on a new thread and results arrive on the main thread because the
        // consumers touch views; if the service returns null, the safe calls skip the request.
        fragment
                .yammyPulicService
                .value
                .checkAvailableNew2(fragment.userName!!)
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe (
                        ResendConsumer(fragment),
                        ResendErrorConsumer(fragment)
                )
    }
}
