/*
 * Feeds a RecyclerView with a list of matches followed by one extra card that nudges the current
 * user. getItemCount reserves that trailing slot. getItemViewType marks each position as a match
 * row or picks which card fills the slot, and onCreateViewHolder turns that type into a layout and
 * holder. The card choice reads mMe's prefs and images each time it is asked.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R

// Each nested holder looks up its views by id in the item layout and exposes them through properties.
class FacesGroupAdapter(
    private val mMatchesMatchesItems: ArrayList<MatchesMatchesItem>,
    private val mCurrUserId: String,
    private val mMe: User
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view type ids that getItemViewType returns and onCreateViewHolder matches on,
     * so each must stay distinct.
     */
    private val MATCH_WITH_FOUR_PREFS = 1
    private val MOTIVATION_UPLOAD_YOUR_PHOTO = 2
    private val MOTIVATION_FILL_YOUR_PUBLIC_PROFILE = 3
    private val MOTIVATION_FILL_YOUR_PRIVATE_PROFILE = 4
    private val MOTIVATION_BUY_YAMMY_MAX = 5
    private val MOTIVATION_BUY_YAMMY_RANDOM_1 = 6
    private val MOTIVATION_BUY_YAMMY_RANDOM_2 = 7
    private val MOTIVATION_BUY_YAMMY_RANDOM_4 = 8

    // The slot right after the matches shows a motivation card chosen by the profile state.
    override fun getItemViewType(position: Int): Int {
        // The checks run in order, so with no "f2" entry in prefs the private-profile card is
        // chosen before photos are looked at.
        if (position == mMatchesMatchesItems.size && mMe.prefs["f2"] == null) {
            return MOTIVATION_FILL_YOUR_PRIVATE_PROFILE
        }
        // Once "f2" is present, a null images map or an empty entry for mCurrUserId selects the
        // upload-photo card. The !! is evaluated only after the null test on the left of the ||
        // has failed.
        if (position == mMatchesMatchesItems.size && mMe.prefs["f2"] != null && (mMe.images == null || (mMe.images!!.get(
                mCurrUserId
            )).isEmpty())
        ) {
            return MOTIVATION_UPLOAD_YOUR_PHOTO
        }
        // This check is reached only when "f2" is set and the photo entry is non-empty, so those
        // users get the public-profile card.
        if (position == mMatchesMatchesItems.size && mMe.prefs["f2"] != null) {
            return MOTIVATION_FILL_YOUR_PUBLIC_PROFILE
        }
        return if (position == mMatchesMatchesItems.size) {
            if (mMe.prefs["f2"] == null) {
                MOTIVATION_FILL_YOUR_PRIVATE_PROFILE
            } else {
                MOTIVATION_BUY_YAMMY_MAX
            }
        } else MATCH_WITH_FOUR_PREFS
    }

    /**
     * The matches are counted plus one slot for the motivation card.
     */
    override fun getItemCount(): Int {
        // With three matches the count is four: positions 0 to 2 are match rows, and position 3
        // equals the list size, which getItemViewType maps to a card.
        return mMatchesMatchesItems.size + 1
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == MATCH_WITH_FOUR_PREFS) {
            // Passing parent with attachToRoot false gives the inflated root the parent's layout
            // params but leaves attaching it to the RecyclerView.
            MatchWithFourPreferencesHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_with_face_pref_3, parent, false)
            )
        } else if (viewType == MOTIVATION_UPLOAD_YOUR_PHOTO) {
            MotivationUploadYourPhotoHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_motivation_upload_your_photo, parent, false)
            )
        } else if (viewType == MOTIVATION_FILL_YOUR_PUBLIC_PROFILE) {
            MotivationFillYourPublicProfileHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_motivation_fill_your_public_profile, parent, false)
            )
        } else if (viewType == MOTIVATION_FILL_YOUR_PRIVATE_PROFILE) {
            MotivationFillYourPrivateProfileHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_motivation_fill_your_private_profile, parent, false)
            )
        } else if (viewType == MOTIVATION_BUY_YAMMY_MAX) {
            MotivationBuyYaMaxHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_motivation_buy_yamymax, parent, false)
            )
        } else if (viewType == MOTIVATION_BUY_YAMMY_RANDOM_1) {
            MotivationBuyYaRandom1MaxHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_motivation_buy_yamymax_random_1, parent, false)
            )
        } else if (viewType == MOTIVATION_BUY_YAMMY_RANDOM_2) {
            MotivationBuyYaRandom2MaxHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_motivation_buy_yamymax_random_2, parent, false)
            )
        } else if (viewType == MOTIVATION_BUY_YAMMY_RANDOM_4) {
            MotivationBuyYaRandom4MaxHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_motivation_buy_yamymax_random_4, parent, false)
            )
        } else {
            // A type outside the constants above throws here instead of producing a holder.
            throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }
}
