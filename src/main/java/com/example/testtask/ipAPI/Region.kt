/*
 * Describes the region nested in CountryModel.region: its id, coordinates, names in seven
 * languages, ISO code, time zone and further codes.
 */
package com.example.testtask.ipAPI

data class Region(
    val id: Int,
    val lat: Float,
    val lon: Float,
    val name_ru: String,
    val name_en: String,
    val name_de: String,
    val name_fr: String,
    val name_it: String,
    val name_es: String,
    val name_pt: String,
    val iso: String,
    val timezone: String,
    val auto: String,
    val utc: Int,
    val okato: String,
    val vk: Int
)
