/*
 * Collects the password as the last sign-up step. newInstance packs the profile gathered earlier
 * into the arguments Bundle, and onStart reads it back into the fields, styles the toolbar and
 * wires the buttons. Pressing enter checks the password length, then calls the register handler
 * with or without a photo, depending on whether a file path arrived. On success the screen is
 * replaced by the confirmation code fragment. On failure a two-button dialog appears whose second
 * button leads to password recovery, and the enter button is turned back on.
 */
package com.velrato.yammypremium.fragments.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.helper.RegisterHandler
import kotlinx.android.synthetic.main.dialog_with_two_buttons.*
import kotlinx.android.synthetic.main.fragment_sign_up_password.*
import java.io.File
import kotlin.Lazy

class SignUpPasswordFragment : BaseFragment() {

    /**
     * These profile fields are filled only in onStart from the arguments; they stay null until
     * then, and the click handlers force-unwrap them.
     */
    private var name: String? = null
    private var age: Long? = null
    private var sexId: Long? = null
    private var interestedInGenderId: String? = null
    private var phone: String? = null
    private var email: String? = null
    private var imgFile: String? = null
    private var hideStatus: String? = null

    /**
     * The coordinates are not sent with the registration request; they are only forwarded to the
     * confirmation code screen.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * The handler is resolved lazily, so nothing is looked up until the first enter press reaches
     * registerHandler.value.
     */
    protected val registerHandler: Lazy<RegisterHandler> = kodein.instance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_up_password, container, false)
    }

    override fun onStart() {
        super.onStart()
        showTabs(false)

        changeFontInTextView(text)

        changeFontInTextView(text2)

        changeFontInTextViewBold(enterButton)

        // Every value is re-read from arguments on each onStart. Bundle.getLong and getDouble
        // return 0 for a missing key, while getString returns null.
        name = arguments!!.getString(ARG_NAME)
        age = arguments!!.getLong(ARG_AGE)
        sexId = arguments!!.getLong(ARG_SEX_ID)
        interestedInGenderId = arguments!!.getString(ARG_INTERESTED_IN_GENDER)
        phone = arguments!!.getString(ARG_PHONE)
        email = arguments!!.getString(ARG_EMAIL)
        // A null path here, from calling newInstance with photo = null, selects the branch without
        // a photo below.
        imgFile = arguments!!.getString(ARG_FILE)
        latitude = arguments!!.getDouble(ARG_LATITUDE)
        longitude = arguments!!.getDouble(ARG_LONGITUDE)
        hideStatus = arguments!!.getString(ARG_GENDER_HIDDEN)
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context!!, R.drawable.arrow_back_icon))
        getMainActivity()!!.setSupportActionBar(toolbar)
        getMainActivity()!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        getMainActivity()!!.supportActionBar!!.title = null

        // Set on every start, so a button left disabled by an earlier submission is usable again
        // when the screen starts.
        enterButton.isEnabled = true

        // Кнопка назад
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goBack()
            }
        })


        enterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Disabled before validation so repeated taps cannot start a second registration
                // while one is pending; the short-password and failure paths turn it back on.
                enterButton.isEnabled = false

                if (imgFile != null) {
                    val photoFile = File(imgFile)
                    // Passwords shorter than 4 characters are rejected locally: a 3-character
                    // entry shows the too-short dialog and returns without calling the handler.
                    if (passwordEditText.text.length < 4) {
                        showSimpleDialog(context!!.getString(R.string.password_to_short))
                        enterButton.isEnabled = true
                        return
                    }

                    // The callback receives a success flag and an error text; on failure that text
                    // becomes the dialog subtitle, next to a restore option.
                    registerHandler.value.registerEmailOrPhoneWithPhoto(name!!, sexId!!, age!!, interestedInGenderId!!, email!!, phone!!, passwordEditText.text.toString(), photoFile, hideStatus!!) { isRegisterPassed: Boolean, error: String ->
                        if (!isRegisterPassed) {
                            showDialogWithAction(error, getString(R.string.okey), getString(R.string.text_restore))
                            enterButton.isEnabled = true
                        } else {
                            // The local photo file is deleted only after a successful
                            // registration, so a failed attempt can retry with the same file.
                            photoFile.delete()
                            enterButton.isEnabled = true
                            // The confirmation screen receives the "sign_up" mode string together
                            // with the contact data and the coordinates.
                            replaceFragment(ConfirmationCodeFragment.newInstance("sign_up", email!!, phone!!, latitude, longitude), true)
                        }
                    }
                } else {
                    if (passwordEditText.text.length < 4) {
                        showSimpleDialog(context!!.getString(R.string.password_to_short))
                        enterButton.isEnabled = true
                        return
                    }

                    // The same request without a file, so on success there is no local file to
                    // delete.
                    registerHandler.value.registerEmailOrPhoneWithOutPhoto(name!!, sexId!!, age!!, interestedInGenderId!!, email!!, phone!!, passwordEditText.text.toString(), hideStatus!!) { isRegisterPassed: Boolean, error: String ->
                        if (!isRegisterPassed) {
                            showDialogWithAction(error, getString(R.string.okey), getString(R.string.text_restore))
                            enterButton.isEnabled = true
                        } else {
                            replaceFragment(ConfirmationCodeFragment.newInstance("sign_up", email!!, phone!!, latitude, longitude), true)
                        }
                    }
                }
            }
        })
    }


    /**
     * Builds a non-cancelable error dialog. The first button only dismisses it; the second
     * dismisses it and opens the password recovery screen. The title is always the fixed error
     * string; only the subtitle and the button labels vary.
     */
    fun showDialogWithAction(subTitle: String, btn1: String, bnt2: String) {
        val dialog = PopupDialogBase(context, "dialog_with_two_buttons")
        dialog.setContentView(R.layout.dialog_with_two_buttons)
        dialog.setCancelable(false)
        changeFontInTextViewBold(dialog.title)
        dialog.title.text = getString(R.string.text_error_cups)
        changeFontInTextView(dialog.subtitle)

        dialog.subtitle.text = subTitle
        dialog.action.text = btn1
        changeFontInTextView(dialog.action)
        dialog.action2.text = bnt2
        changeFontInTextView(dialog.action2)
        dialog.action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.action2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                replaceFragment(ForgotPasswordFragment(), true)
            }
        })
        dialog.show()
    }

    /**
     * These keys are used by newInstance when writing and by onStart when reading, so a changed
     * key must still match on both sides.
     */
    companion object {

        val LOG_TAG: String
        val ARG_NAME: String
        val ARG_AGE: String
        val ARG_SEX_ID: String
        val ARG_INTERESTED_IN_GENDER: String
        val ARG_PHONE: String
        val ARG_EMAIL: String
        val ARG_FILE: String
        val ARG_LATITUDE: String
        val ARG_LONGITUDE: String
        val ARG_GENDER_HIDDEN: String

        init {
            LOG_TAG = "SignInFragment"
            ARG_NAME = "name"
            ARG_AGE = "age"
            ARG_SEX_ID = "sexId"
            ARG_INTERESTED_IN_GENDER = "interested_gender_id"
            ARG_PHONE = "phone"
            ARG_EMAIL = "email"
            ARG_FILE = "photo_file"
            ARG_LATITUDE = "latitude"
            ARG_LONGITUDE = "longitude"
            ARG_GENDER_HIDDEN = "gender_ids"

        }

        /**
         * Use this factory rather than the constructor, since onStart force-unwraps arguments and
         * reads every value from it. A null photo is stored as a null string, which selects
         * registration without a photo.
         */
        fun newInstance(name: String, age: Long, sexId: Long, interestedInGender: String, phone: String, email: String, photo: String?, latitude: Double, longitude: Double, hideStatus: String): SignUpPasswordFragment {
            val args = Bundle()
            args.putString(ARG_NAME, name)
            args.putLong(ARG_AGE, age)
            args.putLong(ARG_SEX_ID, sexId)
            args.putString(ARG_INTERESTED_IN_GENDER, interestedInGender)
            args.putString(ARG_PHONE, phone)
            args.putString(ARG_EMAIL, email)
            args.putString(ARG_FILE, photo)
            args.putDouble(ARG_LATITUDE, latitude)
            args.putDouble(ARG_LONGITUDE, longitude)
            args.putString(ARG_GENDER_HIDDEN, hideStatus)
            val fragment = SignUpPasswordFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
