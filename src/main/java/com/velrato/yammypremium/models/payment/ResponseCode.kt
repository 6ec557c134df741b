/*
 * Keeps HTTP status codes as string constants, so compare them against strings, not integers.
 */
package com.velrato.yammypremium.models.payment

class ResponseCode {
    companion object {
        const val OK = "200"
        const val CREATED = "201"
        const val BAD_REQUEST = "400"
        const val NOT_AUTHORIZED = "403"
    }
}
