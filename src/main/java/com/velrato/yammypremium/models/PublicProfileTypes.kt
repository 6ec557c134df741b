/*
 * Holds string option lists for profile attributes. Each list is nullable and stays null until
 * assigned.
 */
package com.velrato.yammypremium.models

class PublicProfileTypes {
    var alcohols: List<String>? = null
    var attitudes: List<String>? = null
    var body_types: List<String>? = null
    var characters: List<String>? = null
    var children: List<String>? = null
    var languages: List<String>? = null
    var liveWith: List<String>? = null
    var orientations: List<String>? = null
    var smoking: List<String>? = null
    var where_first_sex: List<String>? = null
}
