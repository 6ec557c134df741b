/*
 * Holds one IP country lookup result, the body that IPInterface.getCountry returns, with nested
 * region, city and country.
 */
package com.example.testtask.ipAPI

data class CountryModel(
    val ip: String,
    val region: Region,
    val city: City,
    val country: Country,
    val error: String,
    val request: Int,
    val created: String,
    val timestamp: Int,
)
