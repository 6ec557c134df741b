/*
 * Holds payment metadata as one immutable value: card details, customer location, fraud flags and
 * shop-system fields.
 */
package com.velrato.yammypremium.models.payment

/**
 * Only country, fraud_remarks, fraud_reported and fraud_suspected are non-null, so they must
 * always be supplied. The first property needs backticks because a Kotlin identifier cannot begin
 * with a digit.
 */
data class Metadata(
    val `3d_secure_type`: String?,
    val bin: String?,
    val brand: String?,
    val corporate: Boolean?,
    val country: String,
    val customer_country: String?,
    val customer_ip: String?,
    val exp_month: Int?,
    val exp_year: Int?,
    val fraud_remarks: List<String>,
    val fraud_report_description: String?,
    val fraud_reported: Boolean,
    val fraud_reported_at: String?,
    val fraud_suspected: Boolean,
    val hash: String?,
    val is_3d_secure: String?,
    val issued_to: String?,
    val last4: String?,
    val nin_country_code: String?,
    val nin_gender: String?,
    val nin_number: String?,
    val number: String?,
    val origin: String?,
    val shopsystem_name: String?,
    val shopsystem_version: String?,
    val type: String?
)
