package com.velrato.yammypremium.adapters.activity_line

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R

/**
 * Maps each activity-line event code to its own layout and holder type. Any viewType not listed in
 * the companion object still gets a holder, so creation never throws for an unknown code.
 */
class ActivityLineObjectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holder with no content of its own, used only for view types this adapter does not know. It
     * lets the list skip an unknown item instead of failing.
     */
    class NoCrashHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Event codes received as viewType. The numbering has gaps (10, 13, 16 to 18), and those codes
     * fall to the empty holder like any other unlisted value. A code's meaning is fixed by its
     * number, so changing a value changes which layout is used.
     */
    companion object {
        const val PROFILE_CHANGED = 1
        const val PROFILE_NEW_PHOTO = 2
        const val OPENED_PRIVATE_PROFILE = 3
        const val OPENED_PRIVATE_PROFILE_FOR_GIFT = 4
        const val REQUESTED_PRIVATE_PROFILE = 5
        const val REQUESTED_PRIVATE_PROFILE_FOR_GIFT = 6
        const val VISITED_PROFILE = 7
        const val INVISIBLE_VISITED_PROFILE = 8
        const val CHATED = 9
        const val GIFTED = 11
        const val MATCH = 12
        const val LIKED = 14
        const val SUPER_LIKED = 15
        const val REJECTED_ACCESS_TO_PRIVATE_PROFILE = 19
        const val REJECTED_ACCESS_FOR_GIFT_TO_PRIVATE_PROFILE = 20
        const val REQUEST_EXCHANGE_PHOTOS = 21
        const val REJECTED_EXCHANGE_PHOTOS = 22
        const val ACCEPTED_EXCHANGE_PHOTOS = 23
        const val REJECTED_ACCESS_BUT_GIFT = 24
        const val YOU_OPENED_FOR_GIFT_WOULD_YOU_LIKE_TO_EXCHANGE = 25
        /**
         * Four numbered preference-match variants, kept apart from the 1 to 25 range. Each one has
         * its own layout and holder.
         */
        const val MATCH_BY_PREFERENCES_1 = 111
        const val MATCH_BY_PREFERENCES_2 = 112
        const val MATCH_BY_PREFERENCES_3 = 113
        const val MATCH_BY_PREFERENCES_4 = 114
    }

    // Unknown view types get an empty holder instead of crashing.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Taking the inflater from the parent's context gives inflated rows the theme of the list
        // they appear in.
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        // Every branch assigns this and returns at once, so it never carries a value from one
        // branch to the next.
        var convertView: View

        when (viewType) {
            GIFTED -> {
                // Passing the parent with attachToRoot false lets the root pick up layout params
                // from the RecyclerView. The RecyclerView attaches the view itself, and attaching
                // it here as well would throw. The ViewGroup cast throws ClassCastException if a
                // layout's root is not a ViewGroup; this applies to every branch.
                convertView = layoutInflater.inflate(
                    R.layout.item_for_request_private_profile_for_gift_new, viewGroup, false
                ) as ViewGroup
                return GiftedHolder(
                    convertView
                )
            }
            MATCH -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_matches_new, viewGroup, false
                ) as ViewGroup
                return MatchHolder(
                    convertView
                )
            }
            LIKED -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_like_new, viewGroup, false
                ) as ViewGroup
                return LikedHolder(
                    convertView
                )
            }
            SUPER_LIKED -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_kinglike_new, viewGroup, false
                ) as ViewGroup
                return SuperLikedHolder(
                    convertView
                )
            }
            // PROFILE_CHANGED and PROFILE_NEW_PHOTO inflate the same layout and are told apart
            // only by holder class. Editing that layout changes both rows.
            PROFILE_CHANGED -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_profile_changes_new, viewGroup, false
                ) as ViewGroup
                return ProfileChangedHolder(
                    convertView
                )
            }
            PROFILE_NEW_PHOTO -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_profile_changes_new, viewGroup, false
                ) as ViewGroup
                return ProfileNewPhotoHolder(
                    convertView
                )
            }
            // OPENED_PRIVATE_PROFILE, OPENED_PRIVATE_PROFILE_FOR_GIFT and ACCEPTED_EXCHANGE_PHOTOS
            // share this layout. A view removed from it affects all three holders.
            OPENED_PRIVATE_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_loock_on_private_profile_new, viewGroup, false
                ) as ViewGroup
                return OpenedPrivateProfileHolder(
                    convertView
                )
            }
            OPENED_PRIVATE_PROFILE_FOR_GIFT -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_loock_on_private_profile_new, viewGroup, false
                ) as ViewGroup
                return OpenedPrivateProfileForGiftHolder(
                    convertView
                )
            }
            REQUESTED_PRIVATE_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_request_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RequestedPrivateProfileHolder(
                    convertView
                )
            }
            REQUESTED_PRIVATE_PROFILE_FOR_GIFT -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_ready_to_show_private_profile_for_gift_new, viewGroup, false
                ) as ViewGroup
                return RequestedPrivateProfileForGiftHolder(
                    convertView
                )
            }
            VISITED_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_visiter_new, viewGroup, false
                ) as ViewGroup
                return VisitedProfileHolder(
                    convertView
                )
            }
            INVISIBLE_VISITED_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_invisible_new, viewGroup, false
                ) as ViewGroup
                return InvisibleVisitedProfileHolder(
                    convertView
                )
            }
            CHATED -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_chated_new, viewGroup, false
                ) as ViewGroup
                return ChatedHolder(
                    convertView
                )
            }
            REJECTED_ACCESS_TO_PRIVATE_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_reject_access_to_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RejectedAccessToPrivateProfileHolder(
                    convertView
                )
            }
            REJECTED_ACCESS_FOR_GIFT_TO_PRIVATE_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_reject_access_for_gift_to_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RejectedAccessForGiftToPrivateProfileHolder(
                    convertView
                )
            }
            REQUEST_EXCHANGE_PHOTOS -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_request_exchange_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RequestExchangePrivateProfileHolder(
                    convertView
                )
            }
            REJECTED_EXCHANGE_PHOTOS -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_rejected_exchange_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RejectedExchangePrivateProfileHolder(
                    convertView
                )
            }
            // Reuses the opened-private-profile layout, so it shares it with the two
            // OPENED_PRIVATE_PROFILE codes.
            ACCEPTED_EXCHANGE_PHOTOS -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_loock_on_private_profile_new, viewGroup, false
                ) as ViewGroup
                return AcceptedExchangePrivateProfileHolder(
                    convertView
                )
            }
            REJECTED_ACCESS_BUT_GIFT -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_rejected_access_but_gift, viewGroup, false
                ) as ViewGroup
                return RejectedAccessButGiftHolder(
                    convertView
                )
            }
            YOU_OPENED_FOR_GIFT_WOULD_YOU_LIKE_TO_EXCHANGE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_you_opened_profile_for_gift_would_you_like_to_exchange,
                    viewGroup,
                    false
                ) as ViewGroup
                return YouOpenedProfileForGiftWouldYouLikeToExchangeHolder(
                    convertView
                )
            }
            MATCH_BY_PREFERENCES_1 -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_one_al, viewGroup, false
                ) as ViewGroup
                return OneMatchByPrivatePreferencesHolder(
                    convertView
                )
            }
            MATCH_BY_PREFERENCES_2 -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_two_al, viewGroup, false
                ) as ViewGroup
                return TwoMatchByPrivatePreferencesHolder(
                    convertView
                )
            }
            MATCH_BY_PREFERENCES_3 -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_three_al, viewGroup, false
                ) as ViewGroup
                return ThreeMatchByPrivatePreferencesHolder(
                    convertView
                )
            }
            MATCH_BY_PREFERENCES_4 -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_four_al, viewGroup, false
                ) as ViewGroup
                return FourMatchByPrivatePreferencesHolder(
                    convertView
                )
            }
            else -> return NoCrashHolder(FrameLayout(viewGroup.context))
        }
    }
}
