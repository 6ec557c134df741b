/*
 * Shows the account-privacy settings screen, where the user can hide the profile, erase profile
 * data, and request or cancel account deletion. The screen works in four steps. On start,
 * getSettings loads the server state into the hide switch and the deletion countdown. A change to
 * the switch is recorded in the changes map, and saveInfo sends that map only when the user leaves
 * through the toolbar back button. The label of text5 holds the deletion state: deleteAccount
 * reads it to choose between deleting and restoring, and the server callbacks rewrite it.
 */
package com.velrato.yammypremium.fragments.settings

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_delete_account.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Every server call subscribes on a new thread and delivers its result on the main thread, so each
 * callback may touch views and fields directly.
 */
class DeleteAccountFragment : BaseFragment() {

    /**
     * Holds pending setting edits keyed by server field name; only "Hidden" is ever written here,
     * and an empty map means saveInfo skips the request.
     */
    private var changes: HashMap<String, Any?>? = null
    private var firsSeen = false
    /**
     * Holds the subscription from getSettings, which is disposed only in onDestroy and not through
     * requests.
     */
    private var disposable: Disposable?=null
    /**
     * Collects the erase, delete and restore subscriptions so that onDestroyView can dispose them
     * together.
     */
    private val requests = CompositeDisposable()
    /**
     * Set only while server state is written into the hide switch, so the listener can tell that
     * change apart from a user tap.
     */
    private var restoringSwitch = false

    /**
     * Copied from the last settings response; the restore branch of deleteAccount reports
     * deleteAfter as days_left.
     */
    var deleteRequested = false
    var deleteAfter = 0


    override fun onStart() {
        super.onStart()

        showTabs(false)

        // getSettings only subscribes here, and its result arrives later on the main thread, so
        // changes is created below before any callback reads it.
        if (loginService.value.isLoggedIn){
            getSettings()
        }

        // The map is created only when missing, so edits made before the fragment was stopped
        // survive the next onStart.
        if (changes == null) changes = HashMap()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getMainActivity()!!.setSupportActionBar(requireView().findViewById<View>(R.id.toolbar) as Toolbar?)
        getMainActivity()!!.supportActionBar!!.setTitle(null)
        // Leaving through the toolbar is the only path that saves the hide flag; saveInfo
        // navigates back itself.
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {

            saveInfo()
        }

        changeFontInTextViewBold(requireView().findViewById(R.id.toolbarTitle))
        changeFontInTextViewBold(requireView().findViewById(R.id.text))
        changeFontInTextView(requireView().findViewById(R.id.text3))
        changeFontInTextView(requireView().findViewById(R.id.text2))
        changeFontInTextView(requireView().findViewById(R.id.text4))
        changeFontInTextView(requireView().findViewById(R.id.text5))

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_delete_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SwitchCompat>(R.id.hideProfileSwitch).apply {

            // A user check records Hidden=true and shows the confirmation dialog, and an uncheck
            // records Hidden=false; nothing is sent until saveInfo.
            setOnCheckedChangeListener { _, isChecked ->
             if (restoringSwitch) return@setOnCheckedChangeListener
             if (isChecked){

                 Amplitude.getInstance().logEvent("Profile hide")

                 changes!!.put("Hidden", true)
                 showHideDialog(this@DeleteAccountFragment.context!!.getString(R.string.profile_hided), this@DeleteAccountFragment.context!!.getString(R.string.text_settings), this@DeleteAccountFragment.context!!.getString(R.string.close))
             }
                else
                    changes!!.put("Hidden", false)
            }
        }

        requireView().findViewById<TextView>(R.id.text3).setOnClickListener {

            showClearDataDialog(context!!.getString(R.string.are_you_sure), context!!.getString(R.string.close), context!!.getString(R.string.contin))

        }


        // The label decides the action: when it already reads cancel_delete the deletion is
        // cancelled at once, and otherwise the YaMax offer is shown before deleting.
        requireView().findViewById<TextView>(R.id.text5).setOnClickListener {

            if(text5.text != (getString(R.string.cancel_delete)))
            showYaMaxDialog(context!!.getString(R.string.ya_max_free), getString(R.string.obtaine_yamax), context!!.getString(R.string.close), context!!.getString(R.string.delete_profile2))
            else
                deleteAccount()

        }

    }


    /**
     * SERVER REQUEST
     */

    private fun getSettings(){

        disposable = yammyService.value.getSettingsObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // The data fields are unwrapped with !!, so a response missing hidden,
                // deleteRequested or deleteAfter throws inside this callback.
                val hided = it.data!!.hidden
                deleteRequested = it.data!!.deleteRequested!!
                deleteAfter = it.data!!.deleteAfter!!

                // The server value is applied only if the user has not already toggled the switch
                // this session, and it can only check the switch, never uncheck it. For example,
                // if the server returns hidden=true and changes is empty, the switch turns on
                // silently.
                if (hided!! && changes?.containsKey("Hidden") != true){
                    // The listener ignores this change while restoringSwitch is set, so the
                    // server state is shown without recording a change or showing the hide dialog.
                    restoringSwitch = true
                    hideProfileSwitch.isChecked = true
                    restoringSwitch = false
                }

                // Example: with deleteRequested=true and deleteAfter=14, text5 switches to the
                // cancel label and delete_prof shows the day_later text followed by "14".
                if (deleteRequested){
                    text5.text  = getString(R.string.cancel_delete)
                    delete_prof.visibility = View.VISIBLE
                    delete_prof.text =  getString(R.string.day_later) + it.data!!.deleteAfter!!.toString()
                }
                else{
                    delete_prof.visibility = View.GONE
                }

            },{
                Log.d(this@DeleteAccountFragment.javaClass.name, "Can't settingsObservable" + it.message)

            })
    }

    /**
     * With pending edits, the screen goes back only after the save succeeds, and a failed save
     * leaves the user here with a log line. With no edits, it goes back at once.
     */
    private fun saveInfo(){

        if (changes!!.size>0) {

            // The cast treats the nullable-valued map as Map<String, Any>; the only values ever
            // stored are true and false.
            yammyService.value.saveSettingsObservable(changes as Map<String, Any>?)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        goBack()

                    },{
                        Log.d(this@DeleteAccountFragment.javaClass.name, "Can't saveSettingsObservable" + it.message)

                    })
        }
        else
            goBack()


    }

    /**
     * DIALOG
     */
    private fun showClearDataDialog(text: String, btntext1: String, btntext2: String) {
        // Each of the three dialog builders uses the same window setup: no title, a transparent
        // background, a light dim of 0.2 and a full-screen layout. The custom layout therefore
        // draws its own card over the dimmed screen.
        val regularFont = App.fontNormal
        // Показываем диалог
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_with_action)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)

        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)


        val textView = dialog.findViewById<TextView>(R.id.title)
        textView.typeface = regularFont
        textView.text = text
        val textView2 = dialog.findViewById<TextView>(R.id.firstButtonText)
        textView2.typeface = regularFont
        textView2.text = btntext1
        val textView3 = dialog.findViewById<TextView>(R.id.secondButtonText)
        textView3.typeface = regularFont
        textView3.text = btntext2

        textView2.setOnClickListener {

            dialog.dismiss()

        }

        // The second button confirms the action; the dialog closes before the erase request
        // starts, and the request's outcome is shown only through a toast.
        textView3.setOnClickListener {

            dialog.dismiss()

            ereaseData()
        }
        dialog.show()
    }

    /**
     * This is a one-button notice shown after the profile is hidden. It only informs the user and
     * does not affect the recorded change.
     */
    private fun showHideDialog(text: String, text2: String, btntext1: String){

        val regularFont = App.fontNormal
        val boldFont = App.fontBold

        // Показываем диалог
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_hide)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)


        val textView = dialog.findViewById<TextView>(R.id.textTitle)
        val textView2 = dialog.findViewById<TextView>(R.id.textSubTitle)

        val button = dialog.findViewById<TextView>(R.id.textClose)

        textView.typeface = boldFont
        textView2.typeface = regularFont
        button.typeface = regularFont

        textView.text = text
        textView2.text = text2
        button.text = btntext1

        button.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * Offers a YaMax purchase as an alternative to deletion: the offer row opens GetYamaxFragment
     * on the back stack, and the delete button continues to deleteAccount.
     */
    private fun showYaMaxDialog(text: String, btnText: String, btntext1: String, btntext2: String){

        val regularFont = App.fontNormal
        val boldFont = App.fontBold

        // Показываем диалог
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_yamax)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)


        val textView = dialog.findViewById<TextView>(R.id.textYa)
        val textView2 = dialog.findViewById<TextView>(R.id.obtainYaMax)
        val layout = dialog.findViewById<LinearLayout>(R.id.getYaMax)
        val button = dialog.findViewById<TextView>(R.id.textClose2)
        val button2 = dialog.findViewById<TextView>(R.id.textDelete)

        textView.typeface = boldFont
        textView2.typeface = regularFont
        button.typeface = regularFont
        button2.typeface = regularFont

        textView.text = text
        textView2.text = btnText
        button.text = btntext1
        button2.text = btntext2

        layout.setOnClickListener {
            dialog.dismiss()
            replaceFragment(GetYamaxFragment(), true)
        }

        button.setOnClickListener {
            dialog.dismiss()
        }

        button2.setOnClickListener {
            dialog.dismiss()
            deleteAccount()
        }

        dialog.show()

    }


    /**
     * SERVER REQUEST
     */

    private fun ereaseData(){

        // The erase runs as two chained requests: after the erase succeeds, the public profile is
        // fetched again and cached, so the stored copy matches the cleared server data.
        yammyService.value.getEraseDataRequest()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    val toast = Toast.makeText(context!!.applicationContext, getString(R.string.data_is_reseted), Toast.LENGTH_SHORT)
                    toast.show()

                    // The inner subscription is also added to requests, so destroying the view
                    // stops the second request as well as the first.
                    yammyService.value.getPublicProfileInfoObservable(0L, 0)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({

                                val gson = Gson()
                                // The profile is stored as JSON under "my_profile_public", and its
                                // fetch time comes from elapsedRealtime. That clock counts from
                                // device boot, so the timestamp only compares meaningfully within
                                // the same boot.
                                Prefs.putString("my_profile_public", gson.toJson(convertStringToProfile(it.data!!)))
                                Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                                // The analytics event is logged only when the refetch succeeds,
                                // not when only the erase does.
                                Amplitude.getInstance().logEvent("Profile data clear")


                            },{
                                Log.d(this@DeleteAccountFragment.javaClass.name, "Can't getPublicProfileInfoObservable" + it.message)
                            }).also { requests.add(it) }

                },{
                    Log.d(this@DeleteAccountFragment.javaClass.name, "Can't eraseDataRequest" + it.message)

                }).also { requests.add(it) }
    }

    /**
     * The branch is chosen by text5's label: only the delete_profile2 text sends a delete request,
     * and any other text sends a restore request.
     */
    private fun deleteAccount(){

        if(text5.text == getString(R.string.delete_profile2))
            yammyService.value.deleteProfileCompletable()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        // After deletion is accepted, the settings are fetched again to get the
                        // server's deleteRequested and deleteAfter values, which fill in the
                        // countdown.
                        yammyService.value.getSettingsObservable()
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({

                                    Amplitude.getInstance().logEvent("Profile delete init")

                                    val hided = it.data!!.hidden
                                    deleteRequested = it.data!!.deleteRequested!!
                                    deleteAfter = it.data!!.deleteAfter!!

                                    // Deletion may leave the profile hidden on the server, so the
                                    // switch is updated with the listener muted, which records no
                                    // change.
                                    if (hided!!){
                                        restoringSwitch = true
                                        hideProfileSwitch.isChecked = true
                                        restoringSwitch = false
                                    }

                                    if (it.data!!.deleteRequested!!){
                                        text5.text  = getString(R.string.cancel_delete)
                                        delete_prof.visibility = View.VISIBLE
                                        delete_prof.text =  getString(R.string.day_later) + it.data!!.deleteAfter!!.toString()
                                    }

                                },{
                                    Log.d(this@DeleteAccountFragment.javaClass.name, "Can't settingsObservable" + it.message)

                                }).also { requests.add(it) }

                    },{
                        Log.d(this@DeleteAccountFragment.javaClass.name, "Can't deleteProfileCompletable" + it.message)

                    }).also { requests.add(it) }

        else
        yammyService.value.restoreProfileCompletable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // A successful restore puts the label back to delete_profile2 and hides the
                    // countdown, so the next tap on text5 goes through the YaMax dialog again.
                    text5.text  = getString(R.string.delete_profile2)
                    delete_prof.visibility = View.GONE

                    val user_properties = JSONObject()

                    try {
                        // deleteAfter is the value from the last settings response; if none has
                        // arrived in this session, it is still 0.
                        user_properties.put("days_left", deleteAfter.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        System.err.println("Invalid JSON")
                    }

                    Amplitude.getInstance().setUserProperties(user_properties)
                    Amplitude.getInstance().logEvent("Profile delete cancel")


                },{
                    Log.d(this@DeleteAccountFragment.javaClass.name, "Can't restoreProfileCompletable" + it.message)

                }).also { requests.add(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes every tracked request and keeps the container usable, so callbacks that
        // write to views cannot run after the view is gone. The same fragment can still add
        // requests later.
        requests.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the getSettings subscription is disposed here, at the end of the fragment's life
        // rather than of its view.
        disposable?.dispose()
    }



}
