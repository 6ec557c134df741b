/*
 * Hosts a payment page in a WebView and hands the outcome back to the activity that started it.
 * The companion's openQuickPayPaymentWindow packs the page URL, payment id, amount and product id
 * into extras and starts this activity for a result. onCreate reads those extras back, wires a
 * QuickPayWebClient whose result callback leads to goBack, and loads the URL. goBack, reached from
 * that callback or from the back button, returns the same id, amount and product id with a success
 * or failure code and finishes.
 */
package com.velrato.yammypremium.fragments.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.payment.PaymentDetails
import com.velrato.yammypremium.network.quick_pay.QuickPayWebClient
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_quick_pay_web.*
import org.jetbrains.anko.bundleOf

class QuickPayWebActivity : AppCompatActivity() {
    private var paymentID: Int = -1
    var firstOpened = true
    private var amount: Int = 0
    private var prodID: String = ""
    private var disposable: Disposable? = null


    enum class PaymentResult{
        SUCCESS, FAILURE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_quick_pay_web)

        // Needs extras holding PAYMENT_URL and PRODUCT_ID strings: a missing bundle or string
        // throws NullPointerException here, while a missing id or amount reads as Bundle's default
        // of 0.
        val url = intent.extras!!.getString(PAYMENT_URL)!!
        paymentID = intent.extras!!.getInt(PAYMENT_ID)
        amount = intent.extras!!.getInt(PAYMENT_AMOUNT)
        prodID = intent.extras!!.getString(PRODUCT_ID)!!


        Log.d("QUICK_PAY", "onCreate: $paymentID $prodID $amount $url")

        // The first callback gets a PaymentResult and ends the screen through goBack; the second
        // only shows its argument's description as a toast, so the page stays open.
        quickPayWebView.webViewClient = QuickPayWebClient(
            { goBack(it) },
            {
                App.toast(it?.description.toString())
            }
        )

        quickPayWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (view == null) {
                    return
                }
                // Progress 100 hides the bar and any other value shows it again, so each new page
                // load brings it back; the null check skips the update when the synthetic lookup
                // finds no bar.
                if (newProgress == 100) {
                    if (progressBarWeb != null)
                        progressBarWeb.visibility = View.GONE
                } else {
                    if (progressBarWeb != null)
                        progressBarWeb.visibility = View.VISIBLE
                }
            }
        }

        quickPayWebView.loadUrl(url)
    }

    private fun goBack(result: PaymentResult){
        Log.d("QUICK_PAY", "goBack: $paymentID $prodID $amount")
        val returnIntent = Intent()
        returnIntent.putExtras(
            bundleOf(
                QuickPayWebActivity.PAYMENT_ID to paymentID,
                QuickPayWebActivity.PAYMENT_AMOUNT to amount,
                QuickPayWebActivity.PRODUCT_ID to prodID
            )
        )
        // Success maps to 4123 and any other result to 1103; the caller tells the outcomes apart
        // by these codes, and the echoed extras say which payment the result belongs to.
        setResult(if(result == PaymentResult.SUCCESS) PAYMENT_SUCCESS_CODE else PAYMENT_FAILURE_CODE, returnIntent)
        finish()
    }

    override fun onBackPressed() {
        // Leaving with the back button reports a failed payment instead of plain back navigation.
        goBack(PaymentResult.FAILURE)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    companion object {
        const val PAYMENT_SUCCESS_URL = "https://payment-success.example"
        const val PAYMENT_FAILURE_URL = "https://payment-failure.example"

        const val PAYMENT_URL = "PAYMENT_URL"

        const val PAYMENT_ID = "PAYMENT_ID"
        const val PAYMENT_AMOUNT = "PAYMENT_AMOUNT"
        const val PAYMENT_DATE = "PAYMENT_DATE"
        const val PRODUCT_ID = "PRODUCT_ID"

        const val PAYMENT_SUCCESS_CODE = 4123
        const val PAYMENT_FAILURE_CODE = 1103
        const val QUICKPAY_INTENT_CODE = 1318


        fun openQuickPayPaymentWindow(a: Activity, payment: PaymentDetails, prodID: String) {
            val intent = Intent(a, QuickPayWebActivity::class.java)
            intent.putExtras(bundleOf(
                PAYMENT_URL to payment.url,
                PAYMENT_ID to payment.id,
                PAYMENT_AMOUNT to payment.amount,
                PRODUCT_ID to prodID
            ))
            // Request code 1318 lets the caller's onActivityResult pick out this screen's reply.
            a.startActivityForResult(intent, QUICKPAY_INTENT_CODE)
        }
    }
}
