/*
 * Callbacks PaymentHelper uses to toggle loading around network steps and report purchase
 * outcomes; implementations also receive the chosen payment method.
 */
package com.velrato.yammypremium.helper

import com.velrato.yammypremium.models.payment.PaymentDetails

interface PaymentProcessor {

    fun onPurchaseFailed(message: String)
    fun onPurchaseSuccess(purchaseToken: String, productId: String, orderId: String)
    fun onGooglePaySelected(productID: String, status: Boolean)
    fun onCardPaySelected(details: PaymentDetails, productId: String)
    fun showLoading()
    fun hideLoading()

}
