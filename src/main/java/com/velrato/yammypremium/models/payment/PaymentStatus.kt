/*
 * Lists the six states a payment can take; declaration order sets each ordinal.
 */
package com.velrato.yammypremium.models.payment

enum class PaymentStatus {
    INITIAL, PENDING, NEW, REJECTED, PROCESSED, ERROR
}
