/*
 * Holds one user's profile in the shape Gson reads from and writes to JSON. Each `@SerializedName`
 * ties a property to a capitalised JSON key, and properties without one use their own names as
 * keys. The class adds a few helpers: a short `toString`, a photo-URL lookup and a display name
 * with a fallback. It also declares explicit getter and setter functions whose JVM names are
 * changed with `@JvmName`, so they don't clash with the accessors Kotlin already generates for the
 * same properties.
 */
package com.velrato.yammypremium.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Alcohol
import com.velrato.yammypremium.models.dictionary.BodyType
import com.velrato.yammypremium.models.dictionary.Gender
import com.velrato.yammypremium.models.dictionary.InterestItem
import com.velrato.yammypremium.models.dictionary.Job
import com.velrato.yammypremium.models.dictionary.Kid
import com.velrato.yammypremium.models.dictionary.Sex
import com.velrato.yammypremium.models.dictionary.Trait

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * can use it, letting keys missing from the JSON keep these defaults instead of JVM zeros and
 * nulls. The unannotated strawberry_* flags and `photo_amount` hold text ("False", "0") rather
 * than Boolean or Int. All parameters take part in the generated `equals`, `hashCode` and `copy`.
 */
data class PublicProfile(
    @SerializedName("UserId")
    var userId: Long = 0,
    @SerializedName("FirstName")
    var firstName: String? = null,
    @SerializedName("UserName")
    var userName: String? = null,
    @SerializedName("LastName")
    var lastname: String? = null,
    @SerializedName("SexId")
    var sexId: Int = 0,
    @SerializedName("BirthDate")
    var birthDate: Long? = null,
    @SerializedName("IsBlocked")
    var isBlocked: Boolean? = false,
    @SerializedName("SharingAllowed")
    var isSharingAllowed: Boolean? = false,
    @SerializedName("RelationshipId")
    var relationshipId: Long = 0,
    @SerializedName("GenderId")
    var genderId: Int = 0,
    @SerializedName("Height")
    var height: Int = 0,
    @SerializedName("Weight")
    var weight: Int = 0,
    @SerializedName("LiveWithId")
    var liveWithId: Long = 0,
    @SerializedName("AlcoholId")
    var alcoholId: Long = 0,
    @SerializedName("KidId")
    var kidId: Long = 0,
    @SerializedName("IsVerified")
    var isVerified: Int = 2,
    @SerializedName("BodyTypeId")
    var bodyTypeId: Long = 0,
    @SerializedName("SmokingId")
    var smokingId: Long = 0,
    @SerializedName("JobId")
    var jobId: Long = 0,
    @SerializedName("LanguageId")
    var languageId: Long = 0,
    @SerializedName("Latitude")
    var latitude: Double? = null,
    @SerializedName("Longitude")
    var longitude: Double? = null,
    @SerializedName("City")
    var city: String? = null,
    @SerializedName("Country")
    var country: String? = null,
    @SerializedName("LocationId")
    var locationId: Long = 0,
    @SerializedName("Location")
    var locatin: Location? = null,
    @SerializedName("InfoAbout")
    var infoAbout: String? = null,
    @SerializedName("InfoAboutLove")
    var infoAboutLove: String? = null,
    @SerializedName("InfoAboutFamily")
    var infoAboutFamily: String? = null,
    @SerializedName("InfoAboutSex")
    var infoAboutSex: String? = null,
    @SerializedName("Rating")
    var rating: Double? = null,
    @SerializedName("PrimaryPhoto")
    var primaryPhoto: Photo? = null,
    @SerializedName("Photos")
    var photos: List<Photo> = emptyList(),
    @SerializedName("Interests")
    var interests: List<InterestItem>? = null,
    @SerializedName("Gifts")
    var gifts: List<UserGifts>? = null,
    @SerializedName("Traits")
    var traits: List<Trait>? = null,
    @SerializedName("Services")
    var services: List<Service>? = null,
    @SerializedName("Alcohol")
    var alcohol: Alcohol? = null,
    @SerializedName("BodyType")
    var bodyType: BodyType? = null,
    @SerializedName("Job")
    var job: Job? = null,
    @SerializedName("Kid")
    var kid: Kid? = null,
    @SerializedName("Language")
    var language: Language? = null,
    @SerializedName("Relationship")
    var relationship: Relationship? = null,
    @SerializedName("Sex")
    var sex: Sex? = null,
    @SerializedName("Smoking")
    var smoking: Smoking? = null,
    @SerializedName("Gender")
    var gender: Gender? = null,
    @SerializedName("InterestedGenders")
    var interestedGenders: List<Gender>? = null,
    @SerializedName("InterestedGenderIds")
    var interestedGenderIds: String? = null,
    @SerializedName("IsMyContact")
    var isMyContact: Boolean = false,
    @SerializedName("IsLikedByMe")
    var isLikedByMe: Boolean = false,
    @SerializedName("IsSuperLikedByMe")
    var isSuperLikedByMe: Boolean = false,
    @SerializedName("IsOnline")
    var isOnline: Boolean = false,
    @SerializedName("IsGenderHidden")
    var isGenderHidden: Boolean = false,
    @SerializedName("IsInterestedGendersHidden")
    var isInterestedGendersHidden: Boolean = false,
    @SerializedName("CircleSize")
    var circleSize: Int? = 0,
    @SerializedName("HasPrivateProfile")
    var hasPrivateProfile: Boolean = false,
    @SerializedName("IsPrivateProfileHidden")
    var isPrivateProfileHidden: Boolean = false,
    @SerializedName("HasPrivateProfileGeneralInfo")
    var hasPrivateProfileGeneralInfo: Boolean = false,
    @SerializedName("IsPrivateProfileGeneralInfoHidden")
    var isPrivateProfileGeneralInfoHidden: Boolean = false,
    @SerializedName("HasPrivateProfilePrivateInteresets")
    var hasPrivateProfilePrivateInteresets: Boolean = false,
    @SerializedName("IsPrivateProfilePrivateInteresetsHidden")
    var isPrivateProfilePrivateInteresetsHidden: Boolean = false,
    @SerializedName("HasPrivateProfilePrivatePreferences")
    var hasPrivateProfilePrivatePreferences: Boolean = false,
    @SerializedName("IsPrivateProfilePrivatePreferencesHidden")
    var isPrivateProfilePrivatePreferencesHidden: Boolean = false,
    @SerializedName("Balance")
    var balance: Float? = null,
    @SerializedName("IsYaMaxEnabled")
    var isYaMaxEnabled: Boolean = false,
    @SerializedName("IsYaMaxTrialAllowed")
    var isYaMaxTrialAllowed: Boolean = false,
    @SerializedName("IsYaMaxRequired")
    var isYaMaxRequired: Boolean = false,
    @SerializedName("IsYaMaxRequiredForChats")
    var isYaMaxRequiredForChats: Boolean = false,
    @SerializedName("IsPromoCoinsAvailable")
    var isPromoCoinsAvailable: Boolean = false,
    @SerializedName("HasPrimaryPhoto")
    var isHasPrimaryPhoto: Boolean = false,
    @SerializedName("IsYaMaxAutoprolongates")
    var isYaMaxAutoprolongates: Boolean = false,
    @SerializedName("CanDisableAutoprolongation")
    var canDisableAutoprolongation: Boolean = false,
    @SerializedName("HasCreditCard")
    var hasCreditCard: Boolean = false,
    @SerializedName("YaMaxEnabledServiceId")
    var yaMaxEnabledServiceId: Long = 0,
    @SerializedName("IsPassive")
    var isPassive: Boolean = false,
    @SerializedName("IsJannet")
    var isJannet: Boolean = false,
    var strawberry_private_photo: String = "False",
    var strawberry_private_general: String = "False",
    var strawberry_private_interests: String = "False",
    var strawberry_private_preferences: String = "False",
    var photo_amount: String = "0",
    var ages: String = ""

) {
    // Replaces the data-class `toString`, which would otherwise print every property, including
    // the location, the free-text info fields and the balance.
    override fun toString(): String {
        // Only these two values appear; `equals` and `hashCode` still compare all constructor
        // properties.
        return "(userId=$userId, firstName=$firstName)"
    }

    // Takes the URL from the `photos` list, not from `primaryPhoto`, so the two can differ.
    fun getPhotoUrl(): String? {
        // Returns null when the list is empty or the first photo's `url` is null; an empty
        // `photos` list gives null here.
        return photos.getOrNull(0)?.url
    }

    // A null `firstName` falls back to the `no_content` string resource. The result is null only
    // when both `firstName` and `context` are null; an empty `firstName` is returned as is.
    fun getName(context: Context?): String? = firstName ?: context?.getString(R.string.no_content)

    // The call forms other files use for the properties above.
    @JvmName("userIdValue") fun getUserId() = userId
    // The `firstName` property already compiles to a JVM method `getFirstName()`, so this explicit
    // function is renamed to `firstNameValue` for Java callers; Kotlin callers still write
    // `getFirstName()`.
    @JvmName("firstNameValue") fun getFirstName() = firstName
    // This shares the JVM name `firstNameValue` with the getter, which is allowed because the
    // parameter lists differ. It assigns the property directly, with no checks.
    @JvmName("firstNameValue") fun setFirstName(name: String?) { firstName = name }
    // Reads the plain `sexId`, not the `sex` object, so the two can disagree if only one was sent.
    @JvmName("sexIdValue") fun getSexId() = sexId
    // This returns the separately sent `primaryPhoto`, which may be null even when `photos` is not
    // empty.
    @JvmName("primaryPhotoValue") fun getPrimaryPhoto() = primaryPhoto
    // A Boolean property named `isOnline` gets the JVM getter `isOnline()`, so this function needs
    // the different JVM name to compile.
    @JvmName("isOnlineValue") fun isOnline() = isOnline
    // The result stays `Boolean?`, so callers must handle null as well as true and false.
    @JvmName("isBlockedValue") fun isBlocked() = isBlocked
    // This property has no backing field; it reads and writes `isYaMaxEnabled`. Because it is not
    // a constructor parameter, it takes no part in `equals`, `copy` or Gson's field mapping.
    var yaMaxEnabled: Boolean
        // Java callers see this getter as `yaMaxEnabledValue()`.
        @JvmName("yaMaxEnabledValue") get() = isYaMaxEnabled
        // The setter shares the name `yaMaxEnabledValue` with the getter; the extra parameter
        // keeps the JVM signatures distinct.
        @JvmName("yaMaxEnabledValue") set(value) { isYaMaxEnabled = value }
    // Like `yaMaxEnabled`, this is a view over `isYaMaxTrialAllowed` with no storage of its own.
    var yaMaxTrialAllowed: Boolean
        // Java callers see this getter as `yaMaxTrialAllowedValue()`.
        @JvmName("yaMaxTrialAllowedValue") get() = isYaMaxTrialAllowed
        // Writing through this setter changes `isYaMaxTrialAllowed`, so both names always show the
        // same value.
        @JvmName("yaMaxTrialAllowedValue") set(value) { isYaMaxTrialAllowed = value }
}
