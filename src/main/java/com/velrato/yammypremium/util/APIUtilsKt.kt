@file:JvmName("APIUtilsKt")

package com.velrato.yammypremium.util

import android.content.Context
import com.velrato.yammypremium.App

/**
 * Preferences file name and key under which APIUtils keeps the base address.
 */
const val API_SHARED_PREFERENCES = "api_shared_preferences"
const val CURRENT_API = "current_api"
/** Key (same file) of the card processor's (QuickPay's) API address; unset, its public address. */
const val QUICKPAY_API = "quickpay_api"
/** Key (same file) of the host of the sample photos of the YaMax banners; unset, their public host. */
const val SLIDER_PHOTOS_API = "slider_photos_api"
/** Key (same file) of the place search's (nominatim's) address; unset, its public address. */
const val SEARCH_LOCATION_API = "search_location_api"
/** Keys (same file) of the IP lookups' addresses (ipify's, sypexgeo's, ipapi's); unset, their public addresses. */
const val IP_FINDER_API = "ip_finder_api"
const val IP_COUNTRY_API = "ip_country_api"
const val IP_LOCATION_API = "ip_location_api"
/** Key (same file) of the partner network's bind address; unset, its public address. */
const val PARTNERSHIP_API = "partnership_api"

/** The address one of the keys above holds; unset, [default] (the public address). */
fun apiAddress(key: String, default: String): String =
    App.applicationContext!!.getSharedPreferences(API_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(key, default)!!
