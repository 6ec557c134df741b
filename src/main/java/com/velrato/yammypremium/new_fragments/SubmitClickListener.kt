/*
 * Validates the registration form and starts the matching sign-up path. It reads and checks both
 * the email and the phone fields, then keeps the result for the chosen registration mode. It
 * requires the rules checkbox before anything else. With fragment arguments present it registers
 * through registerHandler; otherwise it asks the service whether the name is available and hands
 * the reply to AvailableNewConsumer or AvailableErrorConsumer.
 */
package com.velrato.yammypremium.new_fragments

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.CountryPhone

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.Pair

internal class SubmitClickListener(private val fragment: RegistrationFragment,
                                   private val countryCodes: List<CountryPhone>) : View.OnClickListener {
    override fun onClick(v: View) {
        val checkText1: Pair<Boolean, String>
        try {
            fragment.userName = fragment.requireView().findViewById<EditText>(R.id.emailForm).text.toString().trim()
            // checkString returns a pair of validity flag and message; any exception while reading
            // or checking aborts with a generic toast.
            checkText1 = fragment.checkString(fragment.userName!!)
        } catch (e: Exception) {
            App.toast(fragment.getString(R.string.enter_correct_data))
            return
        }

        val checkText2: Pair<Boolean, String>
        try {
            // Prefixes the number with the dial code of the spinner's selected country, so "+1"
            // and "5551234" give "+15551234"; an unselected spinner reports position -1, and the
            // resulting index error is caught below.
            fragment.phone = countryCodes[fragment.requireView().findViewById<Spinner>(R.id.spinner_phone).selectedItemPosition].phone +
                    fragment.requireView().findViewById<EditText>(R.id.phoneForm).text.toString().trim()
            checkText2 = fragment.checkString(fragment.phone!!)
        } catch (e: Exception) {
            App.toast(fragment.getString(R.string.enter_correct_data))
            return
        }

        val usingText: Pair<Boolean, String>
        // Both fields are checked before the mode is chosen, so an exception from either one
        // aborts even when that field goes unused.
        if (fragment.chosenReg == fragment.phoneReg) {
            fragment.userName = fragment.phone
            usingText = checkText2
        } else {
            usingText = checkText1
        }

        // The rules checkbox is checked first. The validation message is shown only when the check
        // failed and userName is non-empty.
        if (!fragment.requireView().findViewById<CheckBox>(R.id.radio_btn).isChecked) {
            App.toast(fragment.getString(R.string.agree_rules_missed))
        } else if (!usingText.first && fragment.userName != "" && fragment.userName != null
                && fragment.requireView().findViewById<EditText>(R.id.emailForm).text != null) {
            App.toast("" + usingText.second)
        } else {
            // Any non-null arguments bundle takes this path; getString yields null for a missing
            // "type" or "token" key.
            if (fragment.arguments != null) {
                // Если передали параметры в аргументах - значит это вход через соцсеть,
                // обрабатываем соответственно
                fragment.registerHandler.value.newReg(
                    fragment.arguments!!.getString("type"),
                    fragment.arguments!!.getString("token"),
                    null, null, null,
                    NewRegCallback(fragment))
            } else {
                // Same availability request and threading as the resend flow, but a success here
                // opens code entry.
                fragment.yammyPulicService
                    .value
                    .checkAvailableNew2(fragment.userName!!)
                    ?.subscribeOn(Schedulers.newThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe (
                        AvailableNewConsumer(fragment),
                        AvailableErrorConsumer(fragment)
                    )
            }
        }
    }
}
