/*
 * Shows two privacy switches, records each one the user toggles, and sends those toggles to the
 * server when the toolbar back button is pressed. onViewCreated wires both switches to write their
 * state into the shared changes map, keyed by the server's setting name. onStart loads the current
 * flags when logged in, and getSettings checks switches without leaving entries in changes.
 * saveInfo reads the same map and leaves the screen either at once, when nothing was toggled, or
 * after the save succeeds.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConfidentialFragment : BaseFragment() {
    private var disposable: Disposable? = null
    /**
     * A key is present once its switch has been toggled at least once. Toggling on and back off
     * leaves the key with false, so a save is still sent even when the final state matches the
     * loaded one.
     */
    private var changes: HashMap<String, Any?>? = HashMap()


    override fun onStart() {
        super.onStart()
        showTabs(false)
        // When logged out, both switches keep whatever state the layout gives them.
        if (loginService.value.isLoggedIn) getSettings()
        // Kept across starts, so toggles recorded before the fragment was stopped are
        // preserved.
        if (changes == null) changes = HashMap()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView is safe here because the view was already created in onViewCreated.
        mainActivity!!.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        val _toolbarTitle = requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(_toolbarTitle)
        val _text = requireView().findViewById<TextView>(R.id.text)
        changeFontInTextViewBold(_text)
        val _text3 = requireView().findViewById<TextView>(R.id.text3)
        changeFontInTextViewBold(_text3)
        val _text2 = requireView().findViewById<TextView>(R.id.text2)
        changeFontInTextView(_text2)
        val _text4 = requireView().findViewById<TextView>(R.id.text4)
        changeFontInTextView(_text4)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confidential, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back goes through saveInfo rather than goBack directly, so pending toggles are sent
        // before leaving.
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { saveInfo() }
        // Both branches store b itself. After the user turns the switch on, changes holds
        // VisibleToSearchEngines = true.
        requireView().findViewById<SwitchCompat>(R.id.publicSwitch).setOnCheckedChangeListener { compoundButton, b ->
            if (!b) changes!!["VisibleToSearchEngines"] = false
            else changes!!["VisibleToSearchEngines"] = true
        }
        // Same as above for AllowToShareProfile.
        requireView().findViewById<SwitchCompat>(R.id.shareSwitch).setOnCheckedChangeListener { compoundButton, b ->
            if (!b) changes!!["AllowToShareProfile"] = false
            else changes!!["AllowToShareProfile"] = true
        }
    }


    /**
     * Only true flags are applied, and only to switches with no pending toggle; a false flag leaves
     * the switch as the layout set it. Checking a switch fires its listener, so changes is put back
     * afterwards and a loaded flag is not recorded. A null field throws in the success handler and
     * lands in the error branch.
     */
    private fun getSettings(){
        // The request runs on a new thread, and results are handled on the main thread because the
        // handler changes switch views.
        disposable = yammyService.value.settingsObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ response->
                val kept = HashMap(changes!!)
                if (response.data!!.visibleToSearchEngines!! && !kept.containsKey("VisibleToSearchEngines")) requireView().findViewById<SwitchCompat>(R.id.publicSwitch).isChecked = true
                if (response.data!!.allowToShareProfile!! && !kept.containsKey("AllowToShareProfile")) requireView().findViewById<SwitchCompat>(R.id.shareSwitch).isChecked = true
                changes = kept
            },{
                Log.d(javaClass.name, "Can't settingsObservable" + it.message)
            })
    }


    private fun saveInfo() {
        // Only send the settings to the server when a switch was toggled
        if (changes!!.size > 0) {
            // The event is logged once per save attempt, before the request, whether or not the
            // request then succeeds.
            AmplUtil.log("Confidential settings change")
            yammyService.value.saveSettingsObservable(changes!!)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    // The screen closes only after the save succeeds. On error the failure is
                    // logged and the screen stays open with changes intact, so pressing back again
                    // retries.
                    goBack()
                },{
                    Log.d(javaClass.name, "Can't saveSettingsObservable" + it.message)
                })
        }else goBack()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the settings load if it is still pending.
        disposable?.dispose()
    }
}
