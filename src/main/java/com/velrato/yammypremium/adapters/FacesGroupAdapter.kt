package com.velrato.yammypremium.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.animation.Animation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velrato.yammypremium.App
import com.velrato.yammypremium.models.CustomActionBlock
import com.velrato.yammypremium.models.FacesGroup
import com.velrato.yammypremium.models.Match
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.getTranlited

class FacesGroupAdapter(
        private val reachEndOfListListener: ReachEndOfListListener,
        private val profileCallback: ((Long, Boolean) -> Unit)? = null,
        private val adCallback: ((Int) -> Unit)? = null,
        private val chatCallBack: ((Long) -> Unit)? = null,
        private val privateCallback: ((Long, Boolean) -> Unit)? = null,
        private val clickMotivateDialog: ClickMotivateDialog,
        private val choosePhotoCallback: ((Int) -> Unit)? = null,
        private val makePhotoCallback: ((Int) -> Unit)? = null,
        private val verifyCallback: ((Int) -> Unit)? = null,
        private val cntx: Context,
        private val buyAllYamaxCallback: ((Int) -> Unit)? = null,
        private val sendMessCallBack: ((Long) -> Unit)? = null,
        private val apiChanger: APIChanger) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listOrProfiles: MutableList<PublicProfile> = ArrayList()
    private val listOfAds: MutableList<CustomActionBlock> = ArrayList()
    private val listOfMatches: MutableList<Match> = ArrayList()

    companion object {
        const val TAG = "FacesGroupAdapter"

        //control types
        private val EMPTY = 0
        private var ONE_PREF = 1
        private var TWO_PREFS = 2
        private var THREE_PREFS = 3
        private var FOUR_PREFS = 4
        private var MOTIVATION_UPLOAD_PHOTO = 5
        private var MOTIVATION_FILL_PUBLIC_INFO = 6
        private var MOTIVATION_FILL_PRIVATE_INFO = 7
        private var MOTIVATION_BUY_YAMAX = 8
        private var MOTIVATION_BUY_YASTAR = 9
        private var MOTIVATION_BUY_INVISIBILITY = 10
        private var MOTIVATION_BUY_TRANSLATOR = 11
        private var MOTIVATION_VERIFY_ACCOUNT = 12
        private var MOTIVATION_BECOME_MODERATOR = 13
        private var JUST_USERS_TYPE = 14
        private var FREE_YASTAR_TYPE = 15
        private var FREE_CREDITS_TYPE = 16
        private var BIG = 17
        private var BIG_SHAPED = 18
        private var BIG_ANIM = 19
        private var BIG_ANIM_WITH_STRAWBERRY = 20
        private var LITTLE = 21
        private var LITTLE_SHAPED = 22
        private var LITTLE_ANIM = 23
        private var LITTLE_ANIM_WITH_STRAWBERRY = 24
        private var MOTIVATION_SOCIAL = 25

        //yamax variations
        private var MOTIVATION_BUY_YAMAX_RANDOM_1 = 81
        private var MOTIVATION_BUY_YAMAX_RANDOM_2 = 82
        private var MOTIVATION_BUY_YAMAX_RANDOM_3 = 83
        private var MOTIVATION_BUY_YAMAX_RANDOM_4 = 84
        private var MOTIVATION_BUY_YAMAX_RANDOM_5 = 85

        private var requestOptions: RequestOptions? = null

        private var baseUrl: String? = null

        private var accessToken: String? = null

        private var fontType: Typeface? = null

        private var fontTypeBold: Typeface? = null

        private var isPrivate: Boolean = false
    }

    private val type = App.fontNormal

    private val typeBold = App.fontBold

    /**
     * This instance property hides the companion requestOptions of the same name, as do baseUrl
     * and accessToken below. RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
     */
    private val requestOptions: RequestOptions = getRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).format(
            DecodeFormat.PREFER_RGB_565
    )

    private val baseUrl = getBaseUrl()

    private val accessToken = getAccessToken(cntx)

    fun initQueue(searchByPrivatePrefs: Boolean) {
        // isPrivate lives in the companion object, so it is shared by every adapter instance.
        isPrivate = searchByPrivatePrefs
        // All three lists are cleared together because positions index ads and matches by block
        // number.
        this.listOrProfiles.clear()
        this.listOfAds.clear()
        this.listOfMatches.clear()
        notifyDataSetChanged()
    }

    fun getRandomImg(isRevers: Boolean): String {
        // A sexId of 2 selects the female photo set and any other value the male set; isRevers
        // swaps them.
        val male_bool = if (myPublicProfile.sexId == 2) true else false
        val male = if (isRevers) !male_bool else male_bool
        var graterNumb = if (male) 199 else 217
        var base_male = "https://api.photo-service.example/medias/slider/males/photo%20(1).jpg"
        var base_female = "https://api.photo-service.example/medias/slider/females/photo%20(1).jpg"

        var res_str = if (male) base_female else base_male
        // Every "1" in the template is replaced, so the template may contain "1" only at the photo
        // number; the number is drawn from 1 to 200 for one set and 1 to 218 for the other.
        res_str = res_str.replace("1", (1..graterNumb + 1).random().toString())
        return res_str
    }


    fun appendQueue(queue: List<FacesGroup>) {
        // Taken before appending so the inserted range starts at the old end of the list.
        val before = itemCount

        var hasNewData = false;

        queue.forEach { item ->
            if (item.profiles?.isNotEmpty() == true) {
                // Duplicates are removed by userId only within this group; profiles already held
                // from earlier calls are not checked.
                item.profiles!!.distinctBy { it.userId }.forEach { profile ->
                    this@FacesGroupAdapter.listOrProfiles.add(ProfileService.translate(profile, App.language))

                }
                hasNewData = true
            }
            if (item.match != null) {
                // Translates the match title in place, so the caller's FacesGroup object is
                // changed too.
                item.match!!.title = item.match!!.title!!.getTranlited(App.language)
                this@FacesGroupAdapter.listOfMatches.add(item.match!!)
                hasNewData = true
            }
            if (item.customActionBlock != null) {
                if (item.customActionBlock!!.type != null && item.customActionBlock!!.type!! == 4L) {
                    // The variant is drawn once here and stored on the block, so getItemViewType
                    // returns the same type every time this block is rebound.
                    val rand = (1..5).random()
                    item.customActionBlock!!.random = rand
                }

                this@FacesGroupAdapter.listOfAds.add(item.customActionBlock!!)
                hasNewData = true
            }

        }

        if (hasNewData) {
            val countOfNewItems = itemCount - before
            // A batch that only adds matches changes no position count, so the whole list is
            // refreshed instead.
            if (countOfNewItems > 0) {
                notifyItemRangeInserted(before, countOfNewItems)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun isEmpty(): Boolean {
        // Action blocks count too, so a list holding only ads is not empty.
        return itemCount == 0
    }


    override fun getItemCount(): Int {
        // Matches are excluded; each one only sets the view type of its block's action item.
        return listOrProfiles.size + listOfAds.size
    }

    override fun getItemViewType(position: Int): Int {
        if (isAdItemType(position)) {

            val indexA = indexInArrayOfAds(position)
            if (indexA >= 0) {
                val ad = listOfAds[indexA]
                when (ad.type) {
                    1L -> {
                        return MOTIVATION_UPLOAD_PHOTO
                    }
                    2L -> {
                        return MOTIVATION_FILL_PUBLIC_INFO
                    }
                    3L -> {
                        return MOTIVATION_FILL_PRIVATE_INFO
                    }
                    4L -> {
                        return getMotivationBuyYamax(ad.random)
                    }
                    5L -> {
                        return MOTIVATION_BUY_YASTAR
                    }
                    6L -> {
                        return MOTIVATION_BUY_INVISIBILITY
                    }
                    8L -> {
                        return MOTIVATION_VERIFY_ACCOUNT
                    }
                    9L -> {
                        return MOTIVATION_BECOME_MODERATOR
                    }
                    7L -> {
                        return MOTIVATION_BUY_TRANSLATOR
                    }
                    12L -> {
                        return MOTIVATION_SOCIAL
                    }
                    11L -> {
                        // Users with a private profile get the free credits block; everyone else
                        // gets a yamax variant.
                        return if (App.userHasPrivateProfile()) FREE_CREDITS_TYPE else getMotivationBuyYamax(ad.random)
                    }
                    10L -> {
                        val indexM = indexInArrayOfMatches(position)
                        if (indexM >= 0) {
                            val match = listOfMatches[indexM]
                            if (match.privatePreferences != null) {
                                // Only 1 to 4 private preferences have a layout; 0 or more than 4
                                // fall back to a yamax variant.
                                return when (match.privatePreferences!!.size) {
                                    1 -> {
                                        ONE_PREF
                                    }
                                    2 -> {
                                        TWO_PREFS
                                    }
                                    3 -> {
                                        THREE_PREFS
                                    }
                                    4 -> {
                                        FOUR_PREFS
                                    }
                                    else -> {
                                        getMotivationBuyYamax(ad.random)
                                    }
                                }
                            }
                        }
                        return getMotivationBuyYamax(ad.random)
                    }
                    else -> {
                        return getMotivationBuyYamax(ad.random)
                    }
                }
            }
        } else {
            val index = indexInArrayOfProfiles(position)
            if (index >= 0) {
                val item = listOrProfiles[index]
                // Only circleSize 0 (little) and 1 (big) are handled; any other size ends at
                // EMPTY.
                when (item.circleSize) {
                    0 -> {
                        // Without a private profile the plain layout is used; with one, the anim
                        // layout needs general info and the strawberry variant also needs private
                        // preferences, otherwise the shaped layout is used.
                        return if (item.hasPrivateProfile == false) {
                            LITTLE
                        } else {
                            if (item.hasPrivateProfile && item.hasPrivateProfileGeneralInfo == true) {
                                if (item.hasPrivateProfilePrivatePreferences == true) {
                                    LITTLE_ANIM_WITH_STRAWBERRY
                                } else {
                                    LITTLE_ANIM
                                }
                            } else {
                                LITTLE_SHAPED
                            }
                        }
                    }
                    1 -> {
                        return if (item.hasPrivateProfile == false) {
                            BIG
                        } else {
                            if (item.hasPrivateProfile && item.hasPrivateProfileGeneralInfo == true) {
                                if (item.hasPrivateProfilePrivatePreferences == true) {
                                    BIG_ANIM_WITH_STRAWBERRY
                                } else {
                                    BIG_ANIM
                                }
                            } else {
                                BIG_SHAPED
                            }
                        }
                    }
                }
            }
        }
        return EMPTY
    }

    private fun getMotivationBuyYamax(random: Int): Int {
        // Values 1 to 5 map to view types 81 to 85; any other value, including an unset one, falls
        // back to MOTIVATION_BUY_YAMAX.
        return when (random) {
            1 -> {
                MOTIVATION_BUY_YAMAX_RANDOM_1
            }
            2 -> {
                MOTIVATION_BUY_YAMAX_RANDOM_2
            }
            3 -> {
                MOTIVATION_BUY_YAMAX_RANDOM_3
            }
            4 -> {
                MOTIVATION_BUY_YAMAX_RANDOM_4
            }
            5 -> {
                MOTIVATION_BUY_YAMAX_RANDOM_5
            }
            else -> {
                MOTIVATION_BUY_YAMAX
            }
        }
    }

    /**
     * 3 * 10 - 5 = 25 positions per block, the last of which is the action block.
     */
    private val singleBlockSize = 3 * 10 - 5
    /**
     * Two blocks, 50 positions.
     */
    private val itemsLeftToStartNewLoad: Int = 2 * singleBlockSize

    // the last position of every block is an action block
    private fun isAdItemType(pos: Int): Boolean {
        // Positions 24, 49, 74 and so on (every 25th) are action blocks; with singleBlockSize 25,
        // pos 24 gives (24 + 1) % 25 == 0.
        return (pos + 1) % singleBlockSize == 0
    }

    private fun indexInArrayOfAds(pos: Int): Int {
        // Block number doubles as the ad index, so pos 49 reads listOfAds[1]; -1 means that
        // block's ad has not been appended yet.
        val ind = pos / singleBlockSize
        return if (ind < listOfAds.size) ind else -1
    }

    private fun indexInArrayOfMatches(pos: Int): Int {
        // Matches share the ads' block index and are not counted in getItemCount, so a type 10
        // block n reads match n whenever one exists.
        val ind = pos / singleBlockSize
        return if (ind < listOfMatches.size) ind else -1
    }




    private val MIN_CLICK_INTERVAL = 600L

    private var mLastClickTime: Long = 0

    private var move: Animation? = null

    private var myPublicProfile = ProfileService.parseMyPublicProfile()

    interface ClickMotivateDialog {
        fun ModeratorDialog()

        fun BuyYaMax()

        fun BuyYaMax_WD(cerruntPage: GetYamaxPageEnum)

        fun MakePhoto()

        fun OpenPublicProfile()

        fun FreeYaStar()

        fun FreeCredits()

        fun Verify()

        fun BuyInvisibility()

        fun BuyTranslate()

        fun BuyYaStar()

        fun ChoosePhoto()

        fun MotivationSocial()

        fun EditAssociate()
    }

    interface ReachEndOfListListener {
        fun onReachingEnd()
        fun onReachEnd()
        fun countElemtOnInit(): Int
    }
}
