/*
 * Holds one operation's fields, all nullable except id and callback_success; the first property is
 * backtick-quoted because a Kotlin identifier cannot begin with a digit.
 */
package com.velrato.yammypremium.models.payment

data class Operation(
    val `3d_secure_status`: String?,
    val acquirer: String?,
    val amount: Int?,
    val aq_status_code: String?,
    val aq_status_msg: String?,
    val callback_at: String?,
    val callback_duration: Int?,
    val callback_response_code: String?,
    val callback_success: Boolean,
    val callback_url: String?,
    val created_at: String?,
    val id: Int,
    val pending: Boolean?,
    val qp_status_code: String?,
    val qp_status_msg: String?,
    val type: String?
)
