/*
 * Lists payment plans, each carrying an integer amount; CUSTOM holds -1.
 */
package com.velrato.yammypremium.network.quick_pay

enum class PaymentType(val amount:Int) {
    MONTH(2900),  WEEK(1000), CUSTOM(-1)
}
