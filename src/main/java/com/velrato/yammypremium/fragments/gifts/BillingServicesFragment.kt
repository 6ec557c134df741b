/*
 * Shows the billing services as a vertical list and reacts to taps on them. On each start it hides
 * the tabs, reloads the service list for a logged-in user and logs a screen-view event. The
 * adapter is built in onViewCreated, which runs before onStart, so it exists when a list arrives.
 * A load runs off the main thread and hands a filtered list to the adapter on the main thread. The
 * load's subscription is kept in disposableCredits and disposed in onDestroy.
 */
package com.velrato.yammypremium.fragments.gifts

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NewBillingServicesAdapter
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.dialog.PromoCoinsDialog
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.models.Service
import com.velrato.yammypremium.network.quick_pay.PaymentType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_for_billing_services.*

import org.json.JSONException
import org.json.JSONObject

class BillingServicesFragment : BaseFragment() {

    /**
     * Built in onViewCreated; getServicesList writes to it, so it must not run before the view
     * exists.
     */
    private lateinit var activeServices: NewBillingServicesAdapter

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Logged-out users get no request, and the adapter keeps whatever list it already had.
        if (loginService.value.isLoggedIn()) {
            getServicesList()
        }
        sendStartEvent()
    }

    /**
     * A JSONException is only printed, and the user properties and the event are still sent
     * afterwards.
     */
    fun sendStartEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("tab_name", "services")
        }
        catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON");
        }
        Amplitude.getInstance().setUserProperties(eventProperties);
        Amplitude.getInstance().logEvent("Billing and payments screen view");
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_for_billing_services,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter passes ten values per tap, but only itemId, isActive and id reach the
        // payment picker; a null id throws at id!!.
        activeServices = NewBillingServicesAdapter({
                title, description, id, image, details, isActive, itemId, servId, isSpecial, isGift ->
            val main = mainActivity ?: return@NewBillingServicesAdapter
            main.showSelectPaymentMethod(
                PaymentType.CUSTOM,
                itemId,
                isActive,
                id!!.toInt()
            ) {}
        }, {
            GetYamaxFragment.showingTabsOnStop = true
            addFragment(GetYamaxFragment(), true, "GetYamaxFragm")
        },
        {
            val dialog = PromoCoinsDialog()
            // Throws if the fragment is detached when the promo callback fires.
            dialog.showMe(mainActivity!!.supportFragmentManager)
        },
            apiChanger)
        rvServices.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvServices.adapter = activeServices

    }

    private fun getServicesList() {

        // Each call overwrites the field, so only the latest load is disposed in onDestroy.
        disposableCredits =
            yammyService.value.getServiceListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        val list: MutableList<Service> = ArrayList()
                        // Weekly products and service 5 are not listed
                        result.data?.forEach {
                            // A service with productId "premium_week" is skipped, as is any
                            // service with serviceId 5; "premium_month" with serviceId 3 is kept.
                            // A null productId throws at !!.
                            if(!(it.productId!!.contains("week") || it.serviceId == 5L))
                            { list.add(it) }
                        }
                       // Replaces the whole adapter list; a response with null data gives an empty
                       // list.
                       activeServices.setList(list)
                    },
                    { error ->
                        Log.d(this.javaClass.name, "Can't serviceListObservable" + error.message)
                    }
                )
    }

    /**
     * On success it reloads the list so the new state shows. On failure the error map's code is
     * compared as a Double, so 530 must arrive as 530.0 to match.
     */
    private fun enable(serviceId: Int) {
        yammyService2.value.enableServiceObservable(serviceId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.isStatus) {
                        getServicesList()
                        showProgress(false)
                    } else {
                        val errMap = result.data as Map<String, Double>

                        // Only code 530 shows the dialog and hides the progress indicator; other
                        // codes do neither.
                        if (errMap["code"] == 530.0) {
                            // Code 530: not enough credits
                            showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")

                            showProgress(false)
                        }
                    }
                },
                { error ->
                    Log.d(this.javaClass.name, "Can't enableServiceObservable" + error.message)
                    showProgress(false)
                }
            )
    }

    /**
     * The list is reloaded whatever the response says, and the progress indicator is hidden on
     * both success and error.
     */
    private fun disable(serviceId: Int) {
        yammyService.value.disableServiceObservable(serviceId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    getServicesList()
                    showProgress(false)
                },
                { error ->
                    Log.d(this.javaClass.name, "Can't disableServiceObservable" + error.message)
                    showProgress(false)
                }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableCredits?.dispose()
    }

    private var disposableCredits: Disposable? = null

    /**
     * Builds a full-screen dialog with a transparent, lightly dimmed window, a title and two
     * buttons. The first button only closes it. The second opens the services billing screen.
     */
    private fun showDialogAction (dialogTitle: String, firstBtn: String, secondBtn: String,
                                  action: String) {

        val fontNormal =  App.fontNormal
        val dialog = PopupDialogBase(context, "dialog_with_action")

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_with_action)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val tvTitle = dialog.findViewById<TextView>(R.id.title)
        // The layout must contain these ids, or the !! calls throw.
        tvTitle!!.typeface = fontNormal
        tvTitle.text = dialogTitle
        val tvFirstBtn = dialog.findViewById<TextView>(R.id.firstButtonText)
        tvFirstBtn!!.typeface = fontNormal
        tvFirstBtn.text = firstBtn
        val tvSecondBtn = dialog.findViewById<TextView>(R.id.secondButtonText)
        tvSecondBtn!!.typeface = fontNormal
        tvSecondBtn.text = secondBtn


        tvFirstBtn.setOnClickListener {
            dialog.dismiss()
        }

        tvSecondBtn.setOnClickListener {
            dialog.dismiss()
            var args = "services"
            replaceFragment(NewBillingServicesFragment.newInstance(args), false)
        }
        dialog.show()
    }

    companion object {
        const val LOG_TAG = "BillingServicesFragment"
    }



}
