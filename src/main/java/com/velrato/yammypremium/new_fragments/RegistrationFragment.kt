/*
 * Drives a three-step sign-up screen inside one layout. First the user enters a phone number, with
 * a country prefix picked in a spinner, or an email. Next they type a four-digit code returned by
 * the server, and last they set a password and accept the rules. Each step is a LinearLayout whose
 * visibility is swapped on success, so the state lives in the fragment fields: userName and phone
 * from the first step, confirmationCode from the server's reply, and chosenReg choosing the active
 * form. RegisterHandler receives the phone or email before sendConfirmCode and the password before
 * registerUser. The spinner's default prefix comes from an IP-based country lookup, with the
 * device locale as fallback, and the fragment itself listens to the four code fields to move focus
 * forward as digits arrive and back on delete.
 */
package com.velrato.yammypremium.new_fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import com.example.testtask.ipAPI.CountryModel
import com.example.testtask.ipAPI.IP
import com.example.testtask.ipAPI.IPFinderService
import com.example.testtask.ipAPI.IPInterface
import com.example.testtask.ipAPI.ipCountryUrl
import com.example.testtask.ipAPI.ipFinderUrl
import com.github.salomonbrys.kodein.instance
import com.google.firebase.analytics.FirebaseAnalytics
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.SpinnerCountryCodeAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.helper.RegisterHandler
import com.velrato.yammypremium.network.RetrofitFactory
import com.velrato.yammypremium.util.parse

import java.util.Locale
import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RegistrationFragment : BaseFragment(), TextWatcher, View.OnKeyListener,
    View.OnFocusChangeListener {

    /**
     * Number built on Continue from "+", the spinner entry's prefix without its first character
     * and the typed digits, e.g. "+49" and "15112345678" give "+4915112345678".
     */
    internal var phone: String? = null
    /**
     * Account identifier: the normalized phone set by checkNumber or the raw email text; saved
     * under USER_NAME and USER_NAME_ITEM after registration.
     */
    internal var userName: String? = null
    /**
     * Reply text of sendConfirmCode; the four typed digits must equal it exactly before the
     * password step appears.
     */
    private var confirmationCode: String? = null
    private val emailReg = 1
    internal var phoneReg = 0
    /**
     * Starts in phone mode (0); the toggle flips it to emailReg (1) and back, and the Continue
     * handler branches on it.
     */
    internal var chosenReg = phoneReg
    /**
     * Number 1 to 4 of the code field that last reported a focus change, 0 before any;
     * afterTextChanged uses it to pick the next field.
     */
    private var whoHasFocus: Int = 0
    /**
     * Set in onStart and read by the first button of showDialogWithAction to reopen the keyboard.
     */
    private var imm: InputMethodManager? = null

    /**
     * Resolved on the first .value access, so the handler is looked up only when a request is
     * sent.
     */
    internal val registerHandler: Lazy<RegisterHandler> = kodein.instance()


    companion object{
        const val LOG_TAG = "RegFrag"


        // The language code from getLang is appended, so a German locale opens the page with
        // lang=de.
        const val TERMS_OF_SERVICES_LINK = "https://app.example/Pages/TermsOfService?lang="

        // EasyPrefs keys of the registered account
        const val PASSWORD = "PASSWORD"
        // Of these keys only USER_NAME, USER_NAME_ITEM and API_TOKEN are written in this class.
        const val PLAIN_PASSWORD = "PLAIN_PASSWORD"
        const val USER_NAME = "USER_NAME"
        const val USER_NAME_ITEM = "USER_NAME_ITEM"
        const val API_TOKEN = "API_TOKEN"
    }


    /**
     * Runs each time the fragment starts: hides the tab bar and keyboard and caches the input
     * method service used later by showDialogWithAction.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)
        hideKeyboard()
        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Installs this screen's toolbar as the activity's action bar with no title and routes its
     * back area to goBack; the rest only applies the shared fonts to static labels.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            goBack()
        }
        val mTitle =  requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(mTitle)
        
        
        val signInTextView =  requireView().findViewById<TextView>(R.id.signInTextView)
        changeFontInTextView(signInTextView)

        val textSendCode =  requireView().findViewById<TextView>(R.id.textSendCode)
        changeFontInTextView(textSendCode)

        val textResendCode =  requireView().findViewById<TextView>(R.id.textResendCode)
        changeFontInTextView(textResendCode)
        
        val textResendCode4 =  requireView().findViewById<TextView>(R.id.textResendCode4)
        changeFontInTextView(textResendCode4)
        
        val textResendCode3 =  requireView().findViewById<TextView>(R.id.textResendCode3)
        changeFontInTextView(textResendCode3)
        
        val signInTextView3 =  requireView().findViewById<TextView>(R.id.signInTextView3)
        changeFontInTextView(signInTextView3)
        
        val textResendCode2 =  requireView().findViewById<TextView>(R.id.textResendCode2)
        changeFontInTextView(textResendCode2)
        
        val textReg =  requireView().findViewById<TextView>(R.id.textReg)
        changeFontInTextView(textReg)
        
        val text =  requireView().findViewById<TextView>(R.id.text)
        changeFontInTextView(text)
        
        val toggleEmailPhone =  requireView().findViewById<TextView>(R.id.toggle_email_phone)
        changeFontInTextView(toggleEmailPhone)
        
        val textRules =  requireView().findViewById<TextView>(R.id.textRules)
        changeFontInTextView(textRules)

    }

    /**
     * All three steps live in this single layout; onViewCreated wires them together.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_registration, container, false)
    }


    /**
     * Null or empty input fails before the matcher runs, so the !! is reached only with text.
     */
    private fun checkEmailAddress(email: String?): Boolean =
        !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email!!).matches()

    private fun isValidMobile(phone: String?): Boolean =
        !Pattern.matches(
            "[a-zA-Z]+",
            phone!!
        ) && phone.length >= 10 && phone.length <= 13


    /**
     * Returns validity plus a message to show: empty gives (false, ""), and text with "@" that
     * fails the email pattern gives (false, address_is_incorrect).
     */
    fun checkString(string: String?): Pair<Boolean, String > {

        if (TextUtils.isEmpty(string)) return Pair(false,"")

        // Text without "@" is not checked further, so in email mode "john" passes and is sent as
        // typed.
        return if (string!!.contains("@")) {

            if (!checkEmailAddress(string)) {
                Pair(false,getString(R.string.address_is_incorrect))
            } else
                Pair(true,"")
        } else {
            Pair(true,"")
        }
    }

    /**
     * Strips only leading and trailing '+' and spaces, then demands digits only and at least 10 of
     * them; "+441234567890" becomes "441234567890" (12 digits) and sets userName to
     * "+441234567890", while "+44 123 4567890" fails on the inner spaces. userName changes only on
     * success.
     */
    private fun checkNumber(str: String?): Boolean {
        val trimNumberString = str!!.trim('+', ' ')
        for (element in trimNumberString)
            if (!Character.isDigit(element)) return false
        return if (trimNumberString.length < 10) {
            return false
        } else {
            userName = "+$trimNumberString"
            true
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logs a "RegistrationStart" analytics event each time the view is created.
        FirebaseAnalytics.getInstance(App.applicationContext!!).logEvent("RegistrationStart", null)



        val inputEmail = requireView().findViewById<EditText>(R.id.emailForm)
        changeFontInEditTextView(inputEmail)

        val phoneForm = requireView().findViewById<EditText>(R.id.phoneForm)
        changeFontInEditTextView(phoneForm)

        val passwordInput = requireView().findViewById<EditText>(R.id.pass)
        changeFontInEditTextView(passwordInput)


        val passwordRepeatInput = requireView().findViewById<EditText>(R.id.repeatPass)
        changeFontInEditTextView(passwordRepeatInput)


        // Country list for the spinner; its order defines the positions passed to setSelection
        // below.
        val countries = parse(context!!)

        // The rules box starts checked; tapping anywhere in rulesLayout toggles it, and
        // registration is refused while it is unchecked.
        requireView().findViewById<CheckBox>(R.id.radio_btn).isChecked = true
        
        
        requireView().findViewById<LinearLayout>(R.id.rulesLayout).setOnClickListener {

            requireView().findViewById<CheckBox>(R.id.radio_btn).isChecked = !requireView().findViewById<CheckBox>(R.id.radio_btn).isChecked

        }



        // Despite the name this holds the locale's country code, such as "DE", not a language.
        val language = Locale.getDefault().country

        requireView().findViewById<Spinner>(R.id.spinner_phone).adapter = SpinnerCountryCodeAdapter(context!!, countries)


        // Stored lowercased, e.g. "DE" becomes "de"; the IP-based result goes separately under
        // "CountryCodeIP".
        Prefs.putString("CountryCode",language.toLowerCase())

        // The spinner is made visible and progressBar2 hidden only inside these callbacks, once a
        // position is chosen.
        getCountryPhone(object : Callback<CountryModel> {

            override fun onFailure(call: Call<CountryModel>, t: Throwable) {

                Log.d("Failure",t.message ?: "fail" )
                if (view == null) return
                // Falls back to a fixed position from the locale country, e.g. "DE" selects
                // position 2 and any unlisted country selects 0.
                var phoneCode = getPhoneCodeByDefaultLocale(language)
                requireView().findViewById<Spinner>(R.id.spinner_phone).setSelection(phoneCode)
                requireView().findViewById<Spinner>(R.id.spinner_phone).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE


            }

            override fun onResponse(call: Call<CountryModel>, response: Response<CountryModel>) {
                var defaultPos = 0
                var code = response.body()?.country?.iso.orEmpty()

                // Compares each entry's prefix minus its first character with the returned phone
                // code, e.g. "+49" gives "49"; if several entries match the last one wins, and
                // with no match position 0 stays.
                for (i in countries.withIndex())
                    if (i.value.phone!!.substring(1) == response.body()?.country?.phone)
                        defaultPos = i.index


                if (view?.findViewById<Spinner>(R.id.spinner_phone) != null) {
                    requireView().findViewById<Spinner>(R.id.spinner_phone).setSelection(defaultPos)
                    requireView().findViewById<Spinner>(R.id.spinner_phone).visibility = View.VISIBLE
                }


                view?.findViewById<ProgressBar>(R.id.progressBar2)?.visibility = View.GONE

                // An empty string is stored when the body or its country is missing.
                Prefs.putString("CountryCodeIP", code.toLowerCase())



            }

        })



        requireView().findViewById<TextView>(R.id.textRules).setOnClickListener {

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.agree_with_rules_url))))


        }

        // The label names the mode the user can switch to; Continue reads only the form of the
        // current mode.
        requireView().findViewById<TextView>(R.id.toggle_email_phone).setOnClickListener {
            when (chosenReg) {
                phoneReg -> {
                    requireView().findViewById<TextView>(R.id.toggle_email_phone).text =
                        getString(R.string.choose_phone_registration)
                    chosenReg = emailReg
                    requireView().findViewById<LinearLayout>(R.id.phoneFormLayout).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emailFormLayout).visibility =
                        View.VISIBLE

                }
                emailReg -> {
                    requireView().findViewById<TextView>(R.id.toggle_email_phone).text =
                        getString(R.string.choose_email_registration)
                    chosenReg = phoneReg
                    requireView().findViewById<LinearLayout>(R.id.phoneFormLayout).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.emailFormLayout).visibility =
                        View.GONE

                }
            }

        }



        requireView().findViewById<LinearLayout>(R.id.actionContinue).setOnClickListener {


            when (chosenReg) {
                phoneReg -> {

                    val phoneWithoutCode =
                        requireView().findViewById<EditText>(R.id.phoneForm).text.toString()
                    // Built before the empty check, so with a blank field phone briefly holds just
                    // the prefix, such as "+49".
                    phone = "+" + countries[requireView().findViewById<Spinner>(R.id.spinner_phone).selectedItemPosition].phone?.substring(1) + phoneWithoutCode
                    // A blank field gets its own message before the digit rule is applied.
                    if (phoneWithoutCode == "") {
                        showDialog(getString(R.string.no_phone_number))
                        return@setOnClickListener
                    }
                    // Besides validating, checkNumber sets userName to the normalized "+digits"
                    // form later saved at registration.
                    if (!checkNumber(phone)) {
                        showDialog(getString(R.string.reg_enter_phone))
                        return@setOnClickListener
                    }
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE


                    // Handles the server reply: the literal text "null" shows the
                    // reg_account_exist dialog, any other text is kept as the expected code and
                    // the code-entry layout replaces the first layout.
                    fun sendCodePage(result: String) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        if (result != "null") {
                            confirmationCode = result
                            requireView().findViewById<LinearLayout>(R.id.firstLayout).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.sendCodeLayout).visibility =
                                View.VISIBLE
                        } else
                            showDialogWithAction(
                                getString(R.string.reg_account_exist),
                                getString(R.string.enter),
                                getString(R.string.back_to_registr)
                            )
                    }

                    // The number must be set before sendConfirmCode; isSuccess and getResponse
                    // come from the callback's receiver, and only success leads to sendCodePage.
                    registerHandler.value.setPhone(phone!!)
                    registerHandler.value.sendConfirmCode {
                        if(isSuccess())
                            sendCodePage(getResponse()!!)
                    }
                }



                emailReg -> {


                    // A blank email gets a separate dialog from dialogue_for_email whose single
                    // button just closes it.
                    var emailWithoutPlus = requireView().findViewById<EditText>(R.id.emailForm).text.toString()
                    if (emailWithoutPlus == "") {
                        val dialog = Dialog(context!!, R.style.CustomDialog)
                        dialog.setContentView(R.layout.dialogue_for_email)
                        dialog.findViewById<TextView>(R.id.action)
                            .setOnClickListener { dialog.dismiss() }
                        dialog.show()
                        return@setOnClickListener
                    }

                    // Assigned before validation, so a rejected email still stays in userName
                    // until the next attempt.
                    userName = emailWithoutPlus
                    val emailRespond = checkString(userName)
                    if (!emailRespond.first) {
                        requireView().findViewById<EditText>(R.id.emailForm).clearFocus()
                        showDialog(emailRespond.second)
                        return@setOnClickListener
                    }
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE

                    // Same logic as sendCodePage; only the first dialog button's label differs
                    // (change_phone instead of enter).
                    fun resetPasswordPage(result: String) {

                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        if (result!= "null") {
                            confirmationCode = result
                            requireView().findViewById<LinearLayout>(R.id.firstLayout).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.sendCodeLayout).visibility = View.VISIBLE
                        } else
                            showDialogWithAction(
                                getString(R.string.reg_account_exist),
                                getString(R.string.change_phone),
                                getString(R.string.back_to_registr)
                            )
                    }

                    // The email must be set before sendConfirmCode, and only a successful reply
                    // reaches resetPasswordPage.
                    registerHandler.value.setEmail(emailWithoutPlus)
                    registerHandler.value.sendConfirmCode {
                        if (isSuccess())
                            resetPasswordPage(getResponse()!!)
                    }

                }

            }
        }


        // Swaps the single resend label for two choices: textResendCode3 returns to the first
        // step, textResendCode4 is handled by ResendClickListener.
        requireView().findViewById<TextView>(R.id.textResendCode).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textResendCode4).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textResendCode3).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textResendCode).visibility = View.GONE
        }


        // The fragment is the shared watcher, key and focus listener for all four digit fields;
        // which field is meant is worked out from whoHasFocus or the view id.
        requireView().findViewById<EditText>(R.id.etOne).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.etTwo).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.etThree).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.etFour).addTextChangedListener(this)

        requireView().findViewById<EditText>(R.id.etOne).setOnKeyListener(this)
        requireView().findViewById<EditText>(R.id.etTwo).setOnKeyListener(this)
        requireView().findViewById<EditText>(R.id.etThree).setOnKeyListener(this)
        requireView().findViewById<EditText>(R.id.etFour).setOnKeyListener(this)

        requireView().findViewById<EditText>(R.id.etOne).onFocusChangeListener = this
        requireView().findViewById<EditText>(R.id.etTwo).onFocusChangeListener = this
        requireView().findViewById<EditText>(R.id.etThree).onFocusChangeListener = this
        requireView().findViewById<EditText>(R.id.etFour).onFocusChangeListener = this


        requireView().findViewById<TextView>(R.id.textResendCode3).setOnClickListener {


                // Going back keeps the old confirmationCode until a new reply replaces it.
                requireView().findViewById<LinearLayout>(R.id.firstLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.sendCodeLayout).visibility = View.GONE

        }

        // ResendClickListener receives this fragment to act on.
        requireView().findViewById<TextView>(R.id.textResendCode4).setOnClickListener(ResendClickListener(this))


        requireView().findViewById<LinearLayout>(R.id.actionSendCode).setOnClickListener {

            // Joins the four fields; a length other than 4 means a field is empty or holds more
            // than one character.
            val code = requireView().findViewById<EditText>(R.id.etOne).text.toString() +
                    requireView().findViewById<EditText>(R.id.etTwo).text.toString() +
                    requireView().findViewById<EditText>(R.id.etThree).text.toString() +
                    requireView().findViewById<EditText>(R.id.etFour).text.toString()

            if (code.length == 4) {

                // Compared as text with the server reply, so "0123" must match including its
                // leading zero.
                if (confirmationCode != code) {
                    showDialog(getString(R.string.invalid_confirmation_code))
                    return@setOnClickListener
                }

                // Code accepted: the code entry is hidden and the password step shown.
                requireView().findViewById<LinearLayout>(R.id.inputCodeLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.registrationLayout).visibility =
                    View.VISIBLE
            } else
                showDialog(getString(R.string.invalid_phone_number))
        }


        requireView().findViewById<LinearLayout>(R.id.actionContinueRegistration).setOnClickListener {


            val password = requireView().findViewById<EditText>(R.id.pass).text.toString()
            val passwordRepeat = requireView().findViewById<EditText>(R.id.repeatPass).text.toString()

            // Minimum length is 8 characters; an empty password also fails the length test.
            if (password.isEmpty().or(password.length < 8)) {
                showDialog(getString(R.string.small_password))
                return@setOnClickListener
            }

            // Both fields must match exactly, spaces included.
            if (password != passwordRepeat) {
                showDialog(getString(R.string.dont_match))
                return@setOnClickListener
            }

            if (!requireView().findViewById<CheckBox>(R.id.radio_btn).isChecked) {
                showDialog(getString(R.string.must_agree_with_rules))
                return@setOnClickListener
            }

            // Shown until registerUser answers; moveToHomeScreen and the failure branch both hide
            // it.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE




            // Saves userName under both name keys and the reply as API_TOKEN, then replaces this
            // screen with ImagesFragment.
            fun moveToHomeScreen(result: String) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Prefs.putString(USER_NAME, userName)
                Prefs.putString(USER_NAME_ITEM, userName)
                Prefs.putString(API_TOKEN, result)
                replaceFragment(ImagesFragment(true), true)
            }




            // The password must be set before registerUser; on failure only the progress bar is
            // hidden and the form stays.
            registerHandler.value.setPassword(password)
            registerHandler.value.registerUser {
                if (isSuccess())
                    moveToHomeScreen(getResponse()!!)
                else
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

        }


        // Opens the terms page with the device language, e.g. "fr" for a French locale.
        requireView().findViewById<TextView>(R.id.textRules).setOnClickListener {

            val lang = getLang()

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_OF_SERVICES_LINK + lang)))

        }


    }


    /**
     * Returns the language, not the country, e.g. "en".
     */
    private fun getLang():String{
        return Locale.getDefault().language
    }

    // Spinner position of the phone code matching the locale's country
    private fun getPhoneCodeByDefaultLocale(language:String?):Int{

        Log.d("Language",language)

        // Only six country codes map to positions 1 to 6; "RU", null and any other code fall
        // through to 0.
        when(language){
            "GB" -> {
                return 1
            }
            "DE" -> {
                return 2
            }
            "IT" -> {
                return 3
            }
            "NL" -> {
                return 4
            }
            "ES" -> {
                return 5
            }
            "FR" ->{
                return 6
            }
            "RU"-> {
            }

        }

        return 0
    }

    /**
     * hasFocus is ignored, so gaining and losing focus both overwrite whoHasFocus; views other
     * than the four fields leave it unchanged.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.etOne ->
                whoHasFocus = 1

            R.id.etTwo ->
                whoHasFocus = 2

            R.id.etThree ->
                whoHasFocus = 3

            R.id.etFour ->
                whoHasFocus = 4
        }
    }

    /**
     * Delete in an already empty field moves focus back one field and clears it, e.g. an empty
     * etThree clears and focuses etTwo; etOne has no predecessor. Returning false lets the field
     * handle the key as usual, so a non-empty field just loses its character.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

        if (event!!.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                when (v!!.id) {
                    R.id.etFour ->
                        if (requireView().findViewById<EditText>(R.id.etFour).text.toString().isEmpty()) {
                            requireView().findViewById<EditText>(R.id.etThree).requestFocus()
                            requireView().findViewById<EditText>(R.id.etThree).text.clear()
                        }

                    R.id.etThree ->
                        if (requireView().findViewById<EditText>(R.id.etThree).text.toString().isEmpty()) {
                            requireView().findViewById<EditText>(R.id.etTwo).requestFocus()
                            requireView().findViewById<EditText>(R.id.etTwo).text.clear()
                        }

                    R.id.etTwo ->
                        if (requireView().findViewById<EditText>(R.id.etTwo).text.toString().isEmpty()) {
                            requireView().findViewById<EditText>(R.id.etOne).text.clear()
                            requireView().findViewById<EditText>(R.id.etOne).requestFocus()
                        }
                }
            }

        }
        return false
    }

    /**
     * Empty bodies required by the TextWatcher interface; only afterTextChanged acts.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * After any edit, if the field noted in whoHasFocus has text, focus moves on: 1 to 2, 2 to 3,
     * 3 to 4, and a filled etFour hides the keyboard. The code is submitted only by
     * actionSendCode.
     */
    override fun afterTextChanged(s: Editable) {


        when (whoHasFocus) {
            1 -> {
                if (requireView().findViewById<EditText>(R.id.etOne).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<EditText>(R.id.etTwo).requestFocus()
            }

            2 -> {
                if (requireView().findViewById<EditText>(R.id.etTwo).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<EditText>(R.id.etThree).requestFocus()
            }


            3 -> {
                if (requireView().findViewById<EditText>(R.id.etThree).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<EditText>(R.id.etFour).requestFocus()
            }

            4 -> {
                if (requireView().findViewById<EditText>(R.id.etFour).text.toString()
                        .isNotEmpty()
                ) hideKeyboard()
            }
        }
    }

    /**
     * Single-message dialog used for every validation error on this screen.
     */
    internal fun showDialog(text: String) = showSimpleDialog(text)

    /**
     * Non-cancelable two-button dialog: the first button closes it and reopens the keyboard on
     * emailForm, which needs imm from onStart; the second replaces this screen with ResetFragment.
     * Both callers pass back_to_registr as the second label.
     */
    internal fun showDialogWithAction(
        subTitle: String?,
        btn1: String,
        bnt2: String
    ) {



        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_for_reset)
        dialog.setCancelable(false)
        val title = dialog.findViewById<TextView>(R.id.title)
        changeFontInTextView(title)
        title.text = subTitle
        val btnBack = dialog.findViewById<TextView>(R.id.action)
        btnBack.text = btn1
        changeFontInTextView(btnBack)



        val forgotPass = dialog.findViewById<TextView>(R.id.action2)
        forgotPass.text = bnt2
        changeFontInTextView(forgotPass)


        btnBack.setOnClickListener {
            dialog.dismiss()
            requireView().findViewById<EditText>(R.id.emailForm).requestFocus()
            imm!!.showSoftInput(requireView().findViewById<EditText>(R.id.emailForm), InputMethodManager.SHOW_IMPLICIT)
        }

        forgotPass.setOnClickListener {
            dialog.dismiss()
            val fragment = ResetFragment()
            replaceFragment(fragment, true)

        }

        dialog.show()
    }

    /**
     * Only logs the resume with LOG_TAG.
     */
    override fun onResume() {
        super.onResume()
        Log.v(LOG_TAG,": onResume() ")
    }


    // Looks up the device's public IP, then asks the geo service for its country
    private fun getCountryPhone(callBack: Callback<CountryModel>) {

        var ip = ""

        // Callbacks of both services are delivered through RetrofitFactory.mainThread;
        // getIP("json") asks for the JSON form, and the body's ip field is stored in ip, or "" on
        // failure or an empty body.
        val ipify = Retrofit.Builder().callbackExecutor(RetrofitFactory.mainThread).baseUrl(ipFinderUrl())
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(IPFinderService::class.java)

        ipify.getIP("json").enqueue(object : Callback<IP> {

            override fun onFailure(call: Call<IP>, t: Throwable) {
                ip = ""
            }

            override fun onResponse(call: Call<IP>, response: Response<IP>) {
                ip = response.body()?.ip.orEmpty()
            }
        })

        // The country request is built from ip, and its result goes to the callback supplied by
        // onViewCreated.
        val countryPhoneCall = Retrofit.Builder().callbackExecutor(RetrofitFactory.mainThread).baseUrl(ipCountryUrl())
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(IPInterface::class.java).getCountry(ip)
        countryPhoneCall.enqueue(callBack)


    }

}
