package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.PublicProfile

class FacesGroupAdapter(
    private val singleBlockSize: Int,
    private val listOrProfiles: List<PublicProfile>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    class MotivationBuyYaMaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item_faces_yamax and item_faces_yastar layouts must contain a TextView with id
         * textAD, or construction fails on the cast.
         */
        internal var textAD: TextView = view.findViewById<View>(R.id.textAD) as TextView
    }

    private class MotivationBuyYaRandom2MaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Layouts inflated into this holder must have a TextView with id tvAction, or construction
         * fails on the cast.
         */
        internal var tvAction: TextView = view.findViewById<View>(R.id.tvAction) as TextView
    }


    class MotivationBuyYaStarHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById<View>(R.id.textAD) as TextView
    }


    // Maps an adapter position to a profile index, skipping one extra row per block; -1 past the list.
    private fun indexInArrayOfProfiles(position: Int): Int {
        // Worked example with singleBlockSize 5: positions 0-3 map to 0-3, position 4 also maps to
        // 3, and position 9 maps to 7. A singleBlockSize of 0 throws ArithmeticException here.
        val p = position + 1
        // Counts how many full blocks end at or before this position. Each one shifts the profile
        // index down by one.
        val pp = p / singleBlockSize
        val ppp = position - pp
        // Only the upper bound is checked. Callers must treat -1 as "no profile for this row".
        return if (ppp < listOrProfiles.size) {
            ppp
        } else {
            -1
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)

        // Branches are tested top to bottom, and the first constant equal to viewType decides the
        // holder.
        return if (viewType == LITTLE) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params.
            // RecyclerView attaches the view itself.
            LittleHolder(layoutInflater.inflate(R.layout.item_little, viewGroup, false) as ViewGroup)
        } else if (viewType == LITTLE_SHAPED) {
            // Every layout here is cast to ViewGroup, so each layout's root must be a ViewGroup
            // and not a single View.
            LittleShapedHolder(layoutInflater.inflate(R.layout.item_little_red_shape, viewGroup, false) as ViewGroup)
        } else if (viewType == LITTLE_ANIM) {
            LittleAnimHolder(layoutInflater.inflate(R.layout.item_little_anim, viewGroup, false) as ViewGroup)
        } else if (viewType == LITTLE_ANIM_WITH_STRAWBERRY) {
            LittleAnimWithStrawberryHolder(layoutInflater.inflate(R.layout.item_little_anim_with_strawberry, viewGroup, false) as ViewGroup)
        }
        else if (viewType == BIG) {
            BigHolder(layoutInflater.inflate(R.layout.item_big, viewGroup, false) as ViewGroup)
        }
        else if (viewType == BIG_SHAPED) {
            BigShapedHolder(layoutInflater.inflate(R.layout.item_big_red_shape, viewGroup, false) as ViewGroup)
        }
        else if (viewType == BIG_ANIM) {
            BigAnimHolder(layoutInflater.inflate(R.layout.item_big_anim, viewGroup, false) as ViewGroup)
        }
        else if (viewType == BIG_ANIM_WITH_STRAWBERRY) {
            BigAnimWithStrawberryHolder(layoutInflater.inflate(R.layout.item_big_anim_with_strawberry, viewGroup, false) as ViewGroup)
        }
        else if (viewType == ONE_PREF) {
            MatchWithOnePreferenceHolder(layoutInflater.inflate(R.layout.item_for_one_new, viewGroup, false) as ViewGroup)
        }
        else if (viewType == TWO_PREFS) {
            MatchWithTwoPreferencesHolder(layoutInflater.inflate(R.layout.item_for_two_new, viewGroup, false) as ViewGroup)
        }
        else if (viewType == THREE_PREFS) {
            MatchWithThreePreferencesHolder(layoutInflater.inflate(R.layout.item_for_three_new, viewGroup, false) as ViewGroup)
        }
        else if (viewType == FOUR_PREFS) {
            MatchWithFourPreferencesHolder(layoutInflater.inflate(R.layout.item_for_four_new, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_UPLOAD_PHOTO) {
            MotivationUploadYourPhotoHolder(layoutInflater.inflate(R.layout.item_for_upload_image, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_FILL_PUBLIC_INFO) {
            MotivationFillYourPublicProfileHolder(layoutInflater.inflate(R.layout.item_for_fill_public_profile, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_FILL_PRIVATE_INFO) {
            MotivationFillYourPrivateProfileHolder(layoutInflater.inflate(R.layout.item_for_fill_private_profile, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_YAMAX) {
            MotivationBuyYaMaxHolder(layoutInflater.inflate(R.layout.item_faces_yamax, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_YAMAX_RANDOM_1) {
            MotivationBuyYaRandom1MaxHolder(layoutInflater.inflate(R.layout.item_faces_yamax_random_1, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_YAMAX_RANDOM_2) {
            MotivationBuyYaRandom2MaxHolder(layoutInflater.inflate(R.layout.item_faces_yamax_random_2, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_YAMAX_RANDOM_3) {
            MotivationBuyYaRandom2MaxHolder(layoutInflater.inflate(R.layout.item_faces_yamax_random_3, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_YAMAX_RANDOM_4) {
            MotivationBuyYaRandom4MaxHolder(layoutInflater.inflate(R.layout.item_faces_yamax_random_4, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_YAMAX_RANDOM_5) {
            MotivationBuyYaRandom5MaxHolder(layoutInflater.inflate(R.layout.item_faces_yamax_random_5, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_YASTAR) {
            MotivationBuyYaStarHolder(layoutInflater.inflate(R.layout.item_faces_yastar, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_INVISIBILITY) {
            MotivationBuyInvisibilityHolder(layoutInflater.inflate(R.layout.item_for_buy_invisible, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BUY_TRANSLATOR) {
            MotivationBuyTranslatorHolder(layoutInflater.inflate(R.layout.item_for_buy_translator, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_VERIFY_ACCOUNT) {
            MotivationVerifyYourAccountHolder(layoutInflater.inflate(R.layout.item_for_verify_acoount, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_BECOME_MODERATOR) {
            MotivationBecomeModeratorHolder(layoutInflater.inflate(R.layout.item_for_become_moderator, viewGroup, false) as ViewGroup)
        }
        else if (viewType == JUST_USERS_TYPE) {
            JustUsersTypeHolder(layoutInflater.inflate(R.layout.item_for_simply_users, viewGroup, false) as ViewGroup)
        }
        else if (viewType == FREE_YASTAR_TYPE) {
            MotivationFreeYaStarHolder(layoutInflater.inflate(R.layout.item_free_yastar, viewGroup, false) as ViewGroup)
        }
        else if (viewType == FREE_CREDITS_TYPE) {
            MotivationFreeCreditsHolder(layoutInflater.inflate(R.layout.item_free_credits, viewGroup, false) as ViewGroup)
        }
        else if (viewType == MOTIVATION_SOCIAL) {
            MotivationSocial(layoutInflater.inflate(R.layout.item_faces_social, viewGroup, false) as ViewGroup)
        }
        else {
            // Unknown view type: show an empty row instead of failing.
            NoCrashHolder(layoutInflater.inflate(R.layout.item_empty_no_crash, viewGroup, false) as ViewGroup)
        }
    }

    /**
     * Has no view references, so the item_for_simply_users layout is shown as inflated, with
     * nothing bound per position.
     */
    class JustUsersTypeHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Backs the fallback branch for any unmatched viewType. It holds no views, so there is nothing
     * to bind.
     */
    class NoCrashHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Held in the companion object, so these values are shared by every adapter instance in the
     * process. Being private vars, they can only change from inside this class.
     */
    companion object {
        private var ONE_PREF: Int = 0
        private var TWO_PREFS: Int = 0
        private var THREE_PREFS: Int = 0
        private var FOUR_PREFS: Int = 0

        private var MOTIVATION_UPLOAD_PHOTO: Int = 0
        private var MOTIVATION_FILL_PUBLIC_INFO: Int = 0
        private var MOTIVATION_FILL_PRIVATE_INFO: Int = 0
        private var MOTIVATION_BUY_YAMAX: Int = 0
        private var MOTIVATION_BUY_YASTAR: Int = 0
        private var MOTIVATION_BUY_INVISIBILITY: Int = 0
        private var MOTIVATION_BUY_TRANSLATOR: Int = 0
        private var MOTIVATION_VERIFY_ACCOUNT: Int = 0
        private var MOTIVATION_BECOME_MODERATOR: Int = 0

        private var JUST_USERS_TYPE: Int = 0

        private var FREE_YASTAR_TYPE: Int = 0
        private var FREE_CREDITS_TYPE: Int = 0

        private var BIG: Int = 0
        private var BIG_SHAPED: Int = 0
        private var BIG_ANIM: Int = 0
        private var BIG_ANIM_WITH_STRAWBERRY: Int = 0

        private var LITTLE: Int = 0
        private var LITTLE_SHAPED: Int = 0
        private var LITTLE_ANIM: Int = 0
        private var LITTLE_ANIM_WITH_STRAWBERRY: Int = 0

        private var MOTIVATION_SOCIAL: Int = 0

        private var MOTIVATION_BUY_YAMAX_RANDOM_1 : Int = 0
        private var MOTIVATION_BUY_YAMAX_RANDOM_2 : Int = 0
        private var MOTIVATION_BUY_YAMAX_RANDOM_3 : Int = 0
        private var MOTIVATION_BUY_YAMAX_RANDOM_4 : Int = 0
        private var MOTIVATION_BUY_YAMAX_RANDOM_5 : Int = 0

    }

}
