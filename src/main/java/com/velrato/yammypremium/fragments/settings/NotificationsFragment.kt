/*
 * Shows a screen of notification switches, loads the user's current settings from the server into
 * them, and records each switch the user flips in a pending map that is sent when the toolbar back
 * button is pressed. onViewCreated creates the map and wires the listeners. onStart then fetches
 * settings, and getSettings fills the switches without letting those programmatic changes count as
 * edits. saveInfo posts only the recorded keys and navigates back once the server accepts them.
 */
package com.velrato.yammypremium.fragments.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.Settings
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.amplitude.AmplUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationsFragment : BaseFragment() {
    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Settings are fetched on every start, so returning to the screen reloads them. A
        // logged-out user sees the switches in their layout state.
        if (loginService.value.isLoggedIn())
            getSettings()
        // Created with the view and kept across stops, so edits not yet saved are still sent.
        if (changes == null) changes = HashMap()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires the fragment to be hosted by mainActivity with its view already created; both
        // are forced non-null here.
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.setTitle(null)
        changeFontInTextViewBold(requireView().findViewById(R.id.toolbarTitle))
        changeFontInTextView(requireView().findViewById(R.id.text))
        changeFontInTextView(requireView().findViewById(R.id.text2))
        changeFontInTextView(requireView().findViewById(R.id.text3))
        changeFontInTextView(requireView().findViewById(R.id.text4))
        changeFontInTextView(requireView().findViewById(R.id.text5))
        changeFontInTextView(requireView().findViewById(R.id.text6))
        changeFontInTextView(requireView().findViewById(R.id.text7))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    /**
     * Keys are server setting names and values are Booleans. Only settings edited on this screen,
     * or set by the master switch, are present, and saveInfo sends the map as it stands.
     */
    private var changes: HashMap<String, Any>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view starts with an empty map, so edits made against an earlier view are
        // dropped; onStart only creates a map when none exists.
        changes = HashMap()
        // Toolbar back is the only path that saves; saveInfo decides whether a request is needed.
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { saveInfo() }

        // Each per-type switch writes its setting name with the switch's new state, so the map
        // holds the last value per key. For example, unchecking likes and then checking it again
        // leaves NotifyOnLike = true, which is still sent.
        requireView().findViewById<SwitchCompat>(R.id.giftsSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    // The switch listeners use changes!!, which relies on the map having been
                    // created before the user can touch a switch.
                    changes!!["NotifyOnGift"] = false
                } else {
                    changes!!["NotifyOnGift"] = true
                }
            }

        requireView().findViewById<SwitchCompat>(R.id.newsSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    changes!!["Subscribed"] = false
                } else {
                    changes!!["Subscribed"] = true
                }
            }

        requireView().findViewById<SwitchCompat>(R.id.contactsSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    changes!!["NotifyOnFollower"] = false
                } else {
                    changes!!["NotifyOnFollower"] = true
                }
            }

        requireView().findViewById<SwitchCompat>(R.id.kinglikesSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    changes!!["NotifyOnSuperLike"] = false
                } else {
                    changes!!["NotifyOnSuperLike"] = true
                }
            }

        requireView().findViewById<SwitchCompat>(R.id.likesSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    changes!!["NotifyOnLike"] = false
                } else {
                    changes!!["NotifyOnLike"] = true
                }
            }

        requireView().findViewById<SwitchCompat>(R.id.messagesSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    changes!!["NotifyOnChat"] = false
                } else {
                    changes!!["NotifyOnChat"] = true
                }
            }

        // Checked means all notifications off. Both branches write all six keys, then move each
        // switch. Setting isChecked runs that switch's own listener when its state changes, and
        // the listener writes the same value again.
        requireView().findViewById<SwitchCompat>(R.id.turnOffAllSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    changes!!["NotifyOnChat"] = true
                    changes!!["NotifyOnLike"] = true
                    changes!!["NotifyOnSuperLike"] = true
                    changes!!["NotifyOnFollower"] = true
                    changes!!["Subscribed"] = true
                    changes!!["NotifyOnGift"] = true

                    requireView().findViewById<SwitchCompat>(R.id.messagesSwitch).isChecked = true
                    requireView().findViewById<SwitchCompat>(R.id.likesSwitch).isChecked = true
                    requireView().findViewById<SwitchCompat>(R.id.kinglikesSwitch).isChecked = true
                    requireView().findViewById<SwitchCompat>(R.id.contactsSwitch).isChecked = true
                    requireView().findViewById<SwitchCompat>(R.id.newsSwitch).isChecked = true
                    requireView().findViewById<SwitchCompat>(R.id.giftsSwitch).isChecked = true
                } else {
                    changes!!["NotifyOnChat"] = false
                    changes!!["NotifyOnLike"] = false
                    changes!!["NotifyOnSuperLike"] = false
                    changes!!["NotifyOnFollower"] = false
                    changes!!["Subscribed"] = false
                    changes!!["NotifyOnGift"] = false

                    requireView().findViewById<SwitchCompat>(R.id.messagesSwitch).isChecked = false
                    requireView().findViewById<SwitchCompat>(R.id.likesSwitch).isChecked = false
                    requireView().findViewById<SwitchCompat>(R.id.kinglikesSwitch).isChecked = false
                    requireView().findViewById<SwitchCompat>(R.id.contactsSwitch).isChecked = false
                    requireView().findViewById<SwitchCompat>(R.id.newsSwitch).isChecked = false
                    requireView().findViewById<SwitchCompat>(R.id.giftsSwitch).isChecked = false
                }

            }
    }

    @SuppressLint("CheckResult")
    private fun getSettings() {
        // The request runs on a new thread and the result is delivered on the main thread, where
        // the switches may be touched. The value returned by subscribe is not stored.
        yammyService.value.getSettingsObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ModelSimpleResponse<Settings> ->
                val kept = HashMap(changes!!)
                // The kept snapshot is taken before any switch moves, because setting isChecked
                // fires the listeners, which write into changes. A key already in kept is a user
                // edit and overrides the server value. Only true values are applied; a false value
                // leaves the switch untouched. For example, if the user already unchecked likes
                // and the server says notifyOnLike is true, the switch stays off and NotifyOnLike
                // = false remains.
                if (t.data!!.notifyOnChat!! && !kept.containsKey("NotifyOnChat")) requireView().findViewById<SwitchCompat>(R.id.messagesSwitch).isChecked =
                    true
                if (t.data!!.notifyOnLike!! && !kept.containsKey("NotifyOnLike")) requireView().findViewById<SwitchCompat>(R.id.likesSwitch).isChecked =
                    true
                if (t.data!!.notifyOnSuperLike!! && !kept.containsKey("NotifyOnSuperLike")) requireView().findViewById<SwitchCompat>(R.id.kinglikesSwitch).isChecked =
                    true
                if (t.data!!.notifyOnFollower!! && !kept.containsKey("NotifyOnFollower")) requireView().findViewById<SwitchCompat>(R.id.contactsSwitch).isChecked =
                    true
                if (t.data!!.subscribed!! && !kept.containsKey("Subscribed")) requireView().findViewById<SwitchCompat>(R.id.newsSwitch).isChecked =
                    true
                if (t.data!!.notifyOnGift!! && !kept.containsKey("NotifyOnGift")) requireView().findViewById<SwitchCompat>(R.id.giftsSwitch).isChecked =
                    true
                // Restoring the snapshot discards entries the listeners added above. For example,
                // with an empty map and notifyOnChat true, the messages listener adds
                // NotifyOnChat, and this line resets the map to empty.
                changes = kept

            }, { e -> Log.d(this.javaClass.name, "Can't settingsObservable" + e.message) })
    }

    @SuppressLint("CheckResult")
    private fun saveInfo() {
        // With nothing edited, no request is made. Otherwise the analytics event and the request
        // go out, and navigation waits for success. On failure the error is only logged, and the
        // screen and map remain, so pressing back again resends the same edits.
        if (changes!!.size > 0) {
            AmplUtil.log("Notification settings change")
            yammyService.value.saveSettingsObservable(changes!!)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { _: ModelSimpleResponse<Any> -> goBack() },
                    { e -> Log.d(this.javaClass.name, "Can't saveSettingsObservable" + e.message) })
        } else goBack()
    }
}
