/*
 * Password step of sign-in: takes phone and email from the arguments built by newInstance, checks
 * the typed password locally, then sends email, password and phone to the login service. Each
 * onStart restyles the texts, rereads the arguments into the fields and wires the toolbar and both
 * buttons. Success goes on through the main activity's profile check. Failure shows an error
 * dialog whose second button opens the forgot-password screen, as the link under the form does.
 */
package com.velrato.yammypremium.fragments.login

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.network.LoginService
import kotlinx.android.synthetic.main.dialog_with_two_buttons.*
import kotlinx.android.synthetic.main.fragment_sign_in_password.view.*

class SignInPasswordFragment : BaseFragment() {
    // Filled from the arguments on every onStart and read by userLogin when the enter button is
    // tapped.
    var phone: String? = null
    var email: String? = null

    companion object {

        val LOG_TAG = "SignInFragment"

        val TYPE_PHONE = "phone"
        val TYPE_EMAIL = "email"

        /**
         * onStart reads these keys back with arguments!!, so the fragment must be created through
         * here or it throws.
         */
        fun newInstance(phoneType: String, emailType: String): SignInPasswordFragment {
            val args = Bundle()
            args.putString(TYPE_PHONE, phoneType)
            args.putString(TYPE_EMAIL, emailType)
            val fragment = SignInPasswordFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_in_password, container, false)
    }

    override fun onStart() {
        super.onStart()

        requireView().text.changeFontInTextView()
        requireView().text2.changeFontInTextView()
        requireView().enterButton.changeFontInTextViewBold()
        requireView().tvForgotPassword.changeFontInTextViewBold()



        phone = arguments!!.getString(TYPE_PHONE)
        email = arguments!!.getString(TYPE_EMAIL)

        showTabs(false)

        // The activity's action bar is pointed at this fragment's toolbar with its title cleared;
        // the arrow goes back through goBack.
        requireView().toolbar.navigationIcon = ContextCompat.getDrawable(context!!, R.drawable.arrow_back_icon)
        getMainActivity()!!.setSupportActionBar(requireView().toolbar)
        getMainActivity()!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        getMainActivity()!!.supportActionBar!!.setTitle(null)
        requireView().toolbar.setNavigationOnClickListener { goBack() }


        requireView().enterButton.setOnClickListener {


            // Only the length is checked here: "abc" gets the too-short toast, while "abcd" goes
            // on to userLogin.
            if (requireView().passwordEditText.text.isEmpty())
                App.toast(context!!.getString(R.string.enter_pass_first))

            else if (requireView().passwordEditText.text.length < 4)
                App.toast(context!!.getString(R.string.password_to_short))

            else
                userLogin()
        }

        requireView().tvForgotPassword.setOnClickListener {
            replaceFragment(ForgotPasswordFragment(), true)
        }

    }

    private fun userLogin() {
        // An invalid email stops here with a toast, before any network call.
        if (!checkEmail(email.toString())) {
            App.toast(getString(R.string.email_not_valid))
            return
        }
        // Both callback branches hide progress; a failure passes the service's message into the
        // dialog.
        getLoginService().value.login(email.toString(), requireView().passwordEditText.text.toString(), phone.toString(), object : LoginService.YammyLoginCallback {
            override fun onSuccess() {
                App.toast("Login success")
                showProgress(false)
                startMainActivity()
            }

            override fun onFailure(message: String) {
                showProgress(false)
                showDialogWithAction(message, getString(R.string.okey), getString(R.string.text_restore))
            }
        })
    }

    private fun startMainActivity() {
        getMainActivity()!!.checkFillProfile()
    }

    // btn1 only closes the dialog, while bnt2 also opens the forgot-password screen;
    // setCancelable(false) leaves these buttons as the only way to close it.
    private fun showDialogWithAction(subTitle: String, btn1: String, bnt2: String) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_with_two_buttons)
        dialog.setCancelable(false)
        dialog.title.changeFontInTextViewBold()
        dialog.title.text = getString(R.string.text_error_cups)
        dialog.subtitle.changeFontInTextView()
        dialog.subtitle.text = subTitle
        dialog.action.text = btn1
        dialog.action.changeFontInTextView()
        dialog.action2.text = bnt2
        dialog.action2.changeFontInTextView()

        dialog.action.setOnClickListener { dialog.dismiss() }
        dialog.action2.setOnClickListener {
            dialog.dismiss()
            replaceFragment(ForgotPasswordFragment(), true)
        }
        dialog.show()
    }


}
