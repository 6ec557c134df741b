/*
 * Fills the private-profile screen of NewUserPrivateFragment from one combined server result: a
 * pair whose first part carries a PrivateProfile and whose second part carries a string that is
 * turned into a profile and translated to the device language. GetInfoConsumer.accept handles one
 * result per call and works top to bottom: header text, the four section icons, the four
 * level-state sections, the photo list, interest chips and private-preference cards, then click
 * listeners, analytics fields and the progress indicator. State is shared through the fragment:
 * the consumer writes fields such as userProfile, name, ageStr and the strawberry_* strings, and
 * passes itself to the listener and list-consumer classes it creates. Every view lookup goes
 * through requireView(), so the fragment's view must exist whenever accept is called.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.kingfisher.easyviewindicator.RecyclerViewIndicator
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_public_profile.InterestNewSimpleAdapter
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.joda.time.LocalDate
import org.joda.time.Years

import java.util.Date

/** The name the section click listeners and interest consumers give to GetInfoConsumer. */
internal typealias GetInfoCallbacks = GetInfoConsumer

/**
 * RxJava Consumer that takes the paired responses and applies them to the fragment it holds. It
 * keeps no state of its own; what it computes is written into fragment fields or views. The
 * instance is passed as the first argument to PhotoScrollListener, the four click listener classes
 * and the ten success and error consumers created in accept, which can reach the fragment through
 * its public fragment property.
 */
internal class GetInfoConsumer(val fragment: NewUserPrivateFragment) :
    Consumer<Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>> {

    /**
     * Two profile objects are used side by side. `profile`, built from t.second, drives the
     * header, the four section icons, the blocked, super-like and contact layouts and the click
     * listeners. fragment.userProfile, taken from t.first, drives the level states, photos,
     * general info text, interest chips and preference cards. Both data fields are unwrapped with
     * !!, so a response with null data throws NullPointerException before any view is touched.
     */
    override fun accept(t: Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>) {

        // The second response carries its profile as a string; convertStringToProfile turns it
        // into the profile object used for the header and flags. It must run first, because
        // translate on the next line takes its result.
        val profileNow = t.second.data!!.convertStringToProfile()

        // translate gets the parsed profile and the language code of the fragment's current
        // locale, for example "es" for a Spanish locale. context!! throws if the fragment is not
        // attached to a context when the result arrives.
        val profile =
            ProfileService.translate(profileNow, fragment.context!!.resources.configuration.locale.language)


        // The PrivateProfile from the first response. After the next line it is read only through
        // fragment.userProfile, which the later sections access with ?. and !!.
        val privateProfile = t.first.data!!

        // Stored before any section runs, because the level-state whens, the photo list, the
        // counts and the interest and preference code all read fragment.userProfile, not this
        // local value.
        fragment.userProfile = privateProfile

        /* blocked */
        if (profile.isBlocked!!) {
            // isBlocked is unwrapped with !!, so a null flag throws. Only the true case changes
            // the view; when false, layoutUnblock keeps whatever visibility it already had.
            fragment.layoutUnblock.visibility = View.VISIBLE
        }

        // A super-like by the current user swaps the king layouts: the second variant is shown and
        // the first hidden. When the flag is false neither layout is touched, so both keep their
        // earlier state.
        if (profile.isSuperLikedByMe) {
            fragment.layoutKingPrivate2.visibility = View.VISIBLE
            // Hiding the first variant right after showing the second leaves exactly one of the
            // pair visible for a super-liked profile.
            fragment.layoutKingPrivate.visibility = View.GONE
        }

        // Copied to the fragment first; the check on the next line reads the fragment copy, not
        // the profile.
        fragment.isMyContact = profile.isMyContact
        // The fragment copy is unwrapped with !!, so a null contact flag throws. True swaps
        // layoutContactPrivate for layoutContactPrivate2 in the same way as the king pair; false
        // leaves both unchanged.
        if (fragment.isMyContact!!) {
            fragment.layoutContactPrivate2.visibility = View.VISIBLE
            fragment.layoutContactPrivate.visibility = View.GONE
        }

        // A null first name falls back to the no_content string, so fragment.name holds text after
        // this line whenever the profile has no first name.
        fragment.name = if (profile.firstName == null) fragment.getString(R.string.no_content) else profile.firstName
        // The same choice again, kept as a local value for the header text built below.
        val fname = if (profile.firstName == null) fragment.getString(R.string.no_content) else profile.firstName
        fragment.userSexId = profile.sexId
        // When the fragment's overrideIsPassive flag is set, its own isPassive wins over the
        // profile's value. Example: overrideIsPassive true and isPassive false give false whatever
        // the profile says; overrideIsPassive false copies the profile value.
        fragment.userIsPassive = if (fragment.overrideIsPassive) fragment.isPassive else profile.isPassive
        // getOrNull(0) gives null for an empty photo list instead of throwing, so userPhotoUrl is
        // null when there are no photos or the first photo has no url.
        fragment.userPhotoUrl = profile.photos.getOrNull(0)?.url


        // Without a birth date the header shows the name alone and ageStr is not assigned, so it
        // keeps any value from an earlier call.
        if (profile.birthDate == null) {
            fragment.userNameAgePublic.text = fname
        } else {
            // birthDate is in seconds and Date expects milliseconds, hence the factor 1000: 86400
            // seconds become 86,400,000 ms.
            val birthdayMillis = profile.birthDate!! * 1000
            val birthdayDate = Date(birthdayMillis)
            // A LocalDate built from a Date drops the time of day, using the default time zone, so
            // the age is counted in whole calendar days.
            val dateOfBirth = LocalDate(birthdayDate)
            // LocalDate() is today in the same default zone, so both ends of the interval use the
            // device's zone.
            val currentDate = LocalDate()
            // yearsBetween counts only completed years: someone who turns 30 tomorrow gets 29
            // today.
            val age = Years.yearsBetween(dateOfBirth, currentDate)
            // ageStr holds the bare number, such as "29"; the header on the next lines adds it
            // after the name.
            fragment.ageStr = age.years.toString()


            // With fname N and age 29 the header reads "N, 29".
            fragment.userNameAgePublic.text = fname + ", " + age.years.toString()
        }

        // A null city shows the no_content string; an empty but non-null city is shown as is,
        // giving an empty label.
        if (profile.city != null) {
            fragment.userLocationPublic.text = profile.city
        } else {
            fragment.userLocationPublic.text = fragment.getString(R.string.no_content)
        }

        /* private strawberry */

        /* 1 */
        if (profile.hasPrivateProfile) {
            // Each of the four sections maps two profile flags to three looks. Has and hidden
            // gives the closed icon, has and not hidden the open icon, both on a white border; not
            // has gives the disabled icon on a transparent border. Only the first two looks write
            // the section's fragment string field.
            if (profile.isPrivateProfileHidden) { // cerrada
                // Icon and border are found through requireView() on every use; requireView throws
                // IllegalStateException if the fragment has no view, so a result that arrives
                // after the view is gone fails here.
                fragment.requireView().findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_white)
                // A string marker, not a Boolean: "True_lock" for the closed case.
                fragment.strawberry_private_photo = "True_lock"
            } else {
                fragment.requireView().findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_white)
                // Open case: same white border, and the field gets "True" without the suffix.
                fragment.strawberry_private_photo = "True"

            }
        } else {
            // No first section on this profile: transparent border and disabled icon.
            // strawberry_private_photo is not written, so a value from an earlier result remains.
            fragment.requireView().findViewById<LinearLayout>(R.id.firstLayout).setBackgroundResource(R.drawable.border_transparent2)
            fragment.requireView().findViewById<ImageView>(R.id.firstStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
        }

        /* 2 */
        if (profile.hasPrivateProfileGeneralInfo) {
            // Second section, driven by the general-info flags; it writes
            // strawberry_private_general with the same two values as the first section.
            if (profile.isPrivateProfileGeneralInfoHidden) { // cerrada
                fragment.requireView().findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_white)
                fragment.strawberry_private_general = "True_lock"

            } else {
                fragment.requireView().findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_white)
                fragment.strawberry_private_general = "True"

            }
        } else {
            // Without general info the second section gets the disabled look and
            // strawberry_private_general keeps its earlier value.
            fragment.requireView().findViewById<LinearLayout>(R.id.secondLayout).setBackgroundResource(R.drawable.border_transparent2)
            fragment.requireView().findViewById<ImageView>(R.id.secondStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
        }

        /* 3 */
        if (profile.hasPrivateProfilePrivateInteresets) {
            // Third section, driven by the interests flags; it writes
            // strawberry_private_interests. The same hasPrivateProfilePrivateInteresets flag
            // decides interests_field near the end of accept.
            if (profile.isPrivateProfilePrivateInteresetsHidden) { // cerrada
                fragment.requireView().findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_white)
                fragment.strawberry_private_interests = "True_lock"

            } else {
                fragment.requireView().findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_white)
                fragment.strawberry_private_interests = "True"

            }
        } else {
            // Disabled look for the third section; strawberry_private_interests keeps its earlier
            // value, while interests_field becomes "False" at the end for this same case.
            fragment.requireView().findViewById<LinearLayout>(R.id.thirdLayout).setBackgroundResource(R.drawable.border_transparent2)
            fragment.requireView().findViewById<ImageView>(R.id.thirdStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
        }

        /* 4 */
        if (profile.hasPrivateProfilePrivatePreferences) {
            // Fourth section, driven by the private-preferences flags; it writes
            // strawberry_private_preferences.
            if (profile.isPrivateProfilePrivatePreferencesHidden) { // cerrada
                fragment.requireView().findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_close_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_white)
                fragment.strawberry_private_preferences = "True_lock"

            } else {
                fragment.requireView().findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_open_icon)
                fragment.requireView().findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_white)
                fragment.strawberry_private_preferences = "True"

            }
        } else {
            // Disabled look for the fourth section; strawberry_private_preferences is left as it
            // was.
            fragment.requireView().findViewById<LinearLayout>(R.id.fourthLayout).setBackgroundResource(R.drawable.border_transparent2)
            fragment.requireView().findViewById<ImageView>(R.id.fourthStrawberry).setImageResource(R.drawable.strawberry_disable_icon)
        }

        // levelState1 is read with ?. and no !!, so a null userProfile or null state matches no
        // branch and the photo area keeps its earlier state. The states are fragment properties
        // compared by equality, so any value other than the three named ones also matches no
        // branch.
        when (fragment.userProfile?.levelState1) {
            // Both forbidden states share one layout: the sharp photo list is hidden and the
            // blurred list with its overlay is shown. Only the overlay text differs, chosen inside
            // the branch.
            fragment.PrivateProfileStates_ForbiddenRequestRequired, fragment.PrivateProfileStates_ForbiddenYaMaxRequired -> {
                // If the photo list later turns out empty, the empty-list check after the level
                // sections hides rvPhotos as well and shows the placeholder image.
                fragment.requireView().findViewById<RecyclerView>(R.id.rvPhotos).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.blur_recycler).visibility = View.VISIBLE
                // clicks do nothing while the photos are blurred
                fragment.requireView().findViewById<LinearLayout>(R.id.blur_recycler).setOnClickListener { }
                // The same empty listener goes on the gift, king, contact and chat layouts.
                // setOnClickListener also makes a view clickable, so a tap is taken by the view
                // and not passed to its parent, and any listener set earlier on that view is
                // replaced.
                fragment.requireView().findViewById<LinearLayout>(R.id.layoutGiftPrivate).setOnClickListener { }
                // Both variants of the king and contact buttons get empty listeners, whichever of
                // each pair the flag checks above left visible.
                fragment.layoutKingPrivate.setOnClickListener { }
                fragment.layoutContactPrivate.setOnClickListener { }
                fragment.requireView().findViewById<LinearLayout>(R.id.layoutChatPrivate).setOnClickListener { }
                fragment.layoutKingPrivate2.setOnClickListener { }
                fragment.layoutContactPrivate2.setOnClickListener { }
                // looks_data_hiden and rvPhotos_blur are shown together here and hidden together
                // in the available branch.
                fragment.requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).visibility = View.VISIBLE
                fragment.requireView().findViewById<RecyclerView>(R.id.rvPhotos_blur).visibility = View.VISIBLE
                // The same adapter gets the photo list in both branches; only the second argument
                // differs, true here and false when available. photos!! throws when the private
                // profile has no photo list, and toMutableList hands the adapter a new list
                // object.
                fragment.photosAdapter.setList(fragment.userProfile!!.photos!!.toMutableList(), true)
                // The indicator is bound to rvPhotos_blur here and to rvPhotos in the available
                // branch, so it follows whichever list this branch makes visible.
                fragment.requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).setRecyclerView(fragment.requireView().findViewById(R.id.rvPhotos_blur))
                // Runs after the list is set and the indicator bound, in the same order as the
                // available branch.
                fragment.requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).forceUpdateItemCount()

                // The combined branch is split again: request required shows see_data, YaMax
                // required shows get_yamax_to_see_data. The second text is the one the pop-up
                // check further down compares against.
                if (fragment.userProfile?.levelState1 == fragment.PrivateProfileStates_ForbiddenRequestRequired) {
                    fragment.requireView().findViewById<TextView>(R.id.text_hidden).text = fragment.getString(R.string.see_data)
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.text_hidden).text = fragment.getString(R.string.get_yamax_to_see_data)
                }

                // Gravity is set to CENTER in both cases and never reset in this method, so
                // text_hidden stays centred on later calls.
                fragment.requireView().findViewById<TextView>(R.id.text_hidden).gravity = Gravity.CENTER

            }
            // Available: all blur views are hidden before the sharp list is shown and bound, so
            // the blurred and the sharp list are not both visible after this branch.
            fragment.PrivateProfileStates_Available -> {
                fragment.requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).visibility = View.GONE
                fragment.requireView().findViewById<RecyclerView>(R.id.rvPhotos_blur).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.blur_recycler).visibility = View.GONE
                // false as the second argument here; photos!! throws on a null list in this branch
                // too.
                fragment.photosAdapter.setList(fragment.userProfile!!.photos!!.toMutableList(), false)
                fragment.requireView().findViewById<RecyclerView>(R.id.rvPhotos).visibility = View.VISIBLE
                // The indicator is bound to the sharp list in this branch, after the adapter has
                // received its data.
                fragment.requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).setRecyclerView(fragment.requireView().findViewById(R.id.rvPhotos))
                fragment.requireView().findViewById<RecyclerViewIndicator>(R.id.circleIndicator).forceUpdateItemCount()
                // Scroll and touch listeners are added, not set. The pair added by an earlier call
                // is removed first, so only one pair stays active on rvPhotos.
                val rvPhotos = fragment.requireView().findViewById<RecyclerView>(R.id.rvPhotos)
                // Removal uses the instances the fragment kept from the previous call; on the
                // first call both fields are null and let skips the removal.
                fragment.photoScrollListener?.let { rvPhotos.removeOnScrollListener(it) }
                fragment.photoTouchListener?.let { rvPhotos.removeOnItemTouchListener(it) }
                // also() adds the new listener and returns it, so the fragment field holds exactly
                // the instance that is attached and can be removed on the next call.
                // PhotoScrollListener receives this consumer; PhotoTouchListener takes no
                // arguments.
                fragment.photoScrollListener = PhotoScrollListener(this).also { rvPhotos.addOnScrollListener(it) }
                fragment.photoTouchListener = PhotoTouchListener().also { rvPhotos.addOnItemTouchListener(it) }
            }

        }



        // levelState2 is unwrapped with !!: a null userProfile or a null state throws here. The
        // branches switch between the placeholder showGeneralInfoData and the tvGeneralInfo text;
        // any other state leaves both as they were.
        when (fragment.userProfile?.levelState2!!) {
            fragment.PrivateProfileStates_ForbiddenRequestRequired -> {
                // Request required: placeholder shown, text hidden, label set to see_data. reqType
                // is not changed in this branch, so it keeps any earlier value.
                fragment.requireView().findViewById<FrameLayout>(R.id.showGeneralInfoData).visibility = View.VISIBLE
                // tvGeneralInfo is hidden with GONE, but its text is still rewritten after the
                // photo count check further down.
                fragment.requireView().findViewById<TextView>(R.id.tvGeneralInfo).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.textShowGeneralInfoData).text = fragment.getString(R.string.see_data)
            }
            fragment.PrivateProfileStates_ForbiddenYaMaxRequired -> {
                // Of the four sections, only this branch writes reqType, and it does so before
                // changing any view.
                fragment.reqType = "YamaxRequired"
                fragment.requireView().findViewById<FrameLayout>(R.id.showGeneralInfoData).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tvGeneralInfo).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.textShowGeneralInfoData).text = fragment.getString(R.string.get_yamax_to_see_data)
                // Unlike the request branch, this one centres the label; the request branch leaves
                // the gravity as it was.
                fragment.requireView().findViewById<TextView>(R.id.textShowGeneralInfoData).gravity = Gravity.CENTER

            }
            // Available: placeholder hidden, general-info text shown.
            fragment.PrivateProfileStates_Available -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.showGeneralInfoData).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.tvGeneralInfo).visibility = View.VISIBLE
                // A null levelValue1 gives no_content; an empty or blank string is shown as is
                // until the isNullOrBlank check further down replaces it.
                if (fragment.userProfile?.levelValue1 != null) {
                    fragment.requireView().findViewById<TextView>(R.id.tvGeneralInfo).text = fragment.userProfile?.levelValue1
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.tvGeneralInfo).text = fragment.getString(R.string.no_content)
                }
            }

        }



        // levelState3 also uses !!, so null throws. This section only toggles the interest
        // placeholder and rvPrivateIntereses; the chips are filled further down whatever the state
        // is.
        when (fragment.userProfile?.levelState3!!) {
            fragment.PrivateProfileStates_ForbiddenRequestRequired -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.showInteresesData).visibility = View.VISIBLE
                // Hidden with GONE, so the placeholder takes the list's space.
                fragment.requireView().findViewById<RecyclerView>(R.id.rvPrivateIntereses).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.textInteresesData).text = fragment.getString(R.string.see_data)


            }
            // YaMax required: same views as the request case, with the YaMax text and centred
            // gravity.
            fragment.PrivateProfileStates_ForbiddenYaMaxRequired -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.showInteresesData).visibility = View.VISIBLE
                fragment.requireView().findViewById<RecyclerView>(R.id.rvPrivateIntereses).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.textInteresesData).text = fragment.getString(R.string.get_yamax_to_see_data)
                fragment.requireView().findViewById<TextView>(R.id.textInteresesData).gravity = Gravity.CENTER
            }
            // Available changes visibility only; the text of textInteresesData is left as it was,
            // and that label still takes part in the pop-up check below in every state.
            fragment.PrivateProfileStates_Available -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.showInteresesData).visibility = View.GONE
                fragment.requireView().findViewById<RecyclerView>(R.id.rvPrivateIntereses).visibility = View.VISIBLE

            }
        }



        // levelState4 throws on null like the two before it. The preference scroller is hidden
        // with INVISIBLE, not GONE, so it keeps its place in the layout while the placeholder is
        // shown.
        when (fragment.userProfile?.levelState4!!) {
            fragment.PrivateProfileStates_ForbiddenRequestRequired -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.showPrivatePreferencesData).visibility = View.VISIBLE
                fragment.requireView().findViewById<HorizontalScrollView>(R.id.horizontal_view).visibility = View.INVISIBLE
                fragment.requireView().findViewById<TextView>(R.id.textPrivatePreferencesData).text = fragment.getString(R.string.see_data)

            }
            // Same as the request case apart from the YaMax text and the centred gravity.
            fragment.PrivateProfileStates_ForbiddenYaMaxRequired -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.showPrivatePreferencesData).visibility = View.VISIBLE
                fragment.requireView().findViewById<HorizontalScrollView>(R.id.horizontal_view).visibility = View.INVISIBLE
                fragment.requireView().findViewById<TextView>(R.id.textPrivatePreferencesData).text = fragment.getString(R.string.get_yamax_to_see_data)
                fragment.requireView().findViewById<TextView>(R.id.textPrivatePreferencesData).gravity = Gravity.CENTER
            }
            // Available shows the horizontal scroller; its cards are filled later, after the
            // interest chips.
            fragment.PrivateProfileStates_Available -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.showPrivatePreferencesData).visibility = View.GONE
                fragment.requireView().findViewById<HorizontalScrollView>(R.id.horizontal_view).visibility = View.VISIBLE

            }
        }

        // Looked up once and compared with the four section labels. A label that no branch set in
        // this call keeps its earlier text, from the layout or a previous result, and that text
        // still takes part in the comparison.
        val yamax = fragment.getString(R.string.get_yamax_to_see_data)

        // log the pop-up once if any section asks for YaMax
        if (fragment.requireView().findViewById<TextView>(R.id.text_hidden).text == yamax || fragment.requireView().findViewById<TextView>(R.id.textPrivatePreferencesData).text == yamax ||
            fragment.requireView().findViewById<TextView>(R.id.textInteresesData).text == yamax || fragment.requireView().findViewById<TextView>(R.id.textShowGeneralInfoData).text == yamax
        ) {
            // One event per call however many labels match: general info and preferences both
            // YaMax-required still give a single event. The event name and the screen_name
            // parameter are fixed strings.
            AmplUtil.log("Pop-up appear", AmplEventParam.screen_name to "private_profile_info")
        }


        // Resolves LoginService from the application's Kodein container; it is used only for its
        // accessToken in the preference image URLs below. context!! throws if the fragment is
        // detached.
        val apiService = LazyKodein(fragment.context!!.applicationContext.appKodein).instance<LoginService>().value
        // The current API base from the fragment's apiChanger; every preference image URL starts
        // with it.
        val url = fragment.apiChanger.currentApi


        // photos!! throws if userProfile or its photo list is null. Because this runs after the
        // levelState1 branch, an empty list hides rvPhotos even when the available branch has just
        // made it visible, and shows the placeholder image on a white background.
        if (fragment.userProfile?.photos!!.isEmpty()) {
            fragment.requireView().findViewById<ImageView>(R.id.noPhotoPlaceholder).visibility = View.VISIBLE
            fragment.requireView().findViewById<RecyclerView>(R.id.rvPhotos).visibility = View.GONE
            // getColor resolves the white color from the app resources through the context,
            // unwrapped with !!.
            fragment.requireView().findViewById<FrameLayout>(R.id.frameLayout).setBackgroundColor(ContextCompat.getColor(fragment.context!!, R.color.white))
            // The photo count row is hidden only in this branch; the non-empty branch sets the
            // number without changing the row's visibility.
            fragment.requireView().findViewById<LinearLayout>(R.id.photosCount).visibility = View.GONE
        } else {
            // The size as plain text, such as "3" for three photos.
            fragment.requireView().findViewById<TextView>(R.id.photosCountPublic).text = fragment.userProfile!!.photos!!.size.toString()
        }


        // Runs for every levelState2 value and overrides the text chosen above: a null, empty or
        // whitespace-only levelValue1 gives no_content. Example: levelValue1 "  " is shown as is
        // by the available branch and then replaced here. In the forbidden states the text is set
        // too, while tvGeneralInfo is GONE.
        if (fragment.userProfile?.levelValue1.isNullOrBlank()) {
            fragment.requireView().findViewById<TextView>(R.id.tvGeneralInfo).text = fragment.getString(R.string.no_content)

        } else {
            fragment.requireView().findViewById<TextView>(R.id.tvGeneralInfo).text = fragment.userProfile?.levelValue1
        }


        // ROW with WRAP lays the interest chips out left to right and starts a new line when a row
        // is full; FLEX_START packs each line to the start.
        val layoutManager2 = FlexboxLayoutManager(fragment.context, FlexDirection.ROW, FlexWrap.WRAP)
        layoutManager2.justifyContent = JustifyContent.FLEX_START


        // A new layout manager and a new InterestNewSimpleAdapter are created on every call, so
        // chips from an earlier result are not carried over through the adapter. The adapter is
        // stored on the fragment before any setList call below uses it.
        fragment.requireView().findViewById<RecyclerView>(R.id.rvPrivateIntereses).layoutManager = layoutManager2
        fragment.interestsAdapter = InterestNewSimpleAdapter()
        fragment.requireView().findViewById<RecyclerView>(R.id.rvPrivateIntereses).adapter = fragment.interestsAdapter


        // One list collects the interest titles for this call. The same instance is used by the
        // direct adds below and passed to the five success consumers, and every setList call here
        // receives this instance.
        val interests = arrayListOf<String>()


        // Debug log of generalInfoHidden; a null userProfile or value prints the text "null".
        Log.d("generalInfoHidden", fragment.userProfile?.generalInfoHidden.toString())
        // The lookup runs only when an id is present. subscribeOn(newThread) starts it off the
        // calling thread and observeOn delivers on the main thread, so subscribe returns at once
        // and the consumers run later. The error consumer gets only this consumer, not the list.
        if (fragment.userProfile?.haveFilmedHomeSexId != null) {
            // yammyService is read through its value property to reach the list observable.
            fragment.yammyService.value.haveFilmedHomeSexListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InterestTitleConsumer(this, interests), HaveFilmedHomeSexErrorConsumer(this))
        }
        // Independent of the id check above: a ready-made title on the profile is added at once
        // and the adapter is given the list. Both the lookup and the direct add can run for one
        // profile.
        if (fragment.userProfile?.haveFilmedHomeSex != null) {
            interests.add(fragment.userProfile?.haveFilmedHomeSex!!)
            // setList follows each direct add, so the adapter is handed the list up to five times
            // per call from these blocks, not once at the end.
            fragment.interestsAdapter.setList(interests)
        }


        // Tapping the blurred list and tapping the hidden-photos text each get their own
        // PrivatePhotoClickListener, built with this consumer and the translated profile.
        // setOnClickListener replaces any listener these views had from an earlier call.
        fragment.requireView().findViewById<RecyclerView>(R.id.rvPhotos_blur).setOnClickListener(PrivatePhotoClickListener(this, profile))


        fragment.requireView().findViewById<TextView>(R.id.text_hidden).setOnClickListener(PrivatePhotoClickListener(this, profile))

        // Each section's placeholder label gets its own listener class, built with this consumer
        // and the translated profile. All four are set in every state, available ones included.
        fragment.requireView().findViewById<TextView>(R.id.textShowGeneralInfoData).setOnClickListener(GeneralInfoClickListener(this, profile))

        fragment.requireView().findViewById<TextView>(R.id.textInteresesData).setOnClickListener(InterestsClickListener(this, profile))

        // The last of the four label listeners; all four are set after the level-state sections,
        // so the labels already hold this call's text when a tap can reach them.
        fragment.requireView().findViewById<TextView>(R.id.textPrivatePreferencesData).setOnClickListener(PrivatePreferencesClick(this, profile))


        // Second asynchronous lookup with the same threading as the first; ReadyToFirstSexSuccess
        // gets the shared list and ReadyToFirstSexError gets only this consumer.
        if (fragment.userProfile?.readyToFirstSexId != null) {

            fragment.yammyService.value.readyToFirstSexListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReadyToFirstSexSuccess(this, interests), ReadyToFirstSexError(this))
        }
        // Direct adds happen in this order: haveFilmedHomeSex, readyToFirstSex, sexPassions,
        // sexFrequency, virtualSex. Example: with only readyToFirstSex and virtualSex set, the
        // list becomes [readyToFirstSex, virtualSex] and setList is called twice.
        if (fragment.userProfile?.readyToFirstSex != null) {
            interests.add(fragment.userProfile?.readyToFirstSex!!)
            fragment.interestsAdapter.setList(interests)

        }

        /*sexPassions */
        if (fragment.userProfile?.sexPassionsId != null) {
            // sexPassionsId triggers the passion list lookup; SexPassionSuccess and
            // SexPassionError follow the same success and error pattern as the pairs above.
            fragment.yammyService.value.sexPassionListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SexPassionSuccess(this, interests), SexPassionError(this))
        }
        // Titles are not filtered for repeats: the same text reaching the list twice is added
        // twice.
        if (fragment.userProfile?.sexPassions != null) {
            interests.add(fragment.userProfile?.sexPassions!!)
            fragment.interestsAdapter.setList(interests)

        }

        /* SexFrequency */
        if (fragment.userProfile?.sexFrequencyId != null) {
            // Fourth lookup, for sexFrequency, with the same schedulers as the others.
            fragment.yammyService.value.sexFrequencyListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SexFrequencySuccess(this, interests), SexFrequencyError(this))
        }
        if (fragment.userProfile?.sexFrequency != null) {
            interests.add(fragment.userProfile?.sexFrequency!!)
            fragment.interestsAdapter.setList(interests)

        }

        /* VIRTUAL SEX */
        if (fragment.userProfile?.virtualSexId != null) {
            // Last lookup, for virtualSex. The five lookups run on separate new threads, so the
            // order in which their consumers run is not tied to the order of these lines.
            fragment.yammyService.value.virtualSexListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VirtualSexSuccess(this, interests), VirtualSexError(this))
        }

        // Last direct add. If none of the five titles is set, this method itself makes no setList
        // call.
        if (fragment.userProfile?.virtualSex != null) {
            interests.add(fragment.userProfile?.virtualSex!!)
            fragment.interestsAdapter.setList(interests)

        }


        // The preference cards are touched only when the list is non-null; with a null list even
        // the reset below is skipped, so the cards keep their earlier visibility.
        if (fragment.userProfile?.privatePreferences != null) {

            // Named photos, but holds the private preferences; each entry's image url is used to
            // build a card image URL.
            var photos = fragment.userProfile!!.privatePreferences!!

            // Only list sizes 1 through 20 have a branch. An empty list, or one with more than 20
            // entries, matches no branch, so no card is shown and no image is loaded; with more
            // than 20 entries not even the first twenty are drawn. Every card is hidden first, so
            // cards above the current count stay hidden.
            listOf(
                R.id.onePreferences, R.id.twoPreferences, R.id.threePreferences, R.id.fourPreferences,
                R.id.fivePreferences, R.id.sixPreferences, R.id.sevenPreferences, R.id.eightPreferences,
                R.id.ninePreferences, R.id.tenPreferences, R.id.elevenPreferences, R.id.tvelwPreferences,
                R.id.thirtenPreferences, R.id.fourtenPreferences, R.id.fiftenPreferences, R.id.sextenPreferences,
                R.id.seventenPreferences, R.id.eighttenPreferences, R.id.ninethinPreferences, R.id.twentyPreferences
            ).forEach {
                // Hidden with GONE, so hidden cards take no room in the horizontal scroller.
                fragment.requireView().findViewById<CardView>(it).visibility = View.GONE
            }
            // Branch k shows cards one through k and loads entries 0 to k-1 into the matching
            // image views, one Glide request per entry. Each URL is the API base, then the entry's
            // image url, then the fixed text "100?Token=" and the access token: with base A, image
            // url B and token T the request is for "AB100?Token=T". image?.url!! throws if an
            // entry has no image or url.
            when (photos.size) {

                // One entry: only the first card shows, cards two to twenty stay GONE from the
                // reset, and photos[0] is the only index read.
                1 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE

                    // Glide loads asynchronously; a later into() on the same ImageView replaces
                    // the earlier request for that view, so a newer result's image takes its
                    // place.
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                }
                // Two entries: cards one and two, indices 0 and 1; card three onward stays hidden.
                2 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    // Each load names its own image view; card k pairs with index k-1, here card
                    // two with photos[1].
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))

                }
                // Three entries fill imgOnePref to imgThreePref from indices 0 to 2.
                3 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))

                }
                // Four entries; the fourth card reads photos[3], the last valid index for this
                // size.
                4 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))

                }
                // Five entries: cards one to five, the last load taking index 4 into imgFivePref.
                5 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))


                }
                // Six entries; cards seven to twenty stay GONE.
                6 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                }
                // Seven entries: indices 0 to 6, the last into imgSevenPref.
                7 ->{
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))

                }
                // Eight entries; cards nine through twenty stay hidden.
                8 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))

                }
                // Nine entries fill imgOnePref to imgNinePref.
                9 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))

                }
                // Ten entries: half of the twenty cards are shown.
                10 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                }
                // Eleven entries; the card after tenPreferences is elevenPreferences, fed from
                // index 10.
                11 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                }
                // Twelve entries; the twelfth card and its image view use the ids tvelwPreferences
                // and imgTvelwPref.
                12 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                }
                // Thirteen entries; card thirteen has the id thirtenPreferences and image
                // imgThirtenPref, fed from index 12.
                13 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                }
                // Fourteen entries, up to fourtenPreferences and photos[13].
                14 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourtenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                    Glide.with(fragment.context!!).load(url + photos[13].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourtenPref))
                }
                // Fifteen entries; cards sixteen to twenty stay hidden.
                15 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fiftenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                    Glide.with(fragment.context!!).load(url + photos[13].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourtenPref))
                    Glide.with(fragment.context!!).load(url + photos[14].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFiftenPref))
                }
                // Sixteen entries, the last into imgSextenPref from index 15.
                16 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fiftenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sextenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                    Glide.with(fragment.context!!).load(url + photos[13].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourtenPref))
                    Glide.with(fragment.context!!).load(url + photos[14].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFiftenPref))
                    Glide.with(fragment.context!!).load(url + photos[15].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSextenPref))
                }
                // Seventeen entries, through seventenPreferences and photos[16].
                17 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fiftenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sextenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.seventenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                    Glide.with(fragment.context!!).load(url + photos[13].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourtenPref))
                    Glide.with(fragment.context!!).load(url + photos[14].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFiftenPref))
                    Glide.with(fragment.context!!).load(url + photos[15].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSextenPref))
                    Glide.with(fragment.context!!).load(url + photos[16].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSeventenPref))
                }
                // Eighteen entries; only the nineteenth and twentieth cards stay hidden.
                18 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fiftenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sextenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.seventenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eighttenPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                    Glide.with(fragment.context!!).load(url + photos[13].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourtenPref))
                    Glide.with(fragment.context!!).load(url + photos[14].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFiftenPref))
                    Glide.with(fragment.context!!).load(url + photos[15].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSextenPref))
                    Glide.with(fragment.context!!).load(url + photos[16].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSeventenPref))
                    Glide.with(fragment.context!!).load(url + photos[17].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEighttenPref))
                }
                // Nineteen entries; the nineteenth card's id is ninethinPreferences and its image
                // imgNinethinPref.
                19 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fiftenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sextenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.seventenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eighttenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninethinPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                    Glide.with(fragment.context!!).load(url + photos[13].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourtenPref))
                    Glide.with(fragment.context!!).load(url + photos[14].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFiftenPref))
                    Glide.with(fragment.context!!).load(url + photos[15].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSextenPref))
                    Glide.with(fragment.context!!).load(url + photos[16].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSeventenPref))
                    Glide.with(fragment.context!!).load(url + photos[17].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEighttenPref))
                    Glide.with(fragment.context!!).load(url + photos[18].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinethinPref))
                }
                // Twenty entries fill every card, so no card stays hidden from the reset;
                // photos[19] is the highest index any branch reads.
                20 -> {
                    fragment.requireView().findViewById<CardView>(R.id.onePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twoPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.threePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fivePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sixPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eightPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninePreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.elevenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.tvelwPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.thirtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fourtenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.fiftenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.sextenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.seventenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.eighttenPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.ninethinPreferences).visibility = View.VISIBLE
                    fragment.requireView().findViewById<CardView>(R.id.twentyPreferences).visibility = View.VISIBLE
                    Glide.with(fragment.context!!).load(url + photos[0].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgOnePref))
                    Glide.with(fragment.context!!).load(url + photos[1].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwoPref))
                    Glide.with(fragment.context!!).load(url + photos[2].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThreePref))
                    Glide.with(fragment.context!!).load(url + photos[3].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourPref))
                    Glide.with(fragment.context!!).load(url + photos[4].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFivePref))
                    Glide.with(fragment.context!!).load(url + photos[5].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSixPref))
                    Glide.with(fragment.context!!).load(url + photos[6].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSevenPref))
                    Glide.with(fragment.context!!).load(url + photos[7].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEightPref))
                    Glide.with(fragment.context!!).load(url + photos[8].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinePref))
                    Glide.with(fragment.context!!).load(url + photos[9].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTenPref))
                    Glide.with(fragment.context!!).load(url + photos[10].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgElevenPref))
                    Glide.with(fragment.context!!).load(url + photos[11].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTvelwPref))
                    Glide.with(fragment.context!!).load(url + photos[12].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgThirtenPref))
                    Glide.with(fragment.context!!).load(url + photos[13].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFourtenPref))
                    Glide.with(fragment.context!!).load(url + photos[14].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgFiftenPref))
                    Glide.with(fragment.context!!).load(url + photos[15].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSextenPref))
                    Glide.with(fragment.context!!).load(url + photos[16].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgSeventenPref))
                    Glide.with(fragment.context!!).load(url + photos[17].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgEighttenPref))
                    Glide.with(fragment.context!!).load(url + photos[18].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgNinethinPref))
                    Glide.with(fragment.context!!).load(url + photos[19].image?.url!! + "100?Token=" + apiService.accessToken).into(fragment.requireView().findViewById<ImageView>(R.id.imgTwentyPref))
                }
            }
        }





        // tvAboutMe is not written in this method, so the flag reflects whatever text the view
        // held when this result arrived: an empty label gives "False", any text, even a single
        // space, gives "True".
        if(fragment.requireView().findViewById<TextView>(R.id.tvAboutMe).text.toString().isEmpty()){
            fragment.about_me_field = "False" }else{ fragment.about_me_field = "True"}

        // Taken from the translated profile, the same flag that chose the third section's look;
        // the result is the string "True" or "False", not a Boolean.
        if(profile.hasPrivateProfilePrivateInteresets){
            fragment.interests_field = "True" }else{fragment.interests_field = "False"}


        // 0 when userProfile is null, its photo list is null or the list is empty; otherwise the
        // list size, such as 4 for four photos.
        val numPhotos = if(fragment.userProfile != null && fragment.userProfile!!.photos != null && fragment.userProfile!!.photos!!.isNotEmpty())  fragment.userProfile!!.photos!!.size else 0
        // sendEvent receives the count after every section above has been applied.
        fragment.sendEvent(numPhotos)

        // The last step: the progress indicator is hidden only when every step above completed, so
        // an exception from any !!, requireView or context!! earlier skips this call.
        fragment.showProgress(false)
    }
}
