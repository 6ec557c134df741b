/*
 * Retrofit interface for the app's backend, where each method maps to one HTTP request and returns
 * an RxJava Observable of a ModelSimpleResponse or ModelsResponse. Form-encoded methods send their
 * arguments as fields, multipart ones take prebuilt parts, and GET methods put them in the query
 * string. Several methods share /api/Chats/Send and differ only in which fields they send. The
 * extension at the end adapts a Message to the text variant.
 */
package com.velrato.yammypremium.network

import com.velrato.yammypremium.models.Article
import com.velrato.yammypremium.models.Match
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PricesV2
import com.velrato.yammypremium.models.Topic

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface YammyService2 {

    /**
     * Kotlin callers may omit v, which is then sent as v=2.
     */
    @GET("/api/Services/Prices")
    fun getServicesPrices(@Query("token") token: String,
                          @Query("lang") lang: String,
                          @Query("v") verison: Int = 2): Observable<ModelSimpleResponse<PricesV2>>

    /**
     * Each MultipartBody.Part carries its own name and content, so the caller sets the form names;
     * sendAudioMessageObservable2 builds a request of the same shape.
     */
    @Multipart
    @POST("/api/Chats/Send")
    fun sendMessage1Observable(
        @Part body: MultipartBody.Part,
        @Part toUserId: MultipartBody.Part
    ): Observable<ModelSimpleResponse<Any>>

    @Multipart
    @POST("/api/Chats/Send")
    fun sendAudioMessageObservable2(
        @Part body: MultipartBody.Part,
        @Part toUserId: MultipartBody.Part
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * Sends ToUserId and Message as form fields; the gift and sticker sends below use the same
     * endpoint with GiftId or StickerId instead.
     */
    @FormUrlEncoded
    @POST("/api/Chats/Send")
    fun sendMessageTextObservable2(
        @Field("ToUserId") toUserId: Long,
        @Field("Message") message: String
    ): Observable<ModelSimpleResponse<Any>>

    @FormUrlEncoded
    @POST("/api/Chats/Send")
    fun sendGiftFromChatObservable2(
        @Field("ToUserId") toUserId: Long,
        @Field("GiftId") giftId: Int
    ): Observable<ModelSimpleResponse<Any>>

    @FormUrlEncoded
    @POST("/api/Chats/Send")
    fun sendStickerFromChat2(
        @Field("ToUserId") toUserId: Long,
        @Field("StickerId") stickerId: Long
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * Topics come back as a ModelsResponse list; passing a topic's id as TopicId to getArticleList
     * fetches that topic's articles.
     */
    @GET("/api/Help/Topics")
    fun getTopicsList(): Observable<ModelsResponse<Topic>>

    @GET("/api/Help/Articles")
    fun getArticleList(@Query("TopicId") topicId: Long): Observable<ModelsResponse<Article>>

    @FormUrlEncoded
    @POST("/api/Profiles/Review")
    fun sendReview(@Field("Rating") rating: Int,
                   @Field("Note") note: String): Observable<ModelSimpleResponse<Any>>

    @POST("/api/Profiles/RequestPrivateProfile")
    fun sendRequestWithOutGift(@Query("UserId") id: Long,
                               @Query("Level") level: Int): Observable<ModelSimpleResponse<Any>>

    /**
     * Without a leading slash, the path resolves against the base URL's path rather than its host
     * root; this variant sends Level, UserId and GiftId as form fields.
     */
    @FormUrlEncoded
    @POST("api/Profiles/RequestPrivateProfile")
    fun sendRequestWithGift(@Field("Level") level: Long,
                            @Field("UserId") userId: Long,
                            @Field("GiftId") giftId: Int): Observable<ModelSimpleResponse<Any>>

    @FormUrlEncoded
    @POST("/api/Services/Disable")
    fun setServiceDisabled(
        @Field("ServiceId") serviceId: Long
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * Same endpoint as enableServiceObservable, which takes the id as an Int instead of a Long.
     */
    @FormUrlEncoded
    @POST("/api/Services/Enable")
    fun setServiceEnabled(
        @Field("ServiceId") serviceId: Long
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * IsSuper is sent as true or false, and the reply carries a Match.
     */
    @FormUrlEncoded
    @POST("/api/Likes/Send")
    fun likeOrSuperLikeUserObservable(
        @Field("ToUserId") toUserId: Long,
        @Field("IsSuper") isSuper: Boolean): Observable<ModelSimpleResponse<Match>>

    @FormUrlEncoded
    @POST("/api/Services/Enable")
    fun enableServiceObservable(
        @Field("ServiceId") serviceId: Int
    ): Observable<ModelSimpleResponse<Any>>

    @FormUrlEncoded
    @POST("/api/Gifts/Send")
    fun sendGiftToUserObservable2(
        @Field("ToUserId") toUserId: Long,
        @Field("Id") giftId: Int
    ): Observable<ModelSimpleResponse<Any>>

    @FormUrlEncoded
    @POST("api/ActivityLine/ReplyRequest")
    fun acceptDeclineRequestObservable(
        @Field("ActivityId") activityId: Long,
        @Field("Answer") isAccepted: Int?,
        @Field("GiftId") giftId: Long
    ): Observable<ModelSimpleResponse<Any>>

    @FormUrlEncoded
    @POST("api/UserSettings/Set")
    fun enableTranslator(
        @Field("TranslateChats") enable: Boolean
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * bvsn goes as a plain form field beside the purchase's token, product and order ids.
     */
    @FormUrlEncoded
    @POST("/api/Billing/GoogleReceipt")
    fun googleReceipt(
        @Field("PurchaseToken") purchaseToken: String,
        @Field("ProductId") productId: String,
        @Field("OrderId") orderId: String, @Field("bvsn") bvsn: Int
    ): Observable<ModelSimpleResponse<Any>>

    @GET("api/Profiles/Verifications")
    fun getVerifyList(@Query("UserId")userId:Long): Observable<ModelSimpleResponse<Any>>


    @FormUrlEncoded
    @POST("api/UserSettings/LinkAccount")
    fun verifySocial(
        @Field("Type") type: String,
        @Field("SocialToken") socialToken: String,
        @Field("SessionSecretKey") sessionSecretKey: String
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * Update private profile
     */
    @FormUrlEncoded
    @POST("/api/v2/Profiles/UpdatePrivate")
    fun updateMyPrivateProfileObservable(@Field("Token") token: String,
                                         @FieldMap args: Map<String, @JvmSuppressWildcards Any?>?
    ): Observable<ModelSimpleResponse<Boolean>>

    /**
     * Sends a promo code
     */
    @FormUrlEncoded
    @POST("/api/Services/Promo")
    fun promoRequest(
        @Field("Code") code: String
    ): Observable<ModelSimpleResponse<Any>>
}

/** The chat room sends a text as a Message(to, text): the same request as sendMessageTextObservable2. */
fun YammyService2.sendMessage2Observable(message: com.velrato.yammypremium.models.Message) = sendMessageTextObservable2(message.to, message.text)
