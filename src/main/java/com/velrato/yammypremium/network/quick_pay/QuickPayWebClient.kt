/*
 * Watches navigation in the payment WebView. A redirect to the success or failure URL, matched by
 * scheme and host, becomes a PaymentResult for onComplete, and page load errors go to onError.
 * Those URLs are the defaults QuickPayService sends when generating the link.
 */
package com.velrato.yammypremium.network.quick_pay

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velrato.yammypremium.fragments.payment.QuickPayWebActivity

class QuickPayWebClient(
    private val onComplete: (QuickPayWebActivity.PaymentResult) -> Unit,
    private val onError: (WebResourceError?) -> Unit = {}
) : WebViewClient() {

    // Payment page redirects to the continue/cancel URLs passed when the link was generated
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        // Returning true stops the WebView from loading the redirect target; all other URLs load
        // normally.
        return when {
            isRedirectTo(url, "https://payment-success.example") -> {
                handleResult(QuickPayWebActivity.PaymentResult.SUCCESS)
            }

            isRedirectTo(url, "https://payment-failure.example") -> {
                handleResult(QuickPayWebActivity.PaymentResult.FAILURE)
            }

            else -> false
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        onError.invoke(error)
    }

    private fun isRedirectTo(url: String, target: String): Boolean {
        val uri = Uri.parse(url)
        val expected = Uri.parse(target)
        return uri.scheme.equals(expected.scheme, ignoreCase = true) &&
            uri.host.equals(expected.host, ignoreCase = true)
    }

    private fun handleResult(data : QuickPayWebActivity.PaymentResult): Boolean {
        onComplete.invoke(data)
        return true
    }
}
