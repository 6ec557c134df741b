/*
 * Reads the bundled country_codes.json asset and maps its JSON array to a list of CountryPhone
 * with Gson.
 */
@file:JvmName("CountryCodesParserKt")

package com.velrato.yammypremium.util

import android.content.Context
import com.google.gson.Gson
import com.velrato.yammypremium.models.CountryPhone

fun parse(context: Context): List<CountryPhone> {
    val icon = context.assets.open("country_codes.json")
    val buf = ByteArray(icon.available())
    icon.read(buf)
    icon.close()
    // Decodes the bytes with the platform default charset.
    val json = String(buf)
    val gson = Gson()
    return gson.fromJson(json, Array<CountryPhone>::class.java).toList()
}
