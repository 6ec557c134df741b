/*
 * Holds a created payment's fields along with error_code, errors and message, so one type can
 * carry payment data, error data or both.
 */
package com.velrato.yammypremium.models.payment

/**
 * Every property is nullable, so callers must null-check each one before use.
 */
data class CreatePaymentData(
    val id: Int?,
    val accepted: Boolean?,
    val acquirer: String?,
    val balance: Int?,
    val branding_id: Int?,
    val created_at: String?,
    val currency: String?,
    val deadline_at: String?,
    val facilitator: String?,
    val fee: Int?,
    val operations: List<Operation>?,
    val link: Link?,
    val merchant_id: Int?,
    val metadata: Metadata?,
    val order_id: String?,
    val retented_at: String?,
    val state: String?,
    val test_mode: Boolean?,
    val text_on_statement: String?,
    val type: String?,
    val updated_at: String?,
    val error_code: String?,
    val errors: Errors?,
    val message: String?
)
