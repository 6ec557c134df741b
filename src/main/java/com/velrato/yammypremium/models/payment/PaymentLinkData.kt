/*
 * Holds a url alongside error code, errors and message, every one nullable.
 */
package com.velrato.yammypremium.models.payment

data class PaymentLinkData(
    val url: String?,
    val error_code: String?,
    val errors: Errors?,
    val message: String?
)
