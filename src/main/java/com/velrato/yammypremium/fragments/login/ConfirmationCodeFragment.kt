/*
 * Collects a confirmation code typed across four EditTexts, then either confirms a sign-up with
 * the server or opens the password-reset screen. onStart reads the arguments stored by
 * newInstance, sets up the toolbar and picks the title by whether email is empty. The focus, key
 * and text listeners share whoHasFocus: onFocusChange records the active field, afterTextChanged
 * moves focus forward once that field has text, and onKey moves back on delete. The toolbar OK
 * item joins the four fields into code and branches on type.
 */
package com.velrato.yammypremium.fragments.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.network.YammyService

class ConfirmationCodeFragment : BaseFragment(), TextWatcher, View.OnKeyListener,
    View.OnFocusChangeListener {

    private var type: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var code: String? = null
    /**
     * 0 until a field reports a focus change, then 1 to 4 for etOne to etFour; afterTextChanged
     * uses it to know which field to check.
     */
    private var whoHasFocus = 0

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Focusing etOne here fires onFocusChange, so whoHasFocus becomes 1 before any typing.
        view!!.findViewById<EditText>(R.id.etOne).requestFocus()
        changeFontInTextView(view!!.findViewById(R.id.title))
        view!!.findViewById<Toolbar>(R.id.my_toolbar)
            .navigationIcon = ContextCompat.getDrawable(context!!, R.drawable.arrow_back_icon)
        // The fragment's own toolbar becomes the activity's action bar, so the OK menu from
        // onCreateOptionsMenu appears on it.
        mainActivity!!.setSupportActionBar(view!!.findViewById(R.id.my_toolbar))
        val ab = mainActivity!!.supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)
        mainActivity!!.supportActionBar!!.title = null
        view!!.findViewById<Toolbar>(R.id.my_toolbar)
            .setNavigationOnClickListener {
                hideKeyboard()
                goBack()
            }
        // These arguments are read with !!, so the fragment must be built through newInstance or
        // onStart throws.
        type = arguments!!.getString(ARG_TYPE)
        email = arguments!!.getString(ARG_EMAIL)
        phone = arguments!!.getString(ARG_PHONE)
        // An empty email means the code went to the phone number; the callback below uses the same
        // test to word its failure toast.
        if (email!!.isEmpty()) {
            view!!.findViewById<TextView>(R.id.title).text =
                this.getString(R.string.enter_code_from_number)
        } else {
            view!!.findViewById<TextView>(R.id.title).text =
                this.getString(R.string.enter_code_from_mail)
        }
        latitude = arguments!!.getDouble(ARG_LATITUDE)
        longitude = arguments!!.getDouble(ARG_LONGITUDE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, and the OK
        // action would not exist.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_email_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One fragment instance listens to all four fields, so afterTextChanged cannot tell which
        // field changed and relies on whoHasFocus instead.
        view.findViewById<EditText>(R.id.etOne).addTextChangedListener(this)
        view.findViewById<EditText>(R.id.etTwo).addTextChangedListener(this)
        view.findViewById<EditText>(R.id.etThree).addTextChangedListener(this)
        view.findViewById<EditText>(R.id.etFour).addTextChangedListener(this)

        view.findViewById<EditText>(R.id.etOne).setOnKeyListener(this)
        view.findViewById<EditText>(R.id.etTwo).setOnKeyListener(this)
        view.findViewById<EditText>(R.id.etThree).setOnKeyListener(this)
        view.findViewById<EditText>(R.id.etFour).setOnKeyListener(this)

        view.findViewById<EditText>(R.id.etOne).onFocusChangeListener = this
        view.findViewById<EditText>(R.id.etTwo).onFocusChangeListener = this
        view.findViewById<EditText>(R.id.etThree).onFocusChangeListener = this
        view.findViewById<EditText>(R.id.etFour).onFocusChangeListener = this

    }

    /**
     * It records the field whether focus was gained or lost, so the value is whichever field
     * reported a change last.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.etOne -> whoHasFocus = 1
            R.id.etTwo -> whoHasFocus = 2
            R.id.etThree -> whoHasFocus = 3
            R.id.etFour -> whoHasFocus = 4
        }
    }

    /**
     * The key listener runs before the field handles the key, so the empty check sees the text as
     * it was before this delete. Example: etThree is already empty and delete is pressed, so etTwo
     * gets focus and is cleared. Returning false lets the field still handle the key itself.
     */
    override fun onKey(p0: View?, p1: Int, p2: KeyEvent?): Boolean {
        if (p2!!.action == KeyEvent.ACTION_DOWN) {
            if (p1 == KeyEvent.KEYCODE_DEL) {
                when (p0!!.id) {
                    R.id.etTwo -> {
                        if (view!!.findViewById<EditText>(R.id.etTwo).text.toString().isEmpty()) {
                            // etOne is cleared while whoHasFocus is still 2, and etTwo is empty,
                            // so the afterTextChanged triggered by this clear does not move focus.
                            view!!.findViewById<EditText>(R.id.etOne).text.clear()
                            view!!.findViewById<EditText>(R.id.etOne).requestFocus()
                        }
                    }
                    R.id.etThree -> {
                        if (view!!.findViewById<EditText>(R.id.etThree).text.toString()
                                .isEmpty()
                        ) {
                            // Focus moves first, so the clear below runs with whoHasFocus at 2 and
                            // etTwo empty, so afterTextChanged leaves focus where it is.
                            view!!.findViewById<EditText>(R.id.etTwo).requestFocus()
                            view!!.findViewById<EditText>(R.id.etTwo).text.clear()
                        }
                    }
                    R.id.etFour -> {
                        if (view!!.findViewById<EditText>(R.id.etFour).text.toString()
                                .isEmpty()
                        ) {
                            view!!.findViewById<EditText>(R.id.etThree).requestFocus()
                            view!!.findViewById<EditText>(R.id.etThree).text.clear()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Only afterTextChanged is used; the other two TextWatcher methods are required by the
     * interface.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // The field named by whoHasFocus is checked, not the changed text s. Any non-empty text
        // moves focus one field to the right.
        when (whoHasFocus) {
            1 -> {
                if (view!!.findViewById<EditText>(R.id.etOne).text.toString()
                        .isNotEmpty()
                ) {
                    view!!.findViewById<EditText>(R.id.etTwo).requestFocus()
                }
            }
            2 -> {
                if (view!!.findViewById<EditText>(R.id.etTwo).text.toString()
                        .isNotEmpty()
                ) {
                    view!!.findViewById<EditText>(R.id.etThree).requestFocus()
                }
            }
            3 -> {
                if (view!!.findViewById<EditText>(R.id.etThree).text.toString()
                        .isNotEmpty()
                ) {
                    view!!.findViewById<EditText>(R.id.etFour).requestFocus()
                }
            }
            4 -> {
                if (view!!.findViewById<EditText>(R.id.etFour).text.toString()
                        .isNotEmpty()
                ) {
                    // etFour is the last field, so filling it closes the keyboard instead of
                    // moving focus.
                    hideKeyboard()
                }
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_ok, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ic_action_ok -> {

                val one = view!!.findViewById<EditText>(R.id.etOne).text.toString()
                val two = view!!.findViewById<EditText>(R.id.etTwo).text.toString()
                val three = view!!.findViewById<EditText>(R.id.etThree).text.toString()
                val four = view!!.findViewById<EditText>(R.id.etFour).text.toString()

                // Empty fields add nothing. For example, "1", "2", "" and "4" give "124", so only
                // four empty fields make code empty.
                code = "$one$two$three$four"

                if (code!!.isEmpty()) {
                    App.toast(getString(R.string.text_code_empty))
                } else {
                    // Only "sign_up" sends the code to the server here; any other type passes the
                    // code on unchecked to ResetPasswordFragment.
                    if (type!! == "sign_up") {
                        yammyService.value
                            .confirmPhoneOrEmail(code, App.getLanguage())
                            .enqueue(ResponseHandler { hasAnswer, response, _ ->
                                if (!hasAnswer || response?.isStatus != true) {
                                    // On no answer or a refused code, the toast wording follows the
                                    // same email-empty rule as the title.
                                    showProgress(false)
                                    if (email!!.isEmpty()) {
                                        App.toast(this.getString(R.string.enter_code_from_phone))
                                    } else {
                                        App.toast(this.getString(R.string.enter_code_from_meil))
                                    }
                                } else {
                                    // The profile is read and cached (Home needs it) before Home
                                    // opens; the progress indicator is hidden at once.
                                    mainActivity!!.checkFillProfile()
                                    // On success, checkFillProfile is called before the progress
                                    // indicator is hidden, matching the order described above.
                                    showProgress(false)
                                }
                            })
                    } else {
                        // The reset screen receives the same phone, email and coordinates this
                        // fragment was given, plus the joined code.
                        replaceFragment(
                            ResetPasswordFragment.newInstance(
                                phone!!,
                                email!!,
                                code!!,
                                latitude,
                                longitude
                            ), true
                        )
                    }
                }
                // The OK item is consumed here; any other item goes to the superclass.
                return true
            }
        }
        return super.onOptionsItemSelected(item)

    }

    companion object {

        val ARG_TYPE = "type"
        val ARG_EMAIL = "email"
        val ARG_PHONE = "phone"
        val ARG_LATITUDE = "latitude"
        val ARG_LONGITUDE = "longitude"
        val ARG_GENDER_HIDDEN = "gender_ids"


        /**
         * <p>Objects should be constructed via this factory method.</p>
         *
         * @param type      - "sign_up" to confirm a registration, otherwise the code leads to a password reset
         * @param email     - the user's email address
         * @param phone     - user's telephone number
         * @param latitude  - current geographical latitude
         * @param longitude - current geographical longitude
         * @return - new instance of this fragment
         */
        fun newInstance(type: String, email: String, phone: String, latitude: Double, longitude: Double): ConfirmationCodeFragment {
            // The bundle keys are the ARG_ constants that onStart reads back. latitude and
            // longitude are stored as doubles and read with getDouble.
            val args = Bundle()
            with(args) {
                putString(ARG_TYPE, type)
                putString(ARG_EMAIL, email)
                putString(ARG_PHONE, phone)
                putDouble(ARG_LATITUDE, latitude)
                putDouble(ARG_LONGITUDE, longitude)
            }
            val fragment = ConfirmationCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
