/*
 * Declares Retrofit endpoints for account work without a session: availability checks, sign-in,
 * registration, password recovery and code confirmation. Call results deliver callbacks through
 * the executor of the Retrofit that creates this service. Observable results rely on the RxJava 2
 * adapter, which emits the parsed body and turns a non-2xx status into an error. The lang default,
 * App.language, is read again at each call. Several paths have more than one method, differing
 * only in fields or return type.
 */
package com.velrato.yammypremium.network

import com.velrato.yammypremium.App
import com.velrato.yammypremium.models.DataResponse
import com.velrato.yammypremium.models.LoginResponse
import com.velrato.yammypremium.models.ModelSimpleResponse

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface YammyPublicService {

    @FormUrlEncoded
    @POST("/api/Profiles/Available")
    fun checkAvailable(
            @Field("Email") mail: String,
            @Field("Phone") phone: String,
            @Field("lang") lang: String = App.language
    ): Call<ModelSimpleResponse<Boolean>>

    /**
     * Same path as checkAvailable, with one UserName field and a DataResponse payload.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/Available")
    fun checkAvailableNew(
            @Field("UserName") username: String,
            @Field("lang") lang: String = App.language
    ): Call<ModelSimpleResponse<DataResponse>>

    /**
     * The same request as checkAvailableNew, returned as an Observable with an untyped payload.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/Available")
    fun checkAvailableNew2(
            @Field("UserName") username: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<Any>>


    @FormUrlEncoded
    @POST("/api/Profiles/IsAvailable")
    fun checkIsAvailable(
            @Field("UserName") username: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<Any>>

    @FormUrlEncoded
    @POST("/api/Profiles/Recover")
    fun recoverPassword(
            @Field("Email") email: String,
            @Field("Phone") phone: String,
            @Field("lang") lang: String = App.language
    ): Call<ModelSimpleResponse<Boolean>>

    @FormUrlEncoded
    @POST("/api/Profiles/Recover")
    fun recoverPasswordNew(
            @Field("UserName") username: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * Sends the code and the new password together in one request.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/RecoverChangePassword")
    fun recoverPasswordNew2(
            @Field("UserName") username: String,
            @Field("Code") code: String,
            @Field("NewPassword") newPass: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * No lang field, so no language reaches the server here.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/ChangePassword")
    fun changePassword(
            @Field("Email") mail: String,
            @Field("Phone") phone: String,
            @Field("Code") code: String,
            @Field("NewPassword") pass: String
    ): Call<ModelSimpleResponse<Boolean>>

    @Multipart
    @POST("/api/Profiles/Register")
    fun regUser(
            @Part("Type") type: RequestBody,
            @Part("Name") name: RequestBody,
            @Part("SexId") sex: RequestBody,
            @Part("BirthDate") date: RequestBody,
            @Part("InterestedGenderIds") gender: RequestBody,
            @Part("Email") email: RequestBody,
            @Part("Phone") phone: RequestBody,
            @Part("Password") pass: RequestBody,
            @Part("IsInterestedGendersHidden") hidden: RequestBody
    ): Call<ModelSimpleResponse<LoginResponse>>

    /**
     * userPhoto has no name in its annotation, so the MultipartBody.Part must carry its own
     * Content-Disposition with name and filename.
     */
    @Multipart
    @POST("/api/Profiles/Register")
    fun regUserWithPhoto(
            @Part("Type") type: RequestBody,
            @Part("Name") name: RequestBody,
            @Part("SexId") sex: RequestBody,
            @Part("BirthDate") date: RequestBody,
            @Part("InterestedGenderIds") gender: RequestBody,
            @Part("Email") email: RequestBody,
            @Part("Phone") phone: RequestBody,
            @Part("Password") pass: RequestBody,
            @Part userPhoto: MultipartBody.Part,
            @Part("IsInterestedGendersHidden") hidden: RequestBody
    ): Call<ModelSimpleResponse<LoginResponse>>

    @Multipart
    @POST("/api/Profiles/Register")
    fun regSocialUser(
            @Part("Type") type: RequestBody,
            @Part("Name") name: RequestBody,
            @Part("SexId") sex: RequestBody,
            @Part("BirthDate") date: RequestBody,
            @Part("InterestedGenderIds") gender: RequestBody,
            @Part("Email") email: RequestBody,
            @Part("Phone") phone: RequestBody,
            @Part("Password") pass: RequestBody,
            @Part("SocialToken") social: RequestBody,
            @Part("IsInterestedGendersHidden") hidden: RequestBody
    ): Call<ModelSimpleResponse<LoginResponse>>

    @Multipart
    @POST("/api/Profiles/Register")
    fun regSocialUserWithPhoto(
            @Part("Type") type: RequestBody,
            @Part("Name") name: RequestBody,
            @Part("SexId") sex: RequestBody,
            @Part("BirthDate") date: RequestBody,
            @Part("InterestedGenderIds") gender: RequestBody,
            @Part("Email") email: RequestBody,
            @Part("Phone") phone: RequestBody,
            @Part("Password") pass: RequestBody,
            @Part("SocialToken") social: RequestBody,
            @Part userPhoto: MultipartBody.Part,
            @Part("IsInterestedGendersHidden") hidden: RequestBody
    ): Call<ModelSimpleResponse<LoginResponse>>


    /**
     * The same Register path as the multipart methods, but form-encoded, so no photo can go this
     * way.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/Register")
    fun registerNewUser(
            @Field("Type") type: String,
            @Field("SocialToken") token: String,
            @Field("UserName") name: String,
            @Field("Code") code: String,
            @Field("Password") password: String,
            @Field("lang") lang: String = App.language
    ): Call<ModelSimpleResponse<LoginResponse>>


    @FormUrlEncoded
    @POST("/api/Profiles/SignIn")
    fun login(
            @Field("Type") type: String,
            @Field("UserName") name: String,
            @Field("Password") password: String,
            @Field("lang") lang: String = App.language
    ): Call<ModelSimpleResponse<LoginResponse>>

    @FormUrlEncoded
    @POST("/api/Profiles/SignIn")
    fun login(
      @Field("Type") type: String,
      @Field("Email") email: String? = null,
      @Field("Phone") phone: String? = null,
      @Field("Password") password: String? = null,
      @Field("SocialToken") social: String?,
      @Field("DeviceToken") deviceToken: String? = null,
      @Field("lang") lang: String = App.language
    ): Call<ModelSimpleResponse<LoginResponse>>

    /**
     * Every map entry becomes a field sent as its string form; Retrofit rejects a null key or
     * value, and lang is only sent if the map holds it.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/SignIn")
    fun login (
            @FieldMap params: HashMap<String, Any>
    ): Call<ModelSimpleResponse<LoginResponse>>

    @FormUrlEncoded
    @POST("/api/Profiles/SignIn")
    fun loginObservable(
            @Field("Type") type: String,
            @Field("UserName") name: String,
            @Field("Password") password: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<LoginResponse>>

    /**
     * No encoding annotation: Token and Type go in the query string, and body is sent unchanged
     * with its own content type.
     */
    @POST("/api/Profiles/SendSNResponse")
    fun sendSNResponse(
            @Query("Token") token: String,
            @Query("Type") type: String,
            @Body body: RequestBody
    ): Call<ModelSimpleResponse<Any>>

    /**
     * With no leading slash the path resolves against baseUrl's own path, while "/api/..." paths
     * replace it; they differ only when baseUrl has a path after the host.
     */
    @FormUrlEncoded
    @POST("api/Profiles/SignIn")
    fun socialSignInObservable(
            @Field("Type") type: String,
            @Field("SocialToken") name: String
    ): Observable<ModelSimpleResponse<LoginResponse>>

    /**
     * Adds SessionSecretKey to the request above; neither overload sends lang.
     */
    @FormUrlEncoded
    @POST("api/Profiles/SignIn")
    fun socialSignInObservable(
            @Field("Type") type: String,
            @Field("SocialToken") name: String,
            @Field("SessionSecretKey") sessionSecretKey: String
    ): Observable<ModelSimpleResponse<LoginResponse>>

    @FormUrlEncoded
    @POST("api/Profiles/Register")
    fun socialSignUpObservable(
            @Field("Type") type: String,
            @Field("SocialToken") name: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<LoginResponse>>

    @FormUrlEncoded
    @POST("api/Profiles/Register")
    fun socialSignUpObservable(
            @Field("Type") type: String,
            @Field("SocialToken") name: String,
            @Field("SessionSecretKey") sessionSecretKey: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<LoginResponse>>

    /**
     * Sends the UserName and Code pair that recoverPasswordNew2 also takes, but without a new
     * password, to RecoverAllowed.
     */
    @FormUrlEncoded
    @POST("api/Profiles/RecoverAllowed")
    fun confirmReset(
            @Field("UserName") name: String,
            @Field("Code") code: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<Any>>

    /**
     * The same fields as confirmReset, sent to the Confirm path.
     */
    @FormUrlEncoded
    @POST("api/Profiles/Confirm")
    fun confirmRegistration(
            @Field("UserName") name: String,
            @Field("Code") code: String,
            @Field("lang") lang: String = App.language
    ): Observable<ModelSimpleResponse<Any>>
}
