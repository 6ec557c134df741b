/*
 * Shows a full-screen dialog that promotes a paid subscription and routes the user to payment or
 * to detail screens. The companion object keeps static state: the shown flag, the close callback
 * and the source screen tag. That state is set in show and cleared by every exit path and in
 * onStop. Each button logs an analytics event and clears the shown flags. It then either dismisses
 * the dialog and replaces the fragment, or fetches the service list and opens payment method
 * selection.
 */
package com.velrato.yammypremium.dialog.yamax

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.amplitude.api.Amplitude
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.WebviewFragment
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.Service
import com.velrato.yammypremium.network.quick_pay.PaymentType
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.util.getYamaxPricesV2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Random
import kotlinx.android.synthetic.main.dialog_for_be_in_top_yamax.view.*
import org.json.JSONException
import org.json.JSONObject

class YaMaxBeInTopDialog : BaseDialogFragment() {

    companion object {

        /**
         * Despite its name, this builds a new dialog instance on every call.
         */
        private fun sharedInstance(): YaMaxBeInTopDialog {
            return YaMaxBeInTopDialog()
        }

        /**
         * Held statically, so each call to show replaces the previous callback; onStop invokes it
         * with true.
         */
        var popupClosedCallback: ((Boolean) -> Unit)? = null

        /**
         * Shared by all instances; it blocks a second show while one dialog is up, and every exit
         * path resets it.
         */
        var isShown = false

        /**
         * Tag of the last fragment in the manager when show was called, or empty; reported as
         * screen_name in the appear event.
         */
        private var source = ""

        fun show(manager: FragmentManager?, tag: String, popupClosedCallback: ((Boolean) -> Unit)? = null) {
            // A repeated request is ignored, and its callback is discarded rather than stored.
            if (isShown) return
            YaMaxBeInTopDialog.popupClosedCallback = popupClosedCallback
            source = manager?.fragments?.lastOrNull()?.tag ?: ""
            // With a null manager nothing is shown and isShown stays false, but the callback and
            // source have already been overwritten.
            manager?.let { isShown = true; sharedInstance().show(it, tag) }
        }
    }

    private var infoDisposable: Disposable? = null

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so it is stretched to fill the screen here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_for_be_in_top_yamax, container, false)
        // Window features must be requested before content is added, which is why this happens in
        // onCreateView.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {

        // The event is sent before super.show, so it is logged even if showing later fails.
        AmplUtil.log("Pop-up appear",
                AmplEventParam.pop_up_name to this.javaClass.simpleName,
                AmplEventParam.screen_name to source)

        super.show(manager, tag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button path below resets this flag together with isShown.
        HotPageFragment.setDialogShown(true)
        isShown = true

        this.view!!.yamaxDialogCancel.setOnClickListener {
            isShown = false
            HotPageFragment.setDialogShown(false)
            sendCancelEvent()
            dismiss()
        }
        // The dialog is dismissed before navigating; the local replaceFragment also clears
        // isShown.
        this.view!!.yaMaxMoreDetails.setOnClickListener {
            HotPageFragment.setDialogShown(false)
            isShown = false

            dismiss()
            sendEvent("все возможности Yammy Premium")
            replaceFragment(WebviewFragment.newInstance("about", "GetYamaxFragment"), true, "WebviewFragment")
        }
        this.view!!.activateYaMax.setOnClickListener {
            sendEvent("activate")
            val box = this.view!!.checkboxIAgree
            // With the checkbox unchecked the dialog stays open and only the checkbox flashes.
            if (!box.isChecked) {
                val anim = YoYo.with(Techniques.Flash)
                // 1 * 1000 % 10000 evaluates to 1000, so the flash lasts one second.
                anim.duration((1 * 1000 % 10000).toLong()).playOn(this.view!!.checkboxIAgree)
            } else {
                statsEvent("DialogClick")
                HotPageFragment.setDialogShown(false)
                isShown = false
                dismiss()
                replaceFragment(GetYamaxFragment(), true)
            }
        }

        // The flags are cleared before the network result arrives, but the dialog stays open until
        // the payment flow calls back.
        this.view!!.weekBtn.setOnClickListener {
            statsEvent("DialogClick")
            sendEvent("week")
            HotPageFragment.setDialogShown(false)
            isShown = false
            // The request runs on a new thread and is observed on the main thread. Null data, a
            // null entry at index 3 or a null price end the handler silently. Errors are only
            // logged.
            yammyService.value.getServiceListObservable()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: ModelsResponse<Service> ->
                        val service = response.data?.get(3) ?: return@subscribe
                        val status = service.isTiralAvailable
                        val itemId = service.productId.toString()
                        val price = service.price ?: return@subscribe
                        // The trailing lambda dismisses the dialog once payment method selection
                        // invokes it.
                        mainActivity.showSelectPaymentMethod(PaymentType.CUSTOM, itemId, status, price.toInt()) {
                            dismiss()
                        }
                    }) { t: Throwable ->
                        Log.d(
                                javaClass.name, "Can't serviceListObservable" + t.message
                        )
                    }

        }

        // Same flow as the week button, but it reads the entry at index 0.
        this.view!!.mothBtn.setOnClickListener {
            statsEvent("DialogClick")
            sendEvent("month")
            HotPageFragment.setDialogShown(false)
            isShown = false
            yammyService.value.getServiceListObservable()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: ModelsResponse<Service> ->
                        val service = response.data?.get(0) ?: return@subscribe
                        val status = service.isTiralAvailable
                        val itemId = service.productId.toString()
                        val price = service.price ?: return@subscribe
                        mainActivity.showSelectPaymentMethod(PaymentType.CUSTOM, itemId, status, price.toInt()) {
                            dismiss()
                        }
                    }) { t: Throwable ->
                        Log.d(
                                javaClass.name, "Can't serviceListObservable" + t.message
                        )
                    }

        }
        // Prices and layout visibility are set after the listeners, and fonts are overridden last
        // on the whole view.
        setupView()
        FontHelper.overrideTypeface(view)
    }

    /**
     * button_name and pop-up_name are stored as Amplitude user properties, not event properties,
     * so they stay on the user for later events.
     */
    fun sendEvent(button_name: String) {
        val obj = JSONObject()
        try {
            obj.put("button_name", button_name)
            obj.put("pop-up_name", "купить Yammy Premium")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(obj)
        Amplitude.getInstance().logEvent("Pop-up button tap")
    }

    /**
     * Sets only the pop-up name user property, then logs the skip event.
     */
    fun sendCancelEvent() {
        val obj = JSONObject()
        try {
            obj.put("pop-up_name", "купить Yammy Premium")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(obj)
        Amplitude.getInstance().logEvent("Pop-up skip")
    }

    private fun setupView() {


        // Prices load asynchronously; a null result leaves both labels with their layout text.
        yammyService2.getYamaxPricesV2(loginService) {
            it?.let {
                view!!.tvStroke.text = it.yamaxMonth
                view!!.tvZero.text = it.yamaxTrial
            }
        }

        // When a trial is available, the trial layout and price row show and the term buttons
        // hide; otherwise it is the reverse.
        if (App.isYaMaxTrialAvailable()) {
            view!!.trialLayout.visibility = View.VISIBLE
            view!!.termButtons.visibility = View.GONE
            view!!.llPrice.visibility = View.VISIBLE
        } else {
            view!!.trialLayout.visibility = View.GONE
            view!!.termButtons.visibility = View.VISIBLE
            view!!.llPrice.visibility = View.GONE
        }
    }

    // IntRange is inclusive, so the bound passed to nextInt covers the last value too
    fun Random.nextInt(range: IntRange): Int {
        // For 2..5 this is 2 + nextInt(4), which yields 2, 3, 4 or 5.
        return range.first + nextInt(range.last - range.first + 1)
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true, tag: String? = null) {
        // Delegates with true as the fourth argument, then clears isShown.
        super.replaceFragment(fragment, addToBackStack, tag, true)
        isShown = false
    }

    override fun onStop() {
        super.onStop()
        infoDisposable?.dispose()
        isShown = false
        // onStop also runs when the host goes to the background, so the callback can fire with
        // true even though the dialog was never dismissed.
        popupClosedCallback?.invoke(true)
    }
}
