/*
 * Shows the account screen: the email field is filled from a profile cached as JSON in
 * preferences, and two logout actions are wired to the service's logout call. The boolean passed
 * to that call is false for this device and true for all devices. On success, both actions clear
 * the local login, record the logout type and a "Logout success" event in Amplitude, reset the
 * registration preferences and move to RegistrationActivity. The single disposable field holds
 * whichever logout request was made last and is disposed when the view is destroyed.
 */
package com.velrato.yammypremium.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.new_fragments.ResetFragment
import com.velrato.yammypremium.utils.SharedPreferencesHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class AccountFragment : BaseFragment() {

    /**
     * Holds the subscription of the most recent logout request; disposing it in onDestroyView
     * stops the success handler from running after the view is gone.
     */
    private var logoutDisposable: Disposable? = null

    override fun onDestroyView() {
        logoutDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * The email is reloaded from preferences each time the screen becomes visible, not only on
     * first creation.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)

        getInfo()
    }

    /**
     * Runs after onCreateView and onViewCreated, so the view!! lookups here find the inflated
     * layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainActivity!!.setSupportActionBar(view!!.findViewById<Toolbar>(R.id.toolbar))
        // The title is set to null so the action bar draws no title text of its own.
        mainActivity!!.supportActionBar!!.title = null
        view!!.findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }
        changeFontInTextViewBold(view!!.findViewById<TextView>(R.id.toolbarTitle))

        changeFontInTextView(view!!.findViewById<TextView>(R.id.actionLogout))
        changeFontInTextView(view!!.findViewById<TextView>(R.id.actionLogoutAll))
        changeFontInTextView(view!!.findViewById<TextView>(R.id.forgotPassword))
        changeFontInTextView(view!!.findViewById<TextView>(R.id.text))

        view!!.findViewById<TextView>(R.id.actionLogout).setOnClickListener {

            // The request runs on a new thread and the result is handled on the main thread,
            // because the success path starts an activity and finishes the host.
            logoutDisposable = yammyService.value.logout(false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { logoutResponse ->
                        loginService.value.logout()

                        // The Amplitude property records which kind of logout happened.
                        // JSONObject.put with a constant key and string value does not throw, so
                        // the catch is not expected to run.
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("logout_type", "this_dev")
                        } catch (e: JSONException) {
                            e.printStackTrace();
                            System.err.println("Invalid JSON");
                        }

                        // The user property is set before the event is logged.
                        Amplitude.getInstance().setUserProperties(jsonObject)
                        Amplitude.getInstance().logEvent("Logout success")

                        startLoginFragment()

                    }, { error ->
                        Log.d(this.javaClass.name, "Can't logout" + error.message)
                    }
                )
        }

        view!!.findViewById<TextView>(R.id.actionLogoutAll).setOnClickListener {
            // Passing true logs out every device; the success path matches the single-device one,
            // except that it records "all_dev".
            logoutDisposable = yammyService.value.logout(true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { logoutResponse ->
                        loginService.value.logout()

                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("logout_type", "all_dev")
                        } catch (e: JSONException) {
                            e.printStackTrace();
                            System.err.println("Invalid JSON");
                        }

                        Amplitude.getInstance().setUserProperties(jsonObject)
                        Amplitude.getInstance().logEvent("Logout success")

                        startLoginFragment()
                    }, { error ->
                        Log.d(this.javaClass.name, "Can't logout" + error.message)
                    }
                )
        }


    }


    /**
     * Writes "reg_autorized" as false and "reg_curr_screen" as 1 before starting
     * RegistrationActivity, so that activity reads the reset values. It then finishes the host
     * activity, so pressing back does not return to settings.
     */
    fun startLoginFragment(){
        SharedPreferencesHelper.put(context,"reg_autorized",false)
        SharedPreferencesHelper.put(context,"reg_curr_screen",1)

        startActivity(Intent(context, RegistrationActivity::class.java))
        mainActivity!!.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.forgotPassword).setOnClickListener {
            replaceFragment(ResetFragment(), true)
        }

    }

    /**
     * Deserializes the JSON stored under "my_profile_public" into a PublicProfile with Gson and
     * shows its userName in the emailText view.
     */
    private fun getInfo(){
        val gson = Gson()
        val json = Prefs.getString("my_profile_public", null)
        val myProfile = gson.fromJson(json, PublicProfile::class.java)

        view!!.findViewById<TextView>(R.id.emailText).setText(myProfile.userName)
    }

}
