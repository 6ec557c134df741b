/*
 * Holds one city as an immutable record of identifiers, coordinates, localized names and text
 * codes, with no logic of its own.
 */
package com.example.testtask.ipAPI

data class City(
    val country_id: Int,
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
    val okato: String,
    val vk: Int,
    val population: Int,
    val tel: String,
    val post: String
)
