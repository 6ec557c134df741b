/*
 * Holds a payment id and amount, plus a url left empty when not supplied.
 */
package com.velrato.yammypremium.models.payment

data class PaymentDetails(
    val id: Int,
    val amount: Int,
    val url: String = ""
)
