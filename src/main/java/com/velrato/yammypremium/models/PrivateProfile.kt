/*
 * Holds a user's private profile as Gson reads it. Most answers arrive as a display string paired
 * with a nullable numeric Id, alongside four integer level states, visibility flags, photos and
 * preferences. isPrivateProfileFilled judges completeness from the display strings alone, and
 * toString prints the answers together with their Ids.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.models.dictionary.PrivatePreference

class PrivateProfile {
    @SerializedName("UserId")
    var userId: Int = 0

    @SerializedName("NickName")
    var nickName: String? = null

    @SerializedName("LevelValue1")
    var levelValue1: String? = null

    @SerializedName("LevelValue2")
    var levelValue2: String? = null

    /**
     * The hidden flags default to false when their keys are absent.
     */
    @SerializedName("GeneralInfoHidden")
    var generalInfoHidden: Boolean = false

    @SerializedName("FirstSexWith")
    var firstSexWith: String? = null

    /**
     * The Id fields are nullable Int, so a missing key gives null rather than 0, unlike userId and
     * the level states.
     */
    @SerializedName("FirstSexWithId")
    var firstSexWithId: Int? = null

    @SerializedName("FirstSexWhen")
    var firstSexWhen: String? = null

    @SerializedName("FirstSexWhenId")
    var firstSexWhenId: Int? = null

    @SerializedName("FirstSexWhere")
    var firstSexWhere: String? = null

    @SerializedName("FirstSexWhereId")
    var firstSexWhereId: Int? = null

    @SerializedName("ReadyToNewSexHorizons")
    var readyToNewSexHorizons: String? = null

    @SerializedName("ReadyToNewSexHorizonsId")
    var readyToNewSexHorizonsId: Int? = null

    /**
     * This answer has no matching Id field and is not checked by isPrivateProfileFilled.
     */
    @SerializedName("PenisLengthOrBreastSize")
    var penisLengthOrBreastSize: String? = null

    @SerializedName("HaveFilmedHomeSex")
    var haveFilmedHomeSex: String? = null

    @SerializedName("HaveFilmedHomeSexId")
    var haveFilmedHomeSexId: Int? = null

    @SerializedName("ReadyToFirstSex")
    var readyToFirstSex: String? = null

    @SerializedName("ReadyToFirstSexId")
    var readyToFirstSexId: Int? = null

    @SerializedName("SexPassions")
    var sexPassions: String? = null

    @SerializedName("SexPassionsId")
    var sexPassionsId: Int? = null

    @SerializedName("SexFrequency")
    var sexFrequency: String? = null

    @SerializedName("SexFrequencyId")
    var sexFrequencyId: Int? = null

    @SerializedName("VirtualSex")
    var virtualSex: String? = null

    @SerializedName("VirtualSexId")
    var virtualSexId: Int? = null

    /**
     * The level states are plain Int, so each reads 0 when its key is absent.
     */
    @SerializedName("LevelState1")
    var levelState1 = 0

    @SerializedName("LevelState2")
    var levelState2 = 0

    @SerializedName("LevelState3")
    var levelState3 = 0

    @SerializedName("LevelState4")
    var levelState4 = 0

    @SerializedName("IsHidden")
    var isHidden: Boolean = false

    @SerializedName("PrivatePreferencesHidden")
    var privatePreferencesHidden: Boolean = false

    @SerializedName("PrivateInterestsHidden")
    var privateInterestsHidden: Boolean = false

    @SerializedName("Photos")
    var photos: List<Photo>? = null

    @SerializedName("PrivatePreferences")
    var privatePreferences: List<PrivatePreference>? = null
    /**
     * Returns true only when all nine text answers are non-null and non-empty; a null or "" in any
     * one of them, for example sexFrequency = "", makes it false. The Id fields,
     * penisLengthOrBreastSize, levels, hidden flags, photos and preferences play no part, so an
     * answer that has an Id but no text still counts as missing.
     */
    fun isPrivateProfileFilled(): Boolean {
        return !(firstSexWith.isNullOrEmpty() ||
                firstSexWhen.isNullOrEmpty() ||
                firstSexWhere.isNullOrEmpty() ||
                readyToNewSexHorizons.isNullOrEmpty() ||
                haveFilmedHomeSex.isNullOrEmpty() ||
                readyToFirstSex.isNullOrEmpty() ||
                sexPassions.isNullOrEmpty() ||
                sexFrequency.isNullOrEmpty() ||
                virtualSex.isNullOrEmpty())
    }

    /**
     * Leaves out userId, the level values and states, isHidden, privatePreferencesHidden, photos
     * and privatePreferences.
     */
    override fun toString(): String {
        return "PrivateProfile(nickName=$nickName, generalInfoHidden=$generalInfoHidden, firstSexWith=$firstSexWith, firstSexWhen=$firstSexWhen, firstSexWhere=$firstSexWhere, readyToNewSexHorizons=$readyToNewSexHorizons, penisLengthOrBreastSize=$penisLengthOrBreastSize, privateInterestsHidden=$privateInterestsHidden, haveFilmedHomeSex=$haveFilmedHomeSex, readyToFirstSex=$readyToFirstSex, sexPassions=$sexPassions, sexFrequency=$sexFrequency, virtualSex=$virtualSex, firstSexWithId=$firstSexWithId, firstSexWhenId=$firstSexWhenId, firstSexWhereId=$firstSexWhereId, readyToNewSexHorizonsId=$readyToNewSexHorizonsId, haveFilmedHomeSexId=$haveFilmedHomeSexId, readyToFirstSexId=$readyToFirstSexId, sexPassionsId=$sexPassionsId, sexFrequencyId=$sexFrequencyId, virtualSexId=$virtualSexId)"
    }
}
