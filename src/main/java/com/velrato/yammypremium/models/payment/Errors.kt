/*
 * Holds a list of order_id error strings; the list is non-nullable.
 */
package com.velrato.yammypremium.models.payment

data class Errors(
    val order_id: List<String>
)
