/*
 * Shows the login form and sends the entered email and password to the login service.
 * `newInstance` stores a user name in the arguments, and `onStart` copies it into the email field.
 * The continue button rejects an empty email and then calls `login2` with a callback. That
 * callback hides progress on both outcomes and, on success, asks the main activity to check the
 * profile. Other views switch the password's visibility or open the registration or password-reset
 * screens.
 */
package com.velrato.yammypremium.fragments.login

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.new_fragments.RegistrationFragment
import com.velrato.yammypremium.utils.DrawableClickListener
import kotlinx.android.synthetic.main.fragment_login_new.*

class LoginNewFragment : BaseFragment() {


    // This is fetched again from the system service on every `onStart`; `context!!` throws if the
    // fragment is not attached.
    private var imm: InputMethodManager? = null

    // user data

    private var userName: String? = null
    // Both fields hold trimmed copies captured on continue. `userName` is also set from the
    // arguments in `onStart`.
    private var password: String? = null

    override fun onStart() {
        super.onStart()
        showTabs(false)

        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Runs on every start, but the name from the arguments only fills the field while it is
        // empty.
        if (arguments != null && emailForm.text.isEmpty()) {
            userName = arguments!!.getString(ARG_NAME)
            emailForm.setText(userName)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout's toolbar view is cast to `Toolbar` to become the action bar. Clearing the
        // title leaves only the layout's own `toolbarTitle` text visible.
        mainActivity!!.setSupportActionBar(toolbar as Toolbar)
        mainActivity!!.supportActionBar!!.setTitle(null)
        toolbarBack.setOnClickListener {goBack()}

        // `view!!` holds here because `onActivityCreated` runs after `onCreateView` has returned
        // the inflated layout.
        val toolbarTitle = view!!.findViewById(R.id.toolbarTitle) as TextView
        changeFontInTextViewBold(toolbarTitle)

        val text = view!!.findViewById(R.id.text) as TextView
        changeFontInTextView(text)

        val tvBack = view!!.findViewById(R.id.tvBack) as TextView
        changeFontInTextView(tvBack)
        val tvBack2 = view!!.findViewById(R.id.tvBack2) as TextView
        changeFontInTextView(tvBack2)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_new, container, false)
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        actionContinue.setOnClickListener {

            // Only an empty email is rejected; a value of only spaces has length above zero and
            // passes. The password is not checked at all.
            if(emailForm.text.length == 0) {
                emailForm.error = getString(R.string.text_field_empty)
                return@setOnClickListener
            }

            userName = emailForm.text.toString().trim()
            password = editTextNewPass.text.toString().trim()

            // The service receives the raw field text, not the trimmed `userName`/`password`
            // copies. `value!!` throws if the service holder is empty. Both callback branches call
            // `showProgress(false)`.
            getLoginService().value!!.login2(emailForm.text.toString(), editTextNewPass.text.toString(), object : LoginService.YammyLoginCallback {
                override fun onSuccess() {
                    App.toast("Login success")
                    showProgress(false)
                    mainActivity!!.checkFillProfile()

                }

                override fun onFailure(message: String) {
                    showProgress(false)
                    App.toast(message)
                }
            })
        }

        // Tapping the right-hand drawable flips the mode. If a `PasswordTransformationMethod` is
        // set, it becomes null and the text shows in plain form; otherwise a new one masks it
        // again. Returning true marks the touch as handled.
        editTextNewPass.setOnTouchListener(object : DrawableClickListener.RightDrawableClickListener(editTextNewPass) {
            override fun onDrawableClick(): Boolean {
                editTextNewPass.transformationMethod =
                    if (editTextNewPass.transformationMethod is PasswordTransformationMethod) null else PasswordTransformationMethod()
                return true
            }
        })

        tvBack.setOnClickListener {
            replaceFragment(RegistrationFragment(), true)
        }

        tvBack2.setOnClickListener {
            replaceFragment(ResetPasswordNewFragment(), true)
        }

    }

    override fun onResume() {
        super.onResume()
        Log.v(LOG_TAG, ": onResume() ")

    }


    // Builds a two-button dialog that cannot be cancelled. The first button only dismisses it,
    // while the second dismisses it and opens `ResetPasswordNewFragment`.
    private fun showDialogWithAction(subTitle: String, btn1: String, bnt2: String) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_with_two_buttons)
        dialog.setCancelable(false)

        val textSubTitle = dialog.findViewById<TextView>(R.id.title)
        changeFontInTextView(textSubTitle)
        textSubTitle.text = subTitle
        val textOk = dialog.findViewById<TextView>(R.id.action)
        textOk.text = btn1
        changeFontInTextView(textOk)
        val textRepair = dialog.findViewById<TextView>(R.id.action2)
        textRepair.text = bnt2
        changeFontInTextView(textRepair)

        textOk.setOnClickListener {
            dialog.dismiss()
        }
        textRepair.setOnClickListener {
            dialog.dismiss()
            replaceFragment(ResetPasswordNewFragment(), true)
        }

        dialog.show()
    }



    companion object {

        /**
         * This key is shared by `newInstance`, which writes it, and `onStart`, which reads it.
         */
        val ARG_NAME = "userName"
        val LOG_TAG = "LoginNewFragment"

        /**
         * Wraps the name in an arguments Bundle so that `onStart` can prefill the email field from
         * it.
         */
        fun newInstance(userName: String): LoginNewFragment {
            val fragment = LoginNewFragment()
            val args = Bundle()
            args.putString(ARG_NAME, userName)
            fragment.setArguments(args)
            return fragment
        }
    }

}
