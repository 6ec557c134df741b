/*
 * Holds app-wide keys, tags, language names, purchase identifiers, shared formatters and a
 * Cyrillic-to-Latin letter table. They sit in a companion object, so callers read them as
 * Constants.NAME. Most are compile-time const values. The gender codes, formatters and arrays are
 * ordinary properties, so each formatter is a single shared instance.
 */
package com.velrato.yammypremium

import java.text.DecimalFormat
import java.text.SimpleDateFormat

class Constants {
    companion object {
        /**
         * These are var, not const, so any code can change them at runtime. They run from 1 to 3.
         */
        var GENDER_MALE = 1
        var GENDER_FEMALE = 2
        var GENDER_GAY_LESBI = 3

        const val PREFS_MY_PROFILE_PUBLIC = "my_profile_public"
        const val PREFS_PROFILE_UPDATED = "time_of_update_public"

        // for social
        const val TAG_PROFILE = "profile"
        const val TAG_CHAT = "chat"
        const val TAG_FACES = "faces"

        // for language
        const val LANG_RUSSIAN = "Русский"
        const val LANG_RUSSIAN_CODE2 = "RU"
        const val LANG_RUSSIAN_CODE3 = "RUS"

        const val LANG_ENGLISH = "English"
        const val LANG_ENGLISH_CODE2 = "EN"
        const val LANG_ENGLISH_CODE3 = "ENG"

        const val LANG_ITALIAN = "Italiano"
        const val LANG_SPAIN = "Español"
        const val LANG_GERMAN = "Deutsch"
        const val LANG_FRANCE = "Français"
        const val LANG_NEDERLANDS = "Nederlands"

        // for fragment from
        const val FROM_SERVICES = "services"

        const val FROM_LOW_BALANCE = "low_balance"

        // for purchase
        const val GIFT_REQUEST_PRIVATE = "GIFT_REQUEST_PRIVATE"
        const val GIFT_REPLY_REQUEST = "GIFT_REPLY_REQUEST"
        const val GIFT_FOR_PROFILE = "GIFT_FOR_PROFILE"
        const val UNBLOCK = "unblock"

        // activity line: the answer to a "declined, but a gift" row, passed as the middle argument
        // of giftReplyCallBack (the other rows answer through ReplyRequest).
        const val ACCESS_LIKED_BUT_GIFT = 4

        /**
         * Groups digits in threes with no decimals: 1234567 formats as 1,234,567, with the
         * separator taken from the default locale.
         */
        val FORMATTER_MONEY = DecimalFormat("#,###,###")

        //fragment from tag
        const val HOT_PAGE_FRAGMENT = "hot_page_fragment"
        const val CHAT_FRAGMENT = "chat_fragment"
        const val HOME_FRAGMENT = "home_fragment"
        const val PROFILE_FRAGMENT = "profile_fragment"
        const val LINE_FRAGMENT = "line_fragment"

        // time formatter
        val FORMATTER_TIME = SimpleDateFormat("HH:mm")

        /**
         * Ends with a slash so an identifier can be appended directly.
         */
        const val URL_YAMMY_PROFILE = "https://datingservice.example/web/profile/"

        const val CHAT_ADMIN_ID = 362

        // upload medias
        const val MEDIA_TYPE_TEXT_PLAIN = "text/plain"
        const val MEDIA_TYPE_IMAGE_PNG = "image/png"

        /**
         * Cyrillic letters, uppercase before lowercase. Each letter's Latin form sits at the same
         * index in arren, and both arrays hold 66 entries.
         */
        val arrru: Array<String> = arrayOf("Я", "я", "Ю", "ю", "Ч", "ч", "Ш", "ш", "Щ", "щ", "Ж", "ж",
            "А", "а", "Б", "б", "В", "в", "Г", "г", "Д", "д", "Е", "е", "Ё", "ё", "З", "з", "И", "и",
            "Й", "й", "К", "к", "Л", "л", "М", "м", "Н", "н", "О", "о", "П", "п", "Р", "р", "С", "с",
            "Т", "т", "У", "у", "Ф", "ф", "Х", "х", "Ц", "ц", "Ы", "ы", "Ь", "ь", "Ъ", "ъ", "Э", "э")

        /**
         * Both Ш and Щ become Sh, and Ё becomes E like Е. Ь and Ъ map to empty strings.
         */
        val arren: Array<String> = arrayOf(
            "Ya", "ya", "Yu", "yu", "Ch", "ch", "Sh", "sh", "Sh", "sh", "Zh", "zh",
            "A", "a", "B", "b", "V", "v", "G", "g", "D", "d", "E", "e", "E", "e", "Z", "z", "I", "i",
            "J", "j", "K", "k", "L", "l", "M", "m", "N", "n", "O", "o", "P", "p", "R", "r", "S", "s",
            "T", "t", "U", "u", "F", "f", "H", "h", "C", "c", "Y", "y", "", "", "", "", "E", "e")

    }
}
