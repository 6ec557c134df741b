/*
 * Carries a user's account settings that Gson fills from JSON with PascalCase keys such as
 * "UserId" and "NotifyOnChat". Most flags are nullable Booleans that start at false, so a missing
 * key leaves false while an explicit JSON null gives null, and readers must handle both.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class Settings {

    @SerializedName("UserId")
    var userId: Long? = null

    @SerializedName("LanguageId")
    var languageId: Long? = null

    @SerializedName("Language")
    var language: Language? = null

    @SerializedName("Autoprolongate")
    var autoprolongate: Boolean = false

    @SerializedName("VersionAndroid")
    var versionAndroid: String? = null

    @SerializedName("AllowToShareProfile")
    var allowToShareProfile: Boolean? = false

    @SerializedName("DeleteAfter")
    var deleteAfter: Int? = null

    @SerializedName("VisibleToSearchEngines")
    var visibleToSearchEngines: Boolean? = false

    @SerializedName("NotifyOnChat")
    var notifyOnChat: Boolean? = false

    @SerializedName("NotifyOnLike")
    var notifyOnLike: Boolean? = false

    @SerializedName("NotifyOnSuperLike")
    var notifyOnSuperLike: Boolean? = false

    @SerializedName("NotifyOnFollower")
    var notifyOnFollower: Boolean? = false

    @SerializedName("Subscribed")
    var subscribed: Boolean? = false

    @SerializedName("NotifyOnGift")
    var notifyOnGift: Boolean? = false

    @SerializedName("HideLinkedAccounts")
    var hideLinkedAccounts: Boolean? = false

    @SerializedName("Hidden")
    var hidden: Boolean? = false

    @SerializedName("TranslateChats")
    var translateChats: Boolean? = false

    @SerializedName("DeleteRequested")
    var deleteRequested: Boolean? = false

    /**
     * Holds one of the LanguageChangedBy codes; the default 0 equals NOT_CHANGED.
     */
    @SerializedName("LanguageChangeBy")
    var languageChangeBy: Int = 0

    /**
     * Codes for languageChangeBy, exposed as JVM statics; CHANGED_BY_USER is a var that only this
     * companion can reassign.
     */
    class LanguageChangedBy {
        companion object {
            @JvmStatic
            val NOT_CHANGED = 0

            @JvmStatic
            var CHANGED_BY_USER = 1
                private set
        }
    }

    /**
     * Prints only the three language fields, so logging a Settings shows neither the user id nor
     * the flags.
     */
    override fun toString(): String {
        return "Settings(languageId=$languageId, language=$language, languageChangeBy=$languageChangeBy)"
    }
}
