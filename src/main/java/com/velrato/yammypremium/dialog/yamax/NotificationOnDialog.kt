/*
 * Shows a one-off dialog asking the user to turn on chat notifications, opened through the
 * companion show, which keeps a shared isShown flag so a second copy is not stacked while one is
 * up. Showing logs an appearance event. The turn-on button saves NotifyOnChat through an Rx call
 * and dismisses on success, and the close icon logs a skip and dismisses. onStop disposes any
 * pending save, clears the flag and invokes the stored callback with true.
 */
package com.velrato.yammypremium.dialog.yamax

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.velrato.yammypremium.R
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationOnDialog : BaseDialogFragment() {


    private var infoDisposable: Disposable? = null

    override fun onStart() {
        super.onStart()
        //set fixed width to dialog
        if (dialog != null) {
            // Converts 360 dp to pixels, rounding to the nearest pixel; at density 2.625 this is
            // 945 + 0.5, truncated to 945 px.
            val width = (360 * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
            dialog!!.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notif_on_dialog, container, false)

        if (dialog != null && dialog!!.window != null) {
            dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout draw its own shape instead of the
            // default dialog frame.
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The appearance event is logged before the fragment transaction is handed to super.show.
        sendEvent()
        super.show(manager, tag)
    }

    fun sendEvent() {
        AmplUtil.log(
            "Pop-up appear",
            Pair(AmplEventParam.screen_name, "turn_on_notif_dialog")
        )
    }

    private fun setupView() {
        val changes: HashMap<String, Any> = HashMap()
        requireView().findViewById<TextView>(R.id.turnOnNotif).setOnClickListener {
            changes["NotifyOnChat"]=true
            saveInfo(changes)
        }
        requireView().findViewById<ImageView>(R.id.imgCloseNotif).setOnClickListener {
            AmplUtil.log(
                "Pop-up skip",
                Pair(AmplEventParam.button_name, "close_button")
            )
            dismiss()
        }

    }

    private fun saveInfo(changes: HashMap<String, Any>) {
        if (changes.size > 0) {
            // The save runs on a new thread and its result comes back on the main thread, where
            // dismiss is called; on error the dialog stays open and only a log line is written.
            infoDisposable = yammyService.value.saveSettingsObservable(changes)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        dismiss()
                    },
                    { error ->
                        Log.d(javaClass.name, "Can't saveSettingsObservable${error.message}")
                    })
        }else{
            dismiss()
        }

    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so a save still in flight is dropped and its success dismiss never
        // fires.
        infoDisposable?.dispose()
        isShown=false
        popupClosedCallback?.invoke(true)
    }
    companion object {
        var popupClosedCallback: ((Boolean) -> Unit)? = null
        var isShown=false
        private fun SharedInstance() = NotificationOnDialog()
        fun show(manager: FragmentManager?, tag: String, popupClosedCallbackArg: ((Boolean) -> Unit)? = null) {
                if (isShown)
                    return
                popupClosedCallback = popupClosedCallbackArg
                // With a null manager nothing is shown and the flag stays false, but the stored
                // callback is still replaced.
                isShown = manager != null
                if (manager != null)
                    SharedInstance().show(manager, tag)

        }


    }

}
