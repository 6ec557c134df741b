/*
 * Runs a payment in two network steps and later checks or captures it, with requests on a new
 * thread and callbacks on the Android main thread. makePayment scales the amount by 100.
 * createPayment then posts a random order id in RUB, retrying with a new id while the response
 * error_code is 400. createPaymentLink next requests a page URL for the returned id and hands
 * PaymentDetails to onSuccess. The created id and scaled amount are kept in fields, so
 * capturePayment acts on the most recent payment, and only once its creation has succeeded;
 * getPaymentStatus stands apart and polls any id.
 */
package com.velrato.yammypremium.network.quick_pay

import android.util.Log
import com.velrato.yammypremium.models.payment.CreatePaymentData
import com.velrato.yammypremium.models.payment.PaymentDetails
import com.velrato.yammypremium.models.payment.PaymentStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class QuickPayRepo(private val quickPayService: QuickPayService) {
    /**
     * Payment id from the last successful createPayment; -1 means none yet, which makes
     * capturePayment report null.
     */
    private var id = -1
    /**
     * Scaled amount from the last makePayment, reused by capturePayment.
     */
    private var amount = 0

    companion object {
        const val CURRENCY_FOR_PAYMENT = "RUB"
    }

    /**
     * Each read builds a new UUID and keeps its first 20 characters, e.g.
     * "123e4567-e89b-12d3-a456-..." gives "123e4567-e89b-12d3-a".
     */
    private val randomOrderId: String
        get() {
            val id = UUID.randomUUID().toString()
            val shortedRepeatId = id.substring(0, 20)
            Log.d("QUICK_PAY", "getRandomOrderId: $shortedRepeatId")
            return shortedRepeatId
        }


    fun makePayment(
        amount: Int,
        onSuccess: (PaymentDetails) -> Unit,
        onError: (String?) -> Unit
    ) {
        // Multiplies by 100 before sending, so makePayment(29) requests and later captures 2900.
        this.amount = amount * 100
        createPayment(this.amount, onSuccess, onError)
    }

    private fun createPayment(
        amount: Int,
        onSuccess: (PaymentDetails) -> Unit,
        onError: (String?) -> Unit
    ) {
        // A fresh order id is drawn on every call, including each retry after a 400.
        quickPayService.createPayment(randomOrderId, CURRENCY_FOR_PAYMENT)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ createPaymentDataResponse ->
                when (createPaymentDataResponse.error_code) {
                    "400" -> {
                        // Try again with a new random order id
                        createPayment(amount, onSuccess, onError)
                    }
                    else -> {
                        // The id is stored for capturePayment before the link is requested.
                        id = createPaymentDataResponse.id!!
                        createPaymentLink(createPaymentDataResponse.id, amount, onSuccess, onError)
                    }
                }
            }, { error ->
                onError.invoke(error.message)
            })
    }

    private fun createPaymentLink(
        id: Int?,
        amount: Int,
        onSuccess: (PaymentDetails) -> Unit,
        onError: (String?) -> Unit
    ) {
        // When id is null nothing is requested and no callback runs.
        id?.let{
         quickPayService.generatePaymentLink(it, amount)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ createPaymentDataResponse ->
                when (createPaymentDataResponse.error_code) {
                    "400" -> {
                        // A 400 here is reported with the server message and not retried, unlike
                        // order creation.
                        onError.invoke(createPaymentDataResponse.message)
                    }
                    else -> {
                        // Reports the payment id, the scaled amount and the payment page URL.
                        onSuccess.invoke(
                            PaymentDetails(
                                id = it,
                                amount = amount,
                                createPaymentDataResponse.url!!
                            )
                        )
                    }
                }
            }, { error ->
                onError.invoke(error.message)
            })
    }
    }

    /**
     * Checks the payment once; the returned Disposable lets the caller cancel the pending request.
     */
    fun getPaymentStatus(id: Int, callback: (PaymentStatus, Boolean) -> Unit, onError: (() -> Unit)? = null): Disposable {
        return quickPayService.checkPaymentStatus(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ createPaymentDataResponse ->
                Log.d("QUICK_PAY", "\n\n status REPO: ${createPaymentDataResponse.state}\n\n")
                // Responses carrying any error code are dropped: neither callback runs.
                if (createPaymentDataResponse.error_code == null) {
                    // Maps the state string to PaymentStatus, any unknown state to ERROR, and
                    // passes accepted, false when absent.
                    callback.invoke(
                        when (createPaymentDataResponse.state!!) {
                            "pending" -> PaymentStatus.PENDING
                            "processed" -> PaymentStatus.PROCESSED
                            "rejected" -> PaymentStatus.REJECTED
                            "initial" -> PaymentStatus.INITIAL
                            "new" -> PaymentStatus.NEW
                            else -> PaymentStatus.ERROR
                        },
                        createPaymentDataResponse.accepted ?: false
                    )
                }
            },
                {
                    Log.d("TAG", "getPaymentStatus: ${it.message}")
                    // Only failed requests or unreadable responses reach onError, which may be
                    // null.
                    onError?.invoke()
                })
    }

    /**
     * Captures the id and scaled amount stored by the last makePayment; the callback gets the
     * response, or null on failure or when no payment was created.
     */
    fun capturePayment(callback: ((CreatePaymentData?) -> Unit)? = null) {
        Log.d("QUICK_PAY", "capturePayment REPO: $id $amount")
        if (id != -1) {
            quickPayService.capturePayment(id, amount)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ createPaymentDataResponse ->
                    callback?.invoke(createPaymentDataResponse)
                }, {
                    callback?.invoke(null)
                })
        } else callback?.invoke(null)
    }
}
