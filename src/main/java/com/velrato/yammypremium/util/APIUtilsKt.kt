@file:JvmName("APIUtilsKt")

package com.velrato.yammypremium.util

/**
 * Preferences file name and key under which APIUtils keeps the base address.
 */
const val API_SHARED_PREFERENCES = "api_shared_preferences"
const val CURRENT_API = "current_api"
