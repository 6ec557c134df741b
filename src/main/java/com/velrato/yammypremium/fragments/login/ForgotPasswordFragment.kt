/*
 * Lets a user ask for a password recovery code by email or phone. onStart styles the views, makes
 * the toolbar the action bar with a back arrow, and wires the enter button. A click checks the
 * input, stores both fields in myEmail and myPhone, then calls recoverPassword on the public
 * service. A failed or false-status reply opens the two-button dialog from showDialogWithAction,
 * while success moves on to ConfirmationCodeFragment with the stored values. The enter button
 * stays disabled while a request is pending and is enabled again on every way out of the click
 * handler.
 */
package com.velrato.yammypremium.fragments.login

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.helper.ResponseHandler

import kotlinx.android.synthetic.main.dialog_with_two_buttons.*
import kotlinx.android.synthetic.main.fragment_forgot_password.view.*

class ForgotPasswordFragment : BaseFragment() {
    // Set just before the request, so the callback hands the confirmation screen exactly the
    // strings that were sent, even if the fields are edited while the request is pending.
    var myEmail: String? = null
    var myPhone: String? = null
    companion object {
        val LOG_TAG = "SignInFragment"
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    // This runs on every start, so the toolbar and listeners are set up again each time, and
    // enabling the button here resets one left disabled.
    override fun onStart() {
        super.onStart()
        showTabs(false)
        changeFontInTextView(requireView().text)
        changeFontInTextView(requireView().text2)
        changeFontInTextViewBold(requireView().enterButton)
        requireView().toolbar.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.arrow_back_icon)
        getMainActivity()!!.setSupportActionBar(requireView().toolbar)
        getMainActivity()!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        getMainActivity()!!.supportActionBar!!.setTitle(null)
        requireView().toolbar.setNavigationOnClickListener { goBack() }
        requireView().enterButton.setEnabled(true)
        requireView().enterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled first so repeated taps cannot send duplicate requests; each return
                // below enables it again.
                requireView().enterButton.setEnabled(false)
                // For example, a phone of "123" with an empty email passes, but both empty shows
                // the toast and stops.
                if(requireView().phoneEditText.getText().length == 0 && requireView().emailEditText.getText().length == 0){
                    Toast.makeText(requireContext().applicationContext, getString(R.string.email_or_password_is_empty), Toast.LENGTH_SHORT).show()
                    requireView().enterButton.setEnabled(true)
                    return
                }
                // The email is checked only when it has text, so a phone alone can get this far.
                if(requireView().emailEditText.getText().length != 0 && !checkEmail((requireView().emailEditText.text.toString()))){
                    Toast.makeText(requireContext().applicationContext, getString(R.string.email_not_valid), Toast.LENGTH_SHORT).show()
                    requireView().enterButton.setEnabled(true)
                    return
                }
                // An empty field is stored as "", never null, which keeps the non-null assertions
                // in the request and callback valid.
                myPhone=requireView().phoneEditText.text.toString()
                myEmail=requireView().emailEditText.text.toString()

                // Short-circuit evaluation means response is only dereferenced when success is
                // true.
                getYammyPulicService().value.recoverPassword(myEmail!!, myPhone!!).enqueue(ResponseHandler { success, response, message ->
                    // An unknown account comes back with status false.
                    if (!success || !response!!.isStatus) {
                        showProgress(false)
                        showDialogWithAction(
                                getString(R.string.text_email_not_found),
                                getString(R.string.okey),
                                getString(R.string.sign_up)
                        )
                        requireView().enterButton.setEnabled(true)
                        return@ResponseHandler
                    }
                    requireView().enterButton.setEnabled(true)
                    // The confirmation screen gets the same email and phone that were sent in the
                    // request.
                    replaceFragment(ConfirmationCodeFragment.newInstance("forgot", myEmail!!, myPhone!!,0.0,0.0), true)
                    showProgress(false)
                })
            }
        })
    }

    // Builds a dialog with a fixed error title; the subtitle and both button labels come from the
    // arguments.
    fun showDialogWithAction(subTitle: String,btn1: String, bnt2: String){
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_with_two_buttons)
        // Back presses and outside taps cannot close it, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false)
        changeFontInTextViewBold(dialog.findViewById(R.id.title))
        dialog.title.text = getString(R.string.text_error_cups)
        changeFontInTextView(dialog.subtitle)
        dialog.subtitle.text = subTitle
        changeFontInTextView(dialog.action)
        dialog.action.text = btn1
        changeFontInTextView(dialog.action2)
        dialog.action2.text = bnt2
        // Only this first button enables the enter button again before dismissing; the second
        // button just dismisses.
        dialog.action.setOnClickListener {
            requireView().enterButton.setEnabled(true)
            dialog.dismiss()
        }
        dialog.action2.setOnClickListener{
            dialog.dismiss()
        }
        dialog.show()
    }
}
