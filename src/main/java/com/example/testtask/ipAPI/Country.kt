/*
 * Holds one country as an immutable record of codes, coordinates, localized names, capital,
 * currency, timezone and population figures.
 */
package com.example.testtask.ipAPI

/**
 * As a data class, two instances compare equal only when all of these properties match.
 */
data class Country(
    val id: Int,
    val iso: String,
    val continent: String,
    val lat: Float,
    val lon: Float,
    val name_ru: String,
    val name_en: String,
    val name_de: String,
    val name_fr: String,
    val name_it: String,
    val name_es: String,
    val name_pt: String,
    val timezone: String,
    val area: Int,
    val capital_id: Int,
    val capital_ru: String,
    val capital_en: String,
    val cur_code: String,
    val neighbours: String,
    val vk: Int,
    val population: Int,
    val utc: Int,
    val phone: String
)
