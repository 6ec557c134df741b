/*
 * Lets the user report another user: three rows pick a reason, kept in note, and the send row
 * posts userId and note to the complaint service. newInstance packs the target user and an origin
 * tag into the arguments, and onStart reads them back; the tag decides whether the spam row shows.
 * After a successful send the fragment navigates according to the origin and logs an analytics
 * event. onStart hides the tabs, and onStop shows them again and cancels any pending request.
 */
package com.velrato.yammypremium.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.amplitude.api.Amplitude
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.chat.ChatFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_complaint.*

import org.json.JSONException
import org.json.JSONObject

class ComplaintFragment : BaseFragment() {

    private var userId: Long = 0

    /**
     * Holds the in-flight complaint request so that a new send or onStop can cancel it.
     */
    private var disposable: Disposable? = null
    /**
     * Reason text that is sent, set by whichever row was last tapped or by the text watcher while
     * typing.
     */
    private var note: String = ""
    private var imm: InputMethodManager? = null

    /**
     * Origin tag from the arguments: "from_images" hides the spam row, and "chat_one_by_one" makes
     * a successful send open a chat screen instead of going back.
     */
    private var fromWhere: String? = null

    private var typeface: Typeface? = null

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Requires the arguments that newInstance sets, and they are read again on every start.
        userId = arguments!!.getLong(USER_ID)
        fromWhere = arguments!!.getString(ARG_FROM_WHERE)
        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (fromWhere == "from_images") {
            rb3.visibility = View.GONE
        } else {
            rb3.visibility = View.VISIBLE
        }

    }

    companion object {
        private var ARG_FROM_WHERE = "type"
        private var USER_ID = "user_id"

        /**
         * Stores the target user and origin tag under the companion's keys, which onStart reads
         * back.
         */
        fun newInstance(userId: Long, fromWhere: String): ComplaintFragment {
            val args = Bundle()
            args.putLong(USER_ID, userId)
            args.putString(ARG_FROM_WHERE, fromWhere)
            val fragment = ComplaintFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_complaint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first row starts selected, which is why note is seeded with its reason just below.
        radio1.isChecked = true

        // Each row's click checks exactly one indicator: rb2 selects radio1, rb3 selects radio2
        // and rb4 selects radio3. The two built-in reasons also hide the text box and the
        // keyboard.
        rb2.setOnClickListener {
            radio1.isChecked = true
            radio2.isChecked = false
            radio3.isChecked = false
            note = getString(R.string.another_photo)
            hideKeyboard()
            layoutText.visibility = View.GONE
        }

        // This is always true at this point, so a send without any tap reports the first reason.
        if (radio1.isChecked) {
            note = getString(R.string.another_photo)
        }

        rb3.setOnClickListener {
            radio1.isChecked = false
            radio2.isChecked = true
            radio3.isChecked = false
            note = getString(R.string.spam)
            hideKeyboard()
            layoutText.visibility = View.GONE
        }

        rb4.setOnClickListener {
            radio1.isChecked = false
            radio2.isChecked = false
            radio3.isChecked = true

            // "Other" is what the box holds (as the watcher below keeps it), so with nothing typed
            // a send is refused.
            note = if (editTextNote.length() > 1) editTextNote.text.toString().trim() else ""
            layoutText.visibility = View.VISIBLE
            editTextNote.requestFocus()
            imm!!.showSoftInput(editTextNote, InputMethodManager.SHOW_IMPLICIT)
        }

        editTextNote.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // With one character or fewer, note is cleared; from two on it holds the
                // trimmed text, so "  bad  " gives "bad".
                if (p0!!.length > 1) {
                    val t = p0.toString()
                    note = t.trim()
                } else {
                    note = ""
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        // Enter key-down is consumed, so no line break is inserted, and sends as the button does
        // (an empty "other" note is refused there).
        editTextNote.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                layoutComplaint.performClick()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }

        // Only the "other" reason is checked for emptiness, and when the user is not logged in the
        // tap does nothing.
        layoutComplaint.setOnClickListener {
            if (radio3.isChecked && note.isEmpty()) {
                Toast.makeText(context!!.applicationContext, getString(R.string.note_empty), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (loginService.value.isLoggedIn()) sendComplaint()
        }

    }

    private fun sendComplaint() {
        // Cancels any earlier request, so repeated taps leave only the latest subscription active.
        disposable?.dispose()

        // The request runs on a new thread, and its result comes back on the main thread, where
        // views and navigation are touched.
        disposable = yammyService.value.complaintForUserObservable(userId, note)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                App.toast(getString(R.string.complaint_send))

                hideKeyboard()
                val screFrom: String
                // Navigation follows the origin: "chat_one_by_one" pushes a fresh ChatFragment and
                // anything else pops back. screFrom records which one happened, as "message" or
                // "profile".
                if (fromWhere == "chat_one_by_one") {
                    replaceFragment(ChatFragment(), true)
                    screFrom = "message"
                } else {
                    goBack()
                    screFrom = "profile"
                }

                // The reason and the screen are stored as user properties before the event is
                // logged.
                var props = JSONObject()
                try {
                    props.put("screen_name", screFrom)
                    props.put("complain_type", note)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    System.err.println("Invalid JSON")
                }
                Amplitude.getInstance().setUserProperties(props)
                Amplitude.getInstance().logEvent("Complain send")

            }, { e ->
                Log.d(javaClass.name, "Can't complaintForUserObservable" + e.message)
                // A failure only logs and turns off the progress indicator, so the screen stays
                // open for another try.
                showProgress(false)
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs once the activity exists, so the toolbar can become its action bar, and the title
        // is cleared.
        mainActivity!!.setSupportActionBar(toolbar)
        mainActivity!!.supportActionBar!!.title = null

        toolbarPublicLeft.setOnClickListener {
            hideKeyboard()
            goBack()
        }
        changeFontInTextView(text)
        changeFontInTextView(textComplaint)
        changeFontInTextViewBold(toolbarTitle)
        changeFontInTextView(textAll)
        changeFontInTextView(textOnline)
        changeFontInTextView(textNew)
        changeFontInEditTextView(editTextNote)
    }

    override fun onStop() {
        super.onStop()

        // Disposing here stops a late success from toasting or navigating after the screen has
        // stopped, and the tabs hidden in onStart are restored.
        disposable?.dispose()
        showTabs(true)
    }

}
