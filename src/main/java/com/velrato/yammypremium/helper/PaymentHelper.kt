/*
 * Drives a payment after the payment screen returns: a result code leads to a status query, then
 * capture, then a receipt upload to the backend, then a public profile refresh. Each stage shows
 * and hides loading through the attached processor and reports outcomes to it. While processor is
 * null, those callbacks are skipped. activity must be set before a purchase reaches the receipt
 * step.
 */
package com.velrato.yammypremium.helper

import android.os.SystemClock
import android.util.Log
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.payment.PaymentDetails
import com.velrato.yammypremium.models.payment.PaymentStatus
import com.velrato.yammypremium.network.quick_pay.PaymentType
import com.velrato.yammypremium.network.quick_pay.QuickPayRepo
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class PaymentHelper(val paymentRepo: QuickPayRepo) {

    var name = ""
    var price = 0
    /**
     * Receives every loading and outcome callback from this helper.
     */
    var processor: PaymentProcessor? = null

    /**
     * Supplies the service objects, string resources and event-logging context for the receipt
     * step.
     */
    var activity: MainActivity? = null


    /**
     * Only a result of 4123 goes on to the status check; any other code is reported to the
     * processor as a cancellation.
     */
    fun handleResult(details: PaymentDetails, result: Int, prodId: String) {
        Log.d("QUICK_PAY", "handleResult HELPER: $result $details")
        if (result == 4123) {
            checkPaymentStatus(details.id, prodId)
        } else {
            processor?.onPurchaseFailed("Purchase canceled")
        }
    }

    private fun checkPaymentStatus(paymentID: Int?, productID: String) {
        // A null paymentID does nothing, not even showing loading.
        if (paymentID != null) {
            processor?.showLoading()
            paymentRepo.getPaymentStatus(paymentID, { status, paid ->
                Log.d("QUICK_PAY", "checkPaymentStatus HELPER: $status")
                processor?.hideLoading()
                // Capture happens only when the payment is still NEW and marked paid.
                if (status == PaymentStatus.NEW && paid) {
                    processor?.showLoading()
                    paymentRepo.capturePayment { data ->
                        if (data != null && data.error_code == null) {
                            // On a clean capture, the payment id is stored under PAYMENT_ID, and
                            // the metadata hash is sent as the purchase token together with the
                            // order id.
                            Prefs.putInt("PAYMENT_ID", paymentID!!)
                            val metadata = data.metadata!!
                            val hash = metadata.hash!!
                            val orderId = data.order_id!!
                            sendDetailsAfterPurchase(hash, productID, orderId)
                        } else {
                            // A null response or one carrying an error code hides loading and
                            // toasts the message.
                            processor?.hideLoading()
                            App.toast(data?.message!!)
                        }
                    }
                } else if (!paid || status == PaymentStatus.NEW)
                    processor?.onPurchaseFailed("Purchase Failed")
            }, {
                // On a repository error, only the loading indicator is hidden.
                processor?.hideLoading()
            })
        }
    }

    private fun sendDetailsAfterPurchase(purchaseToken: String, productId: String, orderId: String) {

        // Logs an AppsFlyer purchase event, with the product id as its description, before the
        // receipt call.
        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue[AFInAppEventParameterName.DESCRIPTION] = productId
        AppsFlyerLib.getInstance()
            .logEvent(activity, AFInAppEventType.PURCHASE, eventValue)

        // bvsn defaults to 0 when it is absent from preferences.
        val bvsn = SharedPreferencesHelper.get(App.applicationContext, "bvsn", 0)

        // Network work runs on a new thread, and results are delivered on the main thread so the
        // UI callbacks are safe to touch views.
        activity?.yammyService2!!.value.googleReceipt(purchaseToken, productId, orderId, bvsn)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { t ->
                processor?.hideLoading()

                // An accepted receipt triggers a public profile refresh to check that the purchase
                // took effect.
                if (t.isStatus) {
                    processor?.showLoading()
                    activity?.yammyService!!.value.getPublicProfileInfoObservable(0, 0)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer { modelSimpleResponse ->
                                processor?.hideLoading()
                                val args: ModelSimpleResponse<String>? =
                                    modelSimpleResponse as? ModelSimpleResponse<String>
                                val gson = Gson()
                                val profile = convertStringToProfile(args!!.data!!)
                                // The refreshed profile is cached as JSON, together with the
                                // elapsedRealtime time of this update.
                                Prefs.putString("my_profile_public", gson.toJson(profile))
                                Prefs.putLong(
                                    "time_of_update_public",
                                    SystemClock.elapsedRealtime()
                                )

                                // Success is reported only when the refreshed profile has
                                // isYaMaxEnabled set, yet the success toast is shown either way.
                                if (profile.isYaMaxEnabled) {
                                    processor?.onPurchaseSuccess(purchaseToken, productId, orderId)
                                }
                                App.toast(activity?.getString(R.string.billing_toast_purchase_successful) ?: "")
                            },
                            Consumer { throwable -> processor?.hideLoading() }
                        )
                } else {
                    // A rejected receipt toasts the "localized" entry of the response data map.
                    App.toast(
                        (t.data as Map<String, String>).get("localized").toString()
                    )
                }
            }, Consumer { throwable ->
                processor?.hideLoading()
                // Errors on the receipt call itself toast a generic receipt-sending error.
                App.toast(App.applicationContext!!.getString(R.string.text_error_sending_receipt))
            })
    }

    fun showPaymentWindow(
        type: PaymentType,
        productID: String,
        status: Boolean,
        customPrice: Int = 0,
        onSelect: () -> Unit
    ) {
        // Delegates to the processor's Google Pay handler with productID and status.
        processor?.onGooglePaySelected(productID, status)
    }

}
