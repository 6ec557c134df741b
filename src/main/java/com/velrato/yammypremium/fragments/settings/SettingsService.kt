/*
 * Converts between the language names shown to users and two-letter codes, both ways for the same
 * seven languages. Unknown input falls back to English.
 */
package com.velrato.yammypremium.fragments.settings

class SettingsService() {



    /**
     * Example: "Deutsch" gives "de", while "German" matches no branch and gives "en".
     */
    fun getLangCode(language: String) : String {
        val langCode = when (language) {
            "English" -> "en"
            "Français" -> "fr"
            "Deutsch" -> "de"
            "Italiano" -> "it"
            "Español" -> "es"
            "Nederlands" -> "nl"
            "Русский" -> "ru"
            else -> {
                "en"
            }
        }
        return langCode
    }


    /**
     * This is the inverse of getLangCode; an unmatched code such as "pt" gives "English".
     */
    fun getLangName(language: String) : String {
        val langName = when (language) {
            "en" -> "English"
            "fr" -> "Français"
            "de" -> "Deutsch"
            "it" -> "Italiano"
            "es" -> "Español"
            "nl" -> "Nederlands"
            "ru" -> "Русский"
            else -> {
                "English"
            }
        }
        return langName
    }
}
