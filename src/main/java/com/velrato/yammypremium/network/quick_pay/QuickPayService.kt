/*
 * Declares the Retrofit endpoints the repository calls: creating a payment from an order id and
 * currency, attaching a payment page link, reading its status and capturing an amount. Create,
 * link and capture send form-encoded fields, while status is a plain GET.
 */
package com.velrato.yammypremium.network.quick_pay

import com.velrato.yammypremium.models.payment.CreatePaymentData
import com.velrato.yammypremium.models.payment.PaymentLinkData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface QuickPayService {

    @FormUrlEncoded
    @POST("/payments?")
    fun createPayment(
        @Field("order_id") orderID: String, @Field("currency") currency: String
    ): Observable<CreatePaymentData>


    @FormUrlEncoded
    @PUT("/payments/{id}/link?")
    fun generatePaymentLink(
        @Path("id") id: Int,
        @Field("amount") amount: Int,
        @Field("continue_url") continueUrl: String = "https://payment-success.example",
        @Field("cancel_url") cancelUrl: String = "https://payment-failure.example"
    ): Observable<PaymentLinkData>


    @GET("/payments/{id}")
    fun checkPaymentStatus(
        @Path("id") id: Int
    ): Observable<CreatePaymentData>


    @FormUrlEncoded
    @POST("/payments/{id}/capture?")
    fun capturePayment(
        @Path("id") id: Int, @Field("amount") amount: Int
    ): Observable<CreatePaymentData>


}
