/*
 * Drives account registration against the public service in two ways. The first is a code flow:
 * set a phone or e-mail and a password, call sendConfirmCode to fetch and keep the server's code,
 * then call registerUser, which sends everything through newReg. The second is four one-shot
 * multipart calls for native or social accounts, with or without a photo. Every registration
 * request goes through ResponseHandler and, on a usable answer, hands the body to
 * loginService.processResponse, whose null result means accepted and whose string result becomes
 * the failure message. registerUser must wait for sendConfirmCode's answer, since confirmationCode
 * is only written there.
 */
package com.velrato.yammypremium.helper

import android.content.Context

import com.velrato.yammypremium.models.LoginResponse
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyPublicService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * One instance holds the state of one code-flow registration; the multipart methods read none of
 * that state, only the two services and TYPE_EMAIL_PHONE.
 */
class RegisterHandler(
    private val yammyService: YammyPublicService,
    private val context: Context,
    private val loginService: LoginService
) {


    companion object {
        /**
         * Registration type sent by registerUser and by the two non-social multipart calls; the
         * private setter leaves outside code able only to read it.
         */
        var TYPE_EMAIL_PHONE = "Native"
            private set
    }


    /**
     * What sendConfirmCode and registerUser hand their callbacks: whether the request got an
     * answer, and the answer (the code sent, "null" for a taken login, or the access token).
     */
    class RegisterResult(private val success: Boolean, private val response: String?) {
        fun isSuccess() = success
        fun getResponse() = response
    }

    /** Phone or e-mail being registered (only the one set last counts), its password and code. */
    private var phone: String? = null
    private var email: String? = null
    private var password: String? = null
    private var confirmationCode: String? = null

    /**
     * Setting a phone clears the e-mail, and setEmail does the reverse, so userName always
     * resolves to whichever was set last.
     */
    fun setPhone(phone: String) {
        this.phone = phone
        email = null
    }

    fun setEmail(email: String) {
        this.email = email
        phone = null
    }

    fun setPassword(password: String) {
        this.password = password
    }

    /**
     * Phone wins when present; with neither set it falls back to an empty string, so the request
     * still goes out instead of failing here.
     */
    private val userName: String
        get() = phone ?: email.orEmpty()

    /**
     * Asks the server for a confirmation code for the phone or e-mail set last (the Available
     * check by user name sends one when the login is free). The response is the code sent, or
     * "null" when the login is taken or refused; isSuccess is false when no answer came.
     */
    fun sendConfirmCode(callback: RegisterResult.() -> Unit) {
        // The request runs on a new thread and the callback is delivered on the main thread, so
        // callers may touch views from it.
        yammyService.checkAvailableNew2(userName)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                confirmationCode = if (response.isStatus) response.data?.toString() else null
                // toString on a null code gives the text "null", so a refusal reaches the callback
                // with isSuccess still true.
                RegisterResult(true, confirmationCode.toString()).callback()
            }, { error ->
                RegisterResult(false, error.message).callback()
            })
    }

    /**
     * Registers the phone or e-mail with the code sent and the password set. On success the
     * token is stored (processResponse) and is the response; on failure the response is the
     * message to show.
     */
    fun registerUser(callback: RegisterResult.() -> Unit) {
        // An empty token is sent here. When the result is OK, the response is read from
        // loginService.accessToken after processResponse has run; otherwise newReg's message is
        // forwarded.
        newReg(TYPE_EMAIL_PHONE, "", userName, confirmationCode, password) { isOk, message ->
            RegisterResult(isOk, if (isOk) loginService.accessToken else message).callback()
        }
    }

    /**
     * Turns every null argument into an empty string before sending. The callback gets (true, "")
     * only when ResponseHandler reports success and processResponse returns null; otherwise it
     * gets false with processResponse's error or ResponseHandler's message.
     */
    fun newReg(
        name: String?,
        token: String?,
        userName: String?,
        code: String?,
        password: String?,
        callback: (isOk: Boolean, message: String) -> Unit
    ) {
        yammyService.registerNewUser(name.orEmpty(), token.orEmpty(), userName.orEmpty(), code.orEmpty(), password.orEmpty()).enqueue(ResponseHandler { isOk, data: ModelSimpleResponse<LoginResponse>?, message ->
            if (isOk) {
                // The elvis branch only covers a null body, which ResponseHandler already reports
                // with isOk false.
                data?.let { resonse ->
                    val error = loginService.processResponse(resonse)
                    if (error == null) callback(true, "")
                    else callback(false, error)
                } ?: callback(false, message)
            } else
                callback(false, message)
        })

    }



    /**
     * Wraps each value as a text/plain part; email and phone are both sent, whatever the caller
     * leaves empty. Numbers go as their decimal text, e.g. a sexId of 2 is sent as "2". Result
     * handling is the same as in newReg.
     */
    fun registerEmailOrPhoneWithOutPhoto(
        name: String, sexId: Long, birthDate: Long, genderId: String,
        email: String, phone: String, password: String,
                              isHidden: String,
        callback: (isOk: Boolean, message: String) -> Unit
    ) {

        // Non-social calls send the companion's registration type in this slot; the social calls
        // put the network name here instead.
        val regType = RequestBody.create(MediaType.parse("text/plain"), TYPE_EMAIL_PHONE)
        val userName = RequestBody.create(MediaType.parse("text/plain"), name)
        val userSexId = RequestBody.create(MediaType.parse("text/plain"), sexId.toString())
        val userBirthDate = RequestBody.create(MediaType.parse("text/plain"), birthDate.toString())
        val userGenderId = RequestBody.create(MediaType.parse("text/plain"), genderId)
        val userEmail = RequestBody.create(MediaType.parse("text/plain"), email)

        val userPhone = RequestBody.create(MediaType.parse("text/plain"), phone)
        val userPassword = RequestBody.create(MediaType.parse("text/plain"), password)
        val isHide = RequestBody.create(MediaType.parse("text/plain"), isHidden)

        // Every part is a RequestBody, so swapping two arguments would still compile; the order
        // must follow regUser's declared parameters.
        yammyService.regUser(
            regType,
            userName,
            userSexId,
            userBirthDate,
            userGenderId,
            userEmail,
            userPhone,
            userPassword,

            isHide

        ).enqueue(ResponseHandler { isOk, data: ModelSimpleResponse<LoginResponse>?, message ->
            if (isOk) {
                data?.let { resonse ->
                    val error = loginService.processResponse(resonse)
                    if (error == null) callback(true, "")
                    else callback(false, error)
                } ?: callback(false, message)
            } else
                callback(false, message)
        })

    }




    /**
     * Same text parts as the call without a photo, plus the given image file as one extra part.
     */
    fun registerEmailOrPhoneWithPhoto(
        name: String, sexId: Long, birthDate: Long, genderId: String,
        email: String, phone: String, password: String, file: File,
                              isHidden: String,
        callback: (isOk: Boolean, message: String) -> Unit
    ) {

        val regType = RequestBody.create(MediaType.parse("text/plain"), TYPE_EMAIL_PHONE)
        val userName = RequestBody.create(MediaType.parse("text/plain"), name)
        val userSexId = RequestBody.create(MediaType.parse("text/plain"), sexId.toString())
        val userBirthDate = RequestBody.create(MediaType.parse("text/plain"), birthDate.toString())
        val userGenderId = RequestBody.create(MediaType.parse("text/plain"), genderId)
        val userEmail = RequestBody.create(MediaType.parse("text/plain"), email)

        val userPhone = RequestBody.create(MediaType.parse("text/plain"), phone)
        val userPassword = RequestBody.create(MediaType.parse("text/plain"), password)
        val isHide = RequestBody.create(MediaType.parse("text/plain"), isHidden)

        // The file goes as form field PrimaryPhoto under a fixed file name. OkHttp reads a File
        // body when the request is written, so the file must still exist when the enqueued call
        // runs.
        val userPhoto = MultipartBody.Part.createFormData("PrimaryPhoto", "image.jpg", RequestBody.create(MediaType.parse("image/png"), file))

        // Here the photo part follows the password and comes before isHide; the order must follow
        // regUserWithPhoto's parameters.
        yammyService.regUserWithPhoto(
            regType,
            userName,
            userSexId,
            userBirthDate,
            userGenderId,
            userEmail,
            userPhone,
            userPassword,
            userPhoto,
            isHide
        ).enqueue(ResponseHandler { isOk, data: ModelSimpleResponse<LoginResponse>?, message ->
            if (isOk) {
                data?.let { resonse ->
                    val error = loginService.processResponse(resonse)
                    if (error == null) callback(true, "")
                    else callback(false, error)
                } ?: callback(false, message)
            } else
                callback(false, message)
        })

    }


    /**
     * Social variant: the network name takes the place of the registration type and the social
     * token is added as its own part, while the password is still sent.
     */
    fun registerSocialWithOutPhoto(
        name: String, sexId: Long, birthDate: Long, genderId: String,
        email: String, phone: String, password: String,
        socialNetworkName: String, socialToken: String,
                              isHidden: String,
        callback: (isOk: Boolean, message: String) -> Unit
    ) {
        val regSocialNetworkName= RequestBody.create(MediaType.parse("text/plain"), socialNetworkName)
        val userName = RequestBody.create(MediaType.parse("text/plain"), name)
        val userSexId = RequestBody.create(MediaType.parse("text/plain"), sexId.toString())
        val userBirthDate = RequestBody.create(MediaType.parse("text/plain"), birthDate.toString())
        val userGenderId = RequestBody.create(MediaType.parse("text/plain"), genderId)
        val userEmail = RequestBody.create(MediaType.parse("text/plain"), email)

        val userPhone = RequestBody.create(MediaType.parse("text/plain"), phone)
        val userPassword = RequestBody.create(MediaType.parse("text/plain"), password)
        val userSocialToken= RequestBody.create(MediaType.parse("text/plain"), socialToken)
        val isHide = RequestBody.create(MediaType.parse("text/plain"), isHidden)

        // The token comes after the password and before isHide; as with every call here, all parts
        // share one type, so the order is not checked by the compiler.
        yammyService.regSocialUser(
            regSocialNetworkName,
            userName,
            userSexId,
            userBirthDate,
            userGenderId,
            userEmail,
            userPhone,
            userPassword,
            userSocialToken,
            isHide
        ).enqueue(ResponseHandler { isOk, data: ModelSimpleResponse<LoginResponse>?, message ->
            if (isOk) {
                data?.let { resonse ->
                    val error = loginService.processResponse(resonse)
                    if (error == null) callback(true, "")
                    else callback(false, error)
                } ?: callback(false, message)
            } else
                callback(false, message)
        })

    }





    /**
     * Combines the social fields with a photo part built the same way as in
     * registerEmailOrPhoneWithPhoto.
     */
    fun registerSocialWithPhoto(
        name: String, sexId: Long, birthDate: Long, genderId: String,
        email: String, phone: String, password: String,
        socialNetworkName: String, socialToken: String,
        file: File,
                              isHidden: String,
        callback: (isOk: Boolean, message: String) -> Unit
    ) {
        val regSocialNetworkName= RequestBody.create(MediaType.parse("text/plain"), socialNetworkName)
        val userName = RequestBody.create(MediaType.parse("text/plain"), name)
        val userSexId = RequestBody.create(MediaType.parse("text/plain"), sexId.toString())
        val userBirthDate = RequestBody.create(MediaType.parse("text/plain"), birthDate.toString())
        val userGenderId = RequestBody.create(MediaType.parse("text/plain"), genderId)
        val userEmail = RequestBody.create(MediaType.parse("text/plain"), email)

        val userPhone = RequestBody.create(MediaType.parse("text/plain"), phone)
        val userPassword = RequestBody.create(MediaType.parse("text/plain"), password)
        val userSocialToken= RequestBody.create(MediaType.parse("text/plain"), socialToken)
        val isHide = RequestBody.create(MediaType.parse("text/plain"), isHidden)

        val userPhoto = MultipartBody.Part.createFormData("PrimaryPhoto", "image.jpg", RequestBody.create(MediaType.parse("image/png"), file))

        // Here the photo comes after the social token and just before isHide, unlike the native
        // photo call where it follows the password.
        yammyService.regSocialUserWithPhoto(
            regSocialNetworkName,
            userName,
            userSexId,
            userBirthDate,
            userGenderId,
            userEmail,
            userPhone,
            userPassword,
            userSocialToken,
            userPhoto,
            isHide
        ).enqueue(ResponseHandler { isOk, data: ModelSimpleResponse<LoginResponse>?, message ->
            if (isOk) {
                // A string returned by processResponse turns an HTTP success into a failed
                // callback carrying that string.
                data?.let { resonse ->
                    val error = loginService.processResponse(resonse)
                    if (error == null) callback(true, "")
                    else callback(false, error)
                } ?: callback(false, message)
            } else
                callback(false, message)
        })

    }








}
