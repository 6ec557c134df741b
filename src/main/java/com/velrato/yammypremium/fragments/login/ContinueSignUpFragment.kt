/*
 * Second step of sign-up, which collects an e-mail and/or phone number on top of the profile data
 * passed in from the earlier step. The companion's newInstance packs name, age, sex id, interest,
 * photo path, coordinates and hidden status into the arguments Bundle, and onStart reads them back
 * into the fields. When the button is clicked, the input is validated and checkAvailable is sent
 * to the public service. Its callback either opens a two-button error dialog or moves on to
 * SignUpPasswordFragment with every collected value. The toolbar is set up in onActivityCreated,
 * so the inflated view must already exist.
 */
package com.velrato.yammypremium.fragments.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.dictionary.Sex

/**
 * The fields hold the Bundle values plus the contact data typed in, and they are passed on to the
 * next step.
 */
class ContinueSignUpFragment : BaseFragment() {

    private var name: String? = null
    private var age: Long? = null
    private var sexId: Long? = null
    private var interestedInGenderId: String? = null
    private var myEmail: String? = null
    private var myPhone: String? = null
    private var myPhoto: String? = null
    private var latitude : Double = 0.0
    private var longitude : Double = 0.0
    private var hideStatus: String?= null

    @SuppressLint("ResourceAsColor")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_continue_sign_up, container, false)
    }

    @SuppressLint("FragmentBackPressedCallback")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The same Toolbar is used as the activity's support action bar, so its back icon and
        // click listener return to the previous screen through goBack.
        view!!.findViewById<Toolbar>(R.id.myToolbar).navigationIcon = ContextCompat.getDrawable(context!!, R.drawable.ic_action_back)
        getMainActivity()!!.setSupportActionBar(view!!.findViewById<Toolbar>(R.id.myToolbar))
        getMainActivity()!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        getMainActivity()!!.supportActionBar!!.title = null
        view!!.findViewById<Toolbar>(R.id.myToolbar).setNavigationOnClickListener {
            goBack()
        }
    }


    override fun onStart() {
        super.onStart()
        hideKeyboard()
        showTabs(false)

        val text = view!!.findViewById<TextView>(R.id.text)
        changeFontInTextView(text)
        val text2 = view!!.findViewById<TextView>(R.id.text2)
        changeFontInTextView(text2)
        val textViewContinue =  view!!.findViewById<TextView>(R.id.textViewContinue)
        changeFontInTextView(textViewContinue)
        val btnEnter  = view!!.findViewById<TextView>(R.id.btnEnter)
        changeFontInTextViewBold(btnEnter)

        // The arguments are read again each time the fragment starts. getLong and getDouble give 0
        // for a missing key, so age and sexId are never null here, while the getString values can
        // be.
        name = arguments!!.getString(ARG_NAME)
        age = arguments!!.getLong(ARG_AGE)
        sexId = arguments!!.getLong(ARG_SEX_ID)
        interestedInGenderId = arguments!!.getString(ARG_INTERESTED_IN_GENDER)
        myPhoto = arguments!!.getString(ARG_FILE)
        latitude = arguments!!.getDouble(ARG_LATITUDE)
        longitude = arguments!!.getDouble(ARG_LONGITUDE)
        hideStatus = arguments!!.getString(ARG_GENDER_HIDDEN)

        view!!.findViewById<TextView>(R.id.textViewContinue)
        .setOnClickListener {
        }

        view!!.findViewById<TextView>(R.id.btnEnter)  //Regester with Email /// Phone
            .setOnClickListener {

                val phoneText = view!!.findViewById<EditText>(R.id.phone_number)
                // At least one contact field must be filled: phone "123" with an empty e-mail
                // passes this check and skips the e-mail format check below, while both empty
                // shows a toast and stops.
                if (phoneText.text.isEmpty()) {
                    val emailText = view!!.findViewById<EditText>(R.id.email)
                    if (emailText.text.isEmpty()) {
                        App.toast(context!!.getString(R.string.email_or_password_is_empty))
                        return@setOnClickListener
                    }
                }
                val emailText = view!!.findViewById<EditText>(R.id.email)
                // Only a non-empty e-mail is format-checked through checkEmail; the phone text is
                // not validated.
                if (emailText.text.isNotEmpty()) {
                    if (!checkEmail(view!!.findViewById<EditText>(R.id.email).text.toString())) {
                        App.toast(getString(R.string.email_not_valid))
                        return@setOnClickListener
                    }
                }

                // the sex id is taken at click time, before the request is sent
                val sex = sexId
                // Empty fields are sent as empty strings, not null, so myPhone!! and myEmail!! in
                // the callback do not throw.
                myPhone = view!!.findViewById<EditText>(R.id.phone_number).text.toString()
                myEmail = view!!.findViewById<EditText>(R.id.email).text.toString()
                getYammyPulicService().value.checkAvailable(myEmail.toString(), myPhone.toString())
                    .enqueue(ResponseHandler { success, response, message ->
                        // A taken e-mail or phone comes back with status false.
                        if (!success || !response!!.isStatus) {
                            showProgress(false)
                            showDialogWithAction(getString(R.string.reg_email_exists), getString(R.string.okey),
                                getString(R.string.text_restore)
                            )
                        } else if (myPhoto != null) {
                            // The !! on name, interestedInGenderId and hideStatus holds when the
                            // fragment is built through newInstance, because it stores all three
                            // from non-null parameters.
                            replaceFragment(SignUpPasswordFragment.newInstance(name!!, age!!, sex!!, interestedInGenderId!!, myPhone!!, myEmail!!, myPhoto, latitude, longitude, hideStatus!!
                            ), true)
                        } else {
                            // Same as the branch above, except that null is passed as the photo
                            // argument.
                            replaceFragment(SignUpPasswordFragment.newInstance(name!!, age!!, sex!!, interestedInGenderId!!, myPhone!!, myEmail!!, null, latitude, longitude, hideStatus!!), true)
                        }
                    }
                    )

            }
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through one of its two buttons. btn1
     * labels the plain dismiss action and bnt2 the one that also opens ForgotPasswordFragment. The
     * title is always the fixed error string, and only the subtitle comes from the caller.
     */
    fun showDialogWithAction(
        subTitle: String?,
        btn1: String?,
        bnt2: String?
    ) {
        val dialogActions = PopupDialogBase(
            context,
            "dialog_with_two_buttons"
        )
        dialogActions.setContentView(R.layout.dialog_with_two_buttons)
        dialogActions.setCancelable(false)
        val title = dialogActions.findViewById<TextView>(R.id.title)
        changeFontInTextViewBold(title)
        title.text = getString(R.string.text_error_cups)
        val subtitle = dialogActions.findViewById<TextView>(R.id.subtitle)
        changeFontInTextView(subtitle)
        subtitle.text = subTitle
        val action = dialogActions.findViewById<TextView>(R.id.action)
        action.text = btn1
        changeFontInTextView(action)
        val action2 = dialogActions.findViewById<TextView>(R.id.action2)
        action2.text = bnt2
        changeFontInTextView(action2)
        action.setOnClickListener {
            dialogActions.dismiss()
        }

        action2.setOnClickListener {
            dialogActions.dismiss()
            // The dialog is dismissed before navigating.
            replaceFragment(ForgotPasswordFragment(), true)
        }
        dialogActions.show()
    }

    companion object {

        /**
         * These keys link newInstance to the reads in onStart. Renaming one on only one side makes
         * the read fall back to null or 0.
         */
        val ARG_NAME = "name"
        val ARG_AGE = "age"
        val ARG_SEX_ID = "sexId"
        val ARG_INTERESTED_IN_GENDER: String = "interested_gender_id"
        val ARG_FILE = "photo_file"
        val ARG_LATITUDE = "latitude"
        val ARG_LONGITUDE = "longitude"
        val ARG_GENDER_HIDDEN = "gender_ids"
        val LOG_TAG = "ContinueSignUpFragment"

        fun newInstance(
            name: String,
            age: Long,
            sex: Sex,
            interestedInGender: String,
            photo: String?,
            latitude: Double,
            longitude: Double,
            hiddenStatus: String
        ): ContinueSignUpFragment {
            val arguments = Bundle()
            arguments.putString(ARG_NAME, name)
            arguments.putLong(ARG_AGE, age)
            // Only the numeric id of the Sex is stored, not the object itself.
            arguments.putLong(ARG_SEX_ID, sex.id)
            arguments.putString(ARG_INTERESTED_IN_GENDER, interestedInGender)
            // A null photo is allowed and comes back as null from getString.
            arguments.putString(ARG_FILE, photo)
            arguments.putDouble(ARG_LATITUDE, latitude)
            arguments.putDouble(ARG_LONGITUDE, longitude)
            arguments.putString(ARG_GENDER_HIDDEN, hiddenStatus        )
            val fragment = ContinueSignUpFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

}
