/*
 * Implements a Kotlin property reference to RegistrationActivity.mGoogleApiClient: get reads the
 * field from the receiver, set casts and writes it, and name, owner and signature describe the
 * getter.
 */
package com.velrato.yammypremium.activities

import com.google.android.gms.common.api.GoogleApiClient
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class SignInGoogleApiClientProperty(receiver: RegistrationActivity) : MutablePropertyReference0(receiver) {


    override fun get(): GoogleApiClient? {
        return (receiver as RegistrationActivity).mGoogleApiClient
    }

    /**
     * The cast is to a non-null type, so setting null throws instead of clearing the field.
     */
    override fun set(value: Any?) {
        (receiver as RegistrationActivity).mGoogleApiClient = value as GoogleApiClient
    }

    override val name: String
        get() = "mGoogleApiClient"

    override fun getOwner(): KDeclarationContainer = RegistrationActivity::class

    override fun getSignature(): String = "getMGoogleApiClient()Lcom/google/android/gms/common/api/GoogleApiClient;"
}
