/*
 * Carries a payment link's settings as an immutable value, with no logic beyond what a Kotlin data
 * class generates.
 */
package com.velrato.yammypremium.models.payment

/**
 * Only agreement_id, amount, framed, shipping_address_selection, url and version are non-null;
 * every other property may be null.
 */
data class Link(
    val acquirer: String?,
    val agreement_id: Int,
    val amount: Int,
    val auto_capture: Boolean?,
    val auto_fee: Boolean?,
    val branding_id: Int?,
    val callback_url: String?,
    val cancel_url: String?,
    val continue_url: String?,
    val customer_email: String?,
    val deadline: String?,
    val framed: Boolean,
    val google_analytics_client_id: String?,
    val google_analytics_tracking_id: String?,
    val invoice_address_selection: Boolean?,
    val language: String?,
    val payment_methods: String?,
    val shipping_address_selection: Boolean,
    val url: String,
    val version: String
)
