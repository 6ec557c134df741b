package com.velrato.yammypremium.cardform

/**
 * The card data the form hands to its pay listener. expYear is the full year (e.g. 2027), as the
 * card processor expects it.
 */
data class Card(
    val number: String?,
    val name: String,
    val expMonth: Int,
    val expYear: Int,
    val cvc: String
)
