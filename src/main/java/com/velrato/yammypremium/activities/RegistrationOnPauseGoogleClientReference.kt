/*
 * Acts as a bound, mutable Kotlin property reference to RegistrationActivity's mGoogleApiClient.
 * The activity passed in becomes the receiver, and get and set read and write that field through a
 * cast. The name, owner and signature describe the property to Kotlin reflection. Setting any
 * value that is neither a GoogleApiClient nor null fails the cast.
 */
package com.velrato.yammypremium.activities

import com.google.android.gms.common.api.GoogleApiClient

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RegistrationOnPauseGoogleClientReference(activity: RegistrationActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as RegistrationActivity).mGoogleApiClient
    }

    override fun set(value: Any?) {
        (receiver as RegistrationActivity).mGoogleApiClient = value as GoogleApiClient?
    }

    override val name: String
        get() = "mGoogleApiClient"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(RegistrationActivity::class.java)
    }

    override fun getSignature(): String {
        return "getMGoogleApiClient()Lcom/google/android/gms/common/api/GoogleApiClient;"
    }
}
