/*
 * Runs a three-stage password reset on one layout: the user enters an email or username, types a
 * four-digit code sent by the server into four one-character fields, and then submits a new
 * password. Each stage calls the service through RxJava on a new thread and handles the result on
 * the main thread. On success it hides the previous stage's views and shows the next ones.
 * userName is set in the first stage and confirmationCode in the second, and later calls read
 * both, so the stages must run in that order. Every subscription goes into one
 * CompositeDisposable, and the fragment itself handles text, key and focus events for the code
 * fields to move focus between digits.
 */
package com.velrato.yammypremium.fragments.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputLayout
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.util.replaceTextWithCounter
import com.velrato.yammypremium.utils.DrawableClickListener
import com.velrato.yammypremium.utils.SharedPreferencesHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements TextWatcher, OnKeyListener and OnFocusChangeListener itself, so one instance serves
 * all four code fields; the callbacks tell the fields apart by view id or by whoHasFocus.
 */
class ResetPasswordNewFragment : BaseFragment(), TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {


    /**
     * Trimmed text of the email field, saved when the first request is sent; the resend, confirm
     * and final password calls all read it with !!, so they depend on the first button having been
     * pressed.
     */
    private var userName: String? = null
    /**
     * Fetched in onStart; only the dialog's first button uses it, to reopen the keyboard on the
     * email field.
     */
    private var imm: InputMethodManager? = null
    /**
     * Number 1 to 4 of the code field that last had a focus change, 0 before any has;
     * onFocusChange writes it and afterTextChanged reads it to decide which field to check.
     */
    private var whoHasFocus: Int = 0
    /**
     * The four digits joined in the confirm step; they are sent again with the new password, so
     * the last step needs the confirm step to have run.
     */
    private var confirmationCode: String ? = null
    /**
     * Holds every request subscription; it is cleared in onDestroyView, so callbacks that call
     * requireView() do not run once the view is gone.
     */
    private val disposables = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        showTabs(false)

        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    }

    /**
     * Runs after onViewCreated, so requireView() is available here; installs this layout's toolbar
     * as the activity's action bar and clears its title.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getMainActivity()!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        getMainActivity()!!.supportActionBar!!.title = null

        // Fonts
        requireView().findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            goBack()
        }

        // The title uses the bold font helper; the other text views and both action labels use the
        // regular one.
        val text: TextView = requireView().findViewById(R.id.toolbarTitle)
        changeFontInTextViewBold(text)

        val text1: TextView = requireView().findViewById(R.id.text)
        changeFontInTextView(text1)

        val text2: TextView = requireView().findViewById(R.id.text2)
        changeFontInTextView(text2)

        val text3: TextView = requireView().findViewById(R.id.text3)
        changeFontInTextView(text3)

        val text4: TextView = requireView().findViewById(R.id.actionContinueRegistration)
        changeFontInTextView(text4)

        val text5: TextView = requireView().findViewById(R.id.emailText)
        changeFontInTextView(text5)

        val text6: TextView = requireView().findViewById(R.id.actionContinue)
        changeFontInTextView(text6)

    }

    /**
     * The single layout holds all three stages, and the click handlers switch between them only by
     * changing visibility.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reset, container, false)
    }

    /**
     * Clearing before super disposes any in-flight requests while the view still exists.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // First stage: an empty field gets an inline error and nothing is sent; otherwise the
        // trimmed text becomes userName and a code is requested for it.
        requireView().findViewById<TextView>(R.id.actionContinue).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.emailForm).text.isEmpty()) {

                requireView().findViewById<EditText>(R.id.emailForm).error = getString(R.string.text_field_empty)

            } else {
                userName = requireView().findViewById<EditText>(R.id.emailForm).text.toString().trim()

                // subscribeOn moves the request off the main thread, and observeOn brings the
                // result back so the callbacks can change views.
                disposables.add(yammyPulicService.value!!.recoverPasswordNew(userName!!)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t ->

                            if (t.isStatus) {

                                // On success the code entry and its buttons appear, the continue
                                // button is hidden and focus goes to the first digit.
                                requireView().findViewById<View>(R.id.view2).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.codeLayout).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.actionContinue).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.VISIBLE
                                requireView().findViewById<EditText>(R.id.etOne).requestFocus()

                                // View registration
                                requireView().findViewById<LinearLayout>(R.id.account2).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.text2).visibility = View.VISIBLE
                                // Swaps account for account2 and writes userName into emailText.
                                requireView().findViewById<LinearLayout>(R.id.account).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.emailText).text = userName
                                showProgress(false)


                            } else {

                                // On failure data is read as a map, and code is cast to Double, so
                                // the check compares with 525.0; code 525 gets the same view
                                // changes as success.
                                val error = (t.data as Map<*, *>)["code"] as Double?
                                val localized = (t.data as Map<*, *>)["localized"] as String?

                                if (error == 525.0) {

                                    requireView().findViewById<View>(R.id.view2).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.codeLayout).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.actionContinue).visibility = View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.VISIBLE
                                    requireView().findViewById<EditText>(R.id.etOne).requestFocus()

                                    // View registration
                                    requireView().findViewById<LinearLayout>(R.id.account2).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.text2).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.account).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.emailText).text = userName

                                } else {
                                    // Any other code shows the server's localized text;
                                    // localized!! throws if the map lacks that key.
                                    val toast = Toast.makeText(context!!.applicationContext, localized!!, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            }

                            showProgress(false)

                        }, { e ->
                            Log.d(javaClass.name, "Can't recoverPasswordNew" + e.message)
                            // A request or parse failure logs the message, shows a generic error
                            // toast and leaves the first stage visible.
                            Toast.makeText(context!!.applicationContext, R.string.text_error_cups, Toast.LENGTH_SHORT).show()
                            showProgress(false)
                        }))

            }
        }

        // All four digit fields get the fragment as their watcher, key listener and focus
        // listener; together these drive the automatic focus moves.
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

        // Requests a new code for the stored userName without changing any views; success only
        // shows a toast.
        requireView().findViewById<TextView>(R.id.resendCode).setOnClickListener {

            disposables.add(yammyPulicService.value!!.recoverPasswordNew(userName!!)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->

                        if (t.isStatus) {


                            val toast = Toast.makeText(context!!.applicationContext, R.string.code_is_send, Toast.LENGTH_SHORT)
                            toast.show()
                            showProgress(false)

                        } else {

                            val error = (t.data as Map<*, *>)["code"] as Double?
                            val localized = (t.data as Map<*, *>)["localized"] as String?
                            val text = (t.data as Map<*, *>)["message"] as String?

                            if (error == 525.0) {

                                // For code 525 the message must be present, because of the
                                // non-null cast; it is passed with err525text and the marker NN to
                                // replaceTextWithCounter, and the result is shown through
                                // App.toast.
                                val ex = (t.data as Map<*, *>)["message"] as String
                                val text = resources.getString(R.string.err525text)

                                val exception = replaceTextWithCounter(ex, text, "NN")
                                App.toast(exception)

                            } else {

                                val toast = Toast.makeText(context!!.applicationContext, localized!!, Toast.LENGTH_SHORT)
                                toast.show()

                            }

                            showProgress(false)

                        }

                    }, { e ->
                        Log.d(javaClass.name, "Can't recoverPasswordNew" + e.message)
                        // On error this handler only logs and clears progress; unlike the first
                        // request, it shows no toast.
                        showProgress(false)
                    }))

        }

        requireView().findViewById<TextView>(R.id.actionEnterPass).setOnClickListener {

            val etOne = requireView().findViewById<EditText>(R.id.etOne).text.toString()
            val etTwo = requireView().findViewById<EditText>(R.id.etTwo).text.toString()
            val etThree = requireView().findViewById<EditText>(R.id.etThree).text.toString()
            val etFour = requireView().findViewById<EditText>(R.id.etFour).text.toString()
            // Joins the fields in order, and an empty field adds nothing; for example 1, 2, empty,
            // 4 gives "124".
            confirmationCode = etOne + etTwo + etThree + etFour

            disposables.add(yammyPulicService.value!!.confirmReset((userName!!), confirmationCode!!)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->

                        if (t.isStatus) {

                            // Success moves to the final stage: the code entry, its buttons and
                            // text2 are hidden, and the password field and the
                            // continue-registration button appear.
                            requireView().findViewById<View>(R.id.view3).visibility = View.VISIBLE
                            showProgress(false)
                            requireView().findViewById<TextView>(R.id.text3).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.codeLayout).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.text2).visibility = View.GONE
                            requireView().findViewById<TextInputLayout>(R.id.etPasswordLayout).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.actionContinueRegistration).visibility = View.VISIBLE

                        } else {

                            // localized is cast to a non-null String here, unlike the nullable
                            // cast used in the first stage.
                            val localized = (t.data as Map<*, *>)["localized"] as String

                            val toast = Toast.makeText(context!!.applicationContext, localized, Toast.LENGTH_SHORT)
                            toast.show()
                            showProgress(false)

                        }

                    }, { e ->
                        Log.d(javaClass.name, "Can't confirmReset" + e.message)
                        showProgress(false)
                    }))

        }


        requireView().findViewById<EditText>(R.id.editTextNewPass).setOnTouchListener(object : DrawableClickListener.RightDrawableClickListener(requireView().findViewById(R.id.editTextNewPass)) {
            override fun onDrawableClick(): Boolean {

                // Tapping the right drawable toggles password masking. Returning true consumes the
                // touch.
                val passField = requireView().findViewById<EditText>(R.id.editTextNewPass)
                passField.transformationMethod = if (passField.transformationMethod is PasswordTransformationMethod) null else PasswordTransformationMethod()

                return true
            }
        })

        // Final stage: the trimmed new password must not be empty; it is sent together with the
        // stored userName and confirmationCode.
        requireView().findViewById<TextView>(R.id.actionContinueRegistration).setOnClickListener {

            val pass = requireView().findViewById<EditText>(R.id.editTextNewPass).text.toString().trim()

            if ((pass.isEmpty())) {

                requireView().findViewById<EditText>(R.id.editTextNewPass).error = getString(R.string.text_field_empty)
                return@setOnClickListener
            }


            disposables.add(yammyPulicService.value!!.recoverPasswordNew2(userName!!, confirmationCode!!, pass)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->

                        if (t.isStatus) {

                            // Writes reg_autorized as false and reg_curr_screen as 1 before
                            // starting RegistrationActivity; finishing the host activity removes
                            // this screen from the back stack.
                            SharedPreferencesHelper.put(context, "reg_autorized", false)
                            SharedPreferencesHelper.put(context, "reg_curr_screen", 1)
                            startActivity(Intent(context, RegistrationActivity::class.java))
                            getMainActivity()!!.finish()

                        } else {


                            val localized = (t.data as Map<*, *>)["localized"] as String
                            val toast = Toast.makeText(context!!.applicationContext, localized, Toast.LENGTH_SHORT)
                            toast.show()

                        }
                        showProgress(false)
                    }, { e ->
                        Log.d(javaClass.name, "Can't recoverPasswordNew2" + e.message)
                        showProgress(false)
                    }))

        }

    }

    /**
     * hasFocus is ignored, so a field is recorded when it gains focus and also when it loses it;
     * views other than the four digit fields leave the value unchanged.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.etOne -> whoHasFocus = 1
            R.id.etTwo -> whoHasFocus = 2
            R.id.etThree -> whoHasFocus = 3
            R.id.etFour -> whoHasFocus = 4
        }
    }

    // Moves focus to the next code digit once the current one is filled
    override fun afterTextChanged(s: Editable) {
        // The same watcher serves all four fields and s is not read, so the field is chosen by
        // whoHasFocus; for example, a character typed into etTwo while it is focused moves focus
        // to etThree, and a filled etFour calls hideKeyboard.
        when (whoHasFocus) {
            1 -> if (requireView().findViewById<EditText>(R.id.etOne).text.toString().isNotEmpty())
                requireView().findViewById<EditText>(R.id.etTwo).requestFocus()
            2 -> if (requireView().findViewById<EditText>(R.id.etTwo).text.toString().isNotEmpty())
                requireView().findViewById<EditText>(R.id.etThree).requestFocus()
            3 -> if (requireView().findViewById<EditText>(R.id.etThree).text.toString().isNotEmpty())
                requireView().findViewById<EditText>(R.id.etFour).requestFocus()
            4 -> if (requireView().findViewById<EditText>(R.id.etFour).text.toString().isNotEmpty())
                hideKeyboard()
        }
    }

    // Backspace on an empty digit field clears the previous one and moves focus back
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down event of the delete key acts; etOne has no case because no field comes
        // before it.
        if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            when (v!!.id) {
                // Acts only when the current field is already empty, so the first delete erases
                // its own digit as usual and the next one steps back. Focus moves before the
                // clear, so the afterTextChanged that the clear triggers sees whoHasFocus 3 and an
                // empty etThree, and does not jump forward.
                R.id.etFour -> if (requireView().findViewById<EditText>(R.id.etFour).text.toString().isEmpty()) {
                    requireView().findViewById<EditText>(R.id.etThree).requestFocus()
                    requireView().findViewById<EditText>(R.id.etThree).text.clear()
                }
                R.id.etThree -> if (requireView().findViewById<EditText>(R.id.etThree).text.toString().isEmpty()) {
                    requireView().findViewById<EditText>(R.id.etTwo).requestFocus()
                    requireView().findViewById<EditText>(R.id.etTwo).text.clear()
                }
                // Here the clear comes first, while whoHasFocus is still 2; etTwo is empty, so the
                // afterTextChanged this triggers moves nothing.
                R.id.etTwo -> if (requireView().findViewById<EditText>(R.id.etTwo).text.toString().isEmpty()) {
                    requireView().findViewById<EditText>(R.id.etOne).text.clear()
                    requireView().findViewById<EditText>(R.id.etOne).requestFocus()
                }
            }
        }
        // Returning false lets the delete key still reach the field itself.
        return false
    }

    /**
     * Only afterTextChanged does any work; the other two TextWatcher callbacks are left empty.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Builds a two-button dialog that cannot be cancelled, titled with the generic error string;
     * subTitle, btn1 and bnt2 fill the message and the two button labels.
     */
    private fun showDialogWithAction(subTitle: String?, btn1: String?, bnt2: String?) {

        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_with_two_buttons)
        dialog.setCancelable(false)

        val title = dialog.findViewById(R.id.title) as TextView
        changeFontInTextViewBold(title)
        title.text = getString(R.string.text_error_cups)

        val text = dialog.findViewById(R.id.subtitle) as TextView
        changeFontInTextView(text)
        text.text = subTitle

        val dialogButton = dialog.findViewById(R.id.action) as TextView
        dialogButton.text = btn1
        changeFontInTextView(dialogButton)

        val dialogButton2 = dialog.findViewById(R.id.action2) as TextView
        dialogButton2.text = bnt2
        changeFontInTextView(dialogButton2)

        // The first button dismisses the dialog, focuses the email field and reopens the keyboard
        // through imm, which onStart sets.
        dialogButton.setOnClickListener {
            dialog.dismiss()
            requireView().findViewById<EditText>(R.id.emailForm).requestFocus()
            imm!!.showSoftInput(requireView().findViewById(R.id.emailForm), InputMethodManager.SHOW_IMPLICIT)

        }

        // The second button dismisses the dialog and replaces this fragment with
        // ForgotPasswordFragment.
        dialogButton2.setOnClickListener {
            dialog.dismiss()
            replaceFragment(ForgotPasswordFragment(), true)
        }


        dialog.show()

    }

}
