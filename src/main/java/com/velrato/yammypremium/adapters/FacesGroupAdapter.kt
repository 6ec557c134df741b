/*
 * Feeds a staggered RecyclerView grid that mixes people cards with full-width action blocks.
 * appendQueue splits each incoming FacesGroup into three lists (profiles, action blocks and
 * matches), but getItemCount counts only profiles and action blocks. Positions are grouped in
 * blocks of 25: every 25th position shows the action block with the same block index, the other
 * positions map onto the profile list with that offset removed, and a type-10 block borrows the
 * match of the same block index. getItemViewType picks a layout id from the block type, the
 * match's preference count or the profile's circleSize and private-profile flags;
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it with Glide loads
 * and wires taps to the constructor callbacks or ClickMotivateDialog. Binding near the end
 * notifies ReachEndOfListListener, and initQueue empties all three lists and sets the companion
 * isPrivate flag that switches photos to blurred urls.
 */
package com.velrato.yammypremium.adapters

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.CustomActionBlock
import com.velrato.yammypremium.models.FacesGroup
import com.velrato.yammypremium.models.Match
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.apiAddress
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.SLIDER_PHOTOS_API
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.util.getTranlited
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Most callbacks are nullable and are invoked with ?., so passing null for one makes the matching
 * tap do nothing. reachEndOfListListener, clickMotivateDialog, cntx and apiChanger are required.
 * Each instance owns its three lists. isPrivate and the cached option and font objects live in the
 * companion, so every adapter instance alive at the same time sees the same private-search flag.
 */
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

    /**
     * Profiles in arrival order. indexInArrayOfProfiles maps an adapter position onto an index
     * here, and that index skips the action-block slots.
     */
    private val listOrProfiles: MutableList<PublicProfile> = ArrayList()
    /**
     * Action blocks in arrival order. Block k occupies adapter position 25k + 24, so listOfAds[0]
     * appears at position 24 and listOfAds[1] at position 49.
     */
    private val listOfAds: MutableList<CustomActionBlock> = ArrayList()
    /**
     * Matches are not counted in getItemCount. Match k is read only when block k has type 10, so a
     * match card appears only if the match and the block share the same index in their lists.
     */
    private val listOfMatches: MutableList<Match> = ArrayList()

    /**
     * View-type ids (distinct), plus the caches that every adapter instance shares.
     */
    companion object {
        const val TAG = "FacesGroupAdapter"

        //control types
        private val EMPTY = 0
        // Match card layouts: the id equals the number of private preferences on the match, from 1
        // to 4.
        private var ONE_PREF = 1
        private var TWO_PREFS = 2
        private var THREE_PREFS = 3
        private var FOUR_PREFS = 4
        // Motivation layouts 5 to 13, plus 25 below, are chosen from the action block's numeric
        // type in getItemViewType. The numbers do not line up one to one: type 6 gives 10, type 7
        // gives 11, type 8 gives 12 and type 12 gives 25.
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
        // Profile card layouts 17 to 24. The BIG set serves circleSize 1 and the LITTLE set serves
        // circleSize 0. Each set is split into plain, shaped, animated and
        // animated-with-strawberry by the profile's private-profile flags.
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
        // Ids 81 to 85 are the five buy-yamax variants, picked by the block's random value 1 to 5
        // in getMotivationBuyYamax. Any other random value gives the plain MOTIVATION_BUY_YAMAX
        // layout (8).
        private var MOTIVATION_BUY_YAMAX_RANDOM_2 = 82
        private var MOTIVATION_BUY_YAMAX_RANDOM_3 = 83
        private var MOTIVATION_BUY_YAMAX_RANDOM_4 = 84
        private var MOTIVATION_BUY_YAMAX_RANDOM_5 = 85

        private var fontType: Typeface? = null

        // Shared by every adapter instance. initQueue writes it, and each profile bind reads it to
        // decide between blurred and plain photo urls. A second adapter calling initQueue
        // therefore changes what the first one shows the next time it binds a row.
        var isPrivate = false
        // Backing values for the three getters below. Each stays null until its getter first runs
        // and is reused after that.
        private var cachedBaseUrl: String? = null
        private var cachedRequestOptions: RequestOptions? = null
        private var cachedFontTypeBold: Typeface? = null

        // Returns the fixed address on the first call and the cached copy afterwards. Inside
        // instance code, the unqualified name baseUrl resolves to the adapter's own property
        // instead of this one.
        val baseUrl: String
            get() {
                if (cachedBaseUrl == null) {
                    cachedBaseUrl = "https://api.app.example/"
                }
                return cachedBaseUrl!!
            }

        // Built once with DiskCacheStrategy.RESOURCE, which caches the decoded and transformed
        // result rather than the source bytes. The instance-level requestOptions further down is
        // built on this object.
        val requestOptions: RequestOptions
            get() {
                if (cachedRequestOptions == null) {
                    cachedRequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                }
                return cachedRequestOptions!!
            }

        // Reads App.fontBold on first use and keeps that value afterwards, even if App.fontBold
        // later changes. The !! makes that first call throw if App.fontBold is still null at the
        // time.
        val fontTypeBold: Typeface
            get() {
                if (cachedFontTypeBold == null) {
                    cachedFontTypeBold = App.fontBold
                }
                return cachedFontTypeBold!!
            }

        /**
         * The token is read from LoginService on every call, so a token that changes later is
         * picked up by the next call.
         */
        private fun getAccessToken(context: Context): String {
            // Looks LoginService up in the Kodein container of the application context, whatever
            // kind of Context the caller passes in.
            val kodein = LazyKodein(context.applicationContext.appKodein)
            return kodein.instance<LoginService>().value.accessToken
        }
    }

    /**
     * Regular and bold typefaces are read from App once, when the adapter is constructed. They are
     * then applied to the text views on every bind.
     */
    private val type = App.fontNormal

    private val typeBold = App.fontBold

    /**
     * Starts from the companion options and adds DiskCacheStrategy.ALL, which caches both the
     * source data and the transformed result. It also asks Glide to prefer RGB_565 decoding, which
     * takes 2 bytes per pixel instead of 4. A 100 by 100 thumbnail then needs about 20 KB instead
     * of 40 KB.
     */
    private val requestOptions: RequestOptions = Companion.requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).format(
            DecodeFormat.PREFER_RGB_565
    )

    // The photos are served by the API, at the address the app uses (the avatars below too)
    private val baseUrl = apiChanger.getCurrentApi()

    /**
     * Resolved anew on every read, so each image url built during a bind runs its own Kodein
     * lookup. Binding a three-preference match card reads it five times.
     */
    private val accessToken: String
        get() = getAccessToken(cntx)

    /**
     * Resets the feed for a new search. It stores the private flag in the shared companion field
     * and empties all three lists, so block and match indices restart at zero. It then redraws
     * everything; itemCount becomes 0 and isEmpty returns true until the next appendQueue.
     */
    fun initQueue(searchByPrivatePrefs: Boolean) {
        isPrivate = searchByPrivatePrefs
        this.listOrProfiles.clear()
        this.listOfAds.clear()
        this.listOfMatches.clear()
        notifyDataSetChanged()
    }

    /**
     * Builds the url of one random slider photo. male_bool is true when the signed-in user's sexId
     * is 2, and isRevers flips it. A true result picks the females folder with numbers 1 to 200; a
     * false result picks the males folder with numbers 1 to 218. The host comes from apiAddress,
     * which is given SLIDER_PHOTOS_API and a default address.
     */
    fun getRandomImg(isRevers: Boolean): String {
        val male_bool = if (myPublicProfile.sexId == 2) true else false
        val male = if (isRevers) !male_bool else male_bool
        // The range below adds one to this bound, so 199 gives draws from 1..200 and 217 gives
        // draws from 1..218.
        var graterNumb = if (male) 199 else 217
        var base_male = "medias/slider/males/photo%20(1).jpg"
        var base_female = "medias/slider/females/photo%20(1).jpg"

        var res_str = if (male) base_female else base_male
        // replace swaps every '1' in the string, and each base path contains exactly one, inside
        // the parentheses. A draw of 57 turns photo%20(1).jpg into photo%20(57).jpg.
        res_str = res_str.replace("1", (1..graterNumb + 1).random().toString())
        return apiAddress(SLIDER_PHOTOS_API, "https://api.photo-service.example/") + res_str
    }


    /**
     * Appends one page of groups. A group can add profiles, a match and an action block. Profiles
     * are translated to App.language before they are stored, and a match title is passed through
     * getTranlited in place. Type-4 blocks get a random variant from 1 to 5 fixed here, so the
     * same block keeps one layout across rebinds instead of drawing a new one each time.
     */
    fun appendQueue(queue: List<FacesGroup>) {
        // Snapshot of itemCount before appending, used to compute the range of inserted positions.
        val before = itemCount

        var hasNewData = false;

        // Groups are handled in list order, so block indices and match indices follow the order of
        // the groups that carry them.
        queue.forEach { item ->
            if (item.profiles?.isNotEmpty() == true) {
                // distinctBy keeps the first profile for each userId within this group only. A
                // userId that an earlier page already added to listOrProfiles is added again.
                item.profiles!!.distinctBy { it.userId }.forEach { profile ->
                    this@FacesGroupAdapter.listOrProfiles.add(ProfileService.translate(profile, App.language))

                }
                hasNewData = true
            }
            if (item.match != null) {
                // title!! throws if a match arrives without a title, and the whole append stops at
                // that group.
                item.match!!.title = item.match!!.title!!.getTranlited(App.language)
                this@FacesGroupAdapter.listOfMatches.add(item.match!!)
                hasNewData = true
            }
            if (item.customActionBlock != null) {
                // type is compared as a Long. Blocks with a null type, or any type other than 4,
                // get no random value here.
                if (item.customActionBlock!!.type != null && item.customActionBlock!!.type!! == 4L) {
                    val rand = (1..5).random()
                    item.customActionBlock!!.random = rand
                }

                // Every block is stored, including blocks with a null type. getItemViewType later
                // sends a null type to the buy-yamax fallback.
                this@FacesGroupAdapter.listOfAds.add(item.customActionBlock!!)
                hasNewData = true
            }

        }

        // Matches do not count in getItemCount, so a page that brings only a match adds no
        // positions; that case falls through to notifyDataSetChanged, so a type-10 block can
        // switch to its match layout. Example: with 20 profiles stored, a page with 30 profiles
        // and 1 block makes itemCount 51, and positions 20 to 50 are announced as inserted.
        if (hasNewData) {
            val countOfNewItems = itemCount - before
            if (countOfNewItems > 0) {
                notifyItemRangeInserted(before, countOfNewItems)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * True before the first page arrives and right after initQueue.
     */
    fun isEmpty(): Boolean {
        return itemCount == 0
    }


    /**
     * Matches are left out because they are only shown in place of a type-10 action block.
     */
    override fun getItemCount(): Int {
        return listOrProfiles.size + listOfAds.size
    }

    /**
     * Position p is an action-block slot when p + 1 is a multiple of 25. For such a slot, the
     * block at index p / 25 decides the layout; for any other position, the profile at
     * indexInArrayOfProfiles(p) decides it. Example: 10 profiles and 1 block give itemCount 11.
     * Position 10 is not a block slot, and profile index 10 is past the list, so it returns EMPTY.
     * The block never shows, because its slot 24 is beyond the count.
     */
    override fun getItemViewType(position: Int): Int {
        if (isAdItemType(position)) {

            val indexA = indexInArrayOfAds(position)
            if (indexA >= 0) {
                val ad = listOfAds[indexA]
                // ad.type is a nullable Long. A null type, or a number without a case of its own,
                // goes to the else branch.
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
                        // A type-4 block resolves to one of the five variants through the random
                        // value set in appendQueue.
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
                        // Type 11 shows the free-credits block only when
                        // App.userHasPrivateProfile() is true. Otherwise it falls back to a
                        // buy-yamax layout chosen from ad.random.
                        return if (App.userHasPrivateProfile()) FREE_CREDITS_TYPE else getMotivationBuyYamax(ad.random)
                    }
                    10L -> {
                        // Type 10 is a match card. The match with the same block index decides the
                        // layout by how many private preferences it has. Example: position 49
                        // reads block 1 and match 1, and a match with 3 preferences gives
                        // THREE_PREFS. A missing match, null preferences, or a count of 0 or above
                        // 4 all fall back to a buy-yamax layout.
                        val indexM = indexInArrayOfMatches(position)
                        if (indexM >= 0) {
                            val match = listOfMatches[indexM]
                            if (match.privatePreferences != null) {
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
                        // appendQueue sets random only for type 4. For every other type that
                        // reaches a buy-yamax fallback here or above, ad.random is whatever value
                        // the block already carries, and values outside 1 to 5 give
                        // MOTIVATION_BUY_YAMAX.
                        return getMotivationBuyYamax(ad.random)
                    }
                }
            }
        } else {
            // Non-slot positions map to a profile index by removing the slots that come before
            // them.
            val index = indexInArrayOfProfiles(position)
            if (index >= 0) {
                val item = listOrProfiles[index]
                // circleSize 0 selects a LITTLE layout and 1 selects a BIG layout; any other value
                // falls through to EMPTY. A profile with hasPrivateProfile false gets the plain
                // card. A private profile with general info gets the animated card, and with
                // private preferences as well the strawberry card. A private profile without
                // general info gets the shaped card.
                when (item.circleSize) {
                    0 -> {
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
        // Reached only for positions that map to nothing, including a block slot whose index is
        // past listOfAds and a profile index past listOrProfiles.
        return EMPTY
    }

    /**
     * Maps the value drawn in appendQueue to layout ids 81 to 85. Random 3, for example, gives
     * MOTIVATION_BUY_YAMAX_RANDOM_3 (83).
     */
    private fun getMotivationBuyYamax(random: Int): Int {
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
     * Each block spans 25 positions: 24 profile cards followed by one action block.
     */
    private val singleBlockSize = 3 * 10 - 5
    /**
     * Two blocks' worth, 50 positions. Once a bound position is this close to the end, the next
     * page is requested.
     */
    private val itemsLeftToStartNewLoad: Int = 2 * singleBlockSize

    // the last position of every block is an action block
    private fun isAdItemType(pos: Int): Boolean {
        // Example: positions 24, 49 and 74 are slots, and position 25 is not. A negative input
        // also counts when p + 1 is 0, because Kotlin's % returns 0 for it.
        return (pos + 1) % singleBlockSize == 0
    }

    /**
     * Block index of a slot: position 24 gives 0 and 49 gives 1. Returns -1 when no block has been
     * stored for that index yet.
     */
    private fun indexInArrayOfAds(pos: Int): Int {
        val ind = pos / singleBlockSize
        return if (ind < listOfAds.size) ind else -1
    }

    /**
     * Uses the same block index as indexInArrayOfAds. That shared index is what pairs a type-10
     * block with a match.
     */
    private fun indexInArrayOfMatches(pos: Int): Int {
        val ind = pos / singleBlockSize
        return if (ind < listOfMatches.size) ind else -1
    }




    private val MIN_CLICK_INTERVAL = 600L

    /**
     * Time of the last accepted tap on a buy-yamax variant button. All such holders bound by this
     * adapter share it, so a tap on one block also blocks taps on any other variant block for two
     * seconds.
     */
    private var mLastClickTime: Long = 0

    /**
     * Holds the pulse animation loaded most recently in onBindViewHolder. Each animated card gets
     * its own freshly loaded Animation, and this field keeps only the latest one.
     */
    private var move: Animation? = null

    /**
     * Profile of the signed-in user, parsed once when the adapter is built. Its sexId steers
     * getRandomImg and the match card buttons, and its primary photo is the avatar in the
     * buy-yamax variants. The !! uses during binding throw if parsing returned null.
     */
    private var myPublicProfile = ProfileService.parseMyPublicProfile()

    // Maps an adapter position to a profile index, skipping one extra row per block; -1 past the list.
    private fun indexInArrayOfProfiles(position: Int): Int {
        // Example: position 23 gives 23 - 24/25 = 23, and position 25 gives 25 - 26/25 = 24. The
        // card right after the first slot at 24 therefore continues at profile index 24, with no
        // profile skipped.
        val p = position + 1
        val pp = p / singleBlockSize
        val ppp = position - pp
        return if (ppp < listOrProfiles.size) {
            ppp
        } else {
            -1
        }
    }

    /**
     * Inflates the layout for the view type returned by getItemViewType. The inflated view is
     * never attached to the parent here, because RecyclerView attaches it itself. Every layout
     * root is cast to ViewGroup, so a layout whose root is a plain View would throw
     * ClassCastException at this point.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)

        return if (viewType == LITTLE) {
            LittleHolder(layoutInflater.inflate(R.layout.item_little, viewGroup, false) as ViewGroup)
        } else if (viewType == LITTLE_SHAPED) {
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
     * Binding first runs the pagination check. It then takes either the action-block branch, for
     * every 25th position, or the profile branch, for the others. Each bind also sets Glide's
     * memory category to HIGH; that setting applies to the whole Glide instance, not only to this
     * row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Glide.get(holder.itemView.context).setMemoryCategory(MemoryCategory.HIGH)

        // Skipped while countElemtOnInit returns 0. Otherwise, with 100 items, binding position 50
        // or later triggers onReachingEnd because 50 + 50 >= 100, and binding position 99 also
        // triggers onReachEnd. The calls repeat on every qualifying bind, so the listener receives
        // the same request several times while the user scrolls near the end.
        if (reachEndOfListListener.countElemtOnInit() != 0 && position + itemsLeftToStartNewLoad >= itemCount) {
            reachEndOfListListener.onReachingEnd()
            if (position + 1 == itemCount) {
                reachEndOfListListener.onReachEnd()
            }
        }

        // The type stored on the holder, which RecyclerView took from getItemViewType when it
        // created or reused this holder.
        val itemViewType = holder.itemViewType

        // Slot rows are set to full span. The cast needs the RecyclerView to use
        // StaggeredGridLayoutManager and throws with any other layout manager.
        if(isAdItemType(position)) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true

            // Most branches cast the holder to the class onCreateViewHolder made for that type.
            // They then log a Banner appear analytics event for the people screen, set fonts and
            // wire the tap.
            when {
                itemViewType == ONE_PREF -> {
                    // getItemViewType returns ONE_PREF only when this index exists in
                    // listOfMatches, and it used the same position, so the lookup stays in range.
                    val indexInArrayOfMatches = indexInArrayOfMatches(position)
                    val match = listOfMatches[indexInArrayOfMatches]

                    // Logged on every bind, so scrolling the same block back into view logs it
                    // again.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to match.title)

                    val iHolder = holder as MatchWithOnePreferenceHolder
                    iHolder.tvSubtitle.text = match.title
                    iHolder.tvTitle.text = match.subTitle

                    iHolder.tvTitle.typeface = typeBold
                    iHolder.tvSubtitle.typeface = type
                    iHolder.textStart.typeface = type
                    iHolder.text.typeface = type

                    // sexId 2 replaces the button text with the send string. Other values keep the
                    // text from the layout.
                    if (myPublicProfile!!.getSexId() == 2) {
                        iHolder.textStart.text = App.getApplicationContext()!!.getString(R.string.send)
                    }

                    // Preference image url: the base address, the image url, the size segment 100
                    // and the access token as a query parameter. privatePreferences and the image
                    // url are asserted non-null, and the view type already ensures at least one
                    // preference exists.
                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(0).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.onePref)

                    // Loads the sender photo when there is one, otherwise the bundled anonym
                    // drawable. Either way, a reused holder is overwritten and does not keep the
                    // previous match's photo.
                    if (match.fromUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.fromUser!!.primaryPhoto!!.url + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.myImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.myImg)
                    }

                    // The receiver photo is requested with effect=blur, the same url form the
                    // profile cards use during private searches.
                    if (match.toUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.toUser!!.primaryPhoto!!.url + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.userImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.userImg)
                    }


                    // sexId 1 opens the receiver through privateCallback, with false as the second
                    // argument. Any other sexId passes toUserId to sendMessCallBack. toUserId!!
                    // throws at tap time if the match has no receiver id.
                    iHolder.textStart.setOnClickListener {
                        if (myPublicProfile!!.getSexId() == 1) {
                            privateCallback?.invoke(match.toUserId!!, false)
                        } else {
                            sendMessCallBack?.invoke(match.toUserId!!)
                        }
                    }
                }

                (itemViewType == TWO_PREFS) -> {
                    // Same steps as the one-preference card, with a second preference image loaded
                    // into twoPrefs.
                    val indexInArrayOfMatches = indexInArrayOfMatches(position)
                    val match = listOfMatches[indexInArrayOfMatches]

                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to match.title)

                    val iHolder = holder as MatchWithTwoPreferencesHolder
                    iHolder.tvSubtitle.text = match.title
                    iHolder.tvTitle.text = match.subTitle

                    iHolder.tvTitle.typeface = typeBold
                    iHolder.tvSubtitle.typeface = type
                    iHolder.textStart.typeface = type
                    iHolder.text.typeface = type

                    if (myPublicProfile!!.getSexId() == 2) {
                        iHolder.textStart.text = App.getApplicationContext()!!.getString(R.string.send)
                    }

                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(0).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.onePref)
                    // Index 1 exists because TWO_PREFS is returned only for exactly two
                    // preferences.
                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(1).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.twoPrefs)

                    if (match.fromUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.fromUser!!.primaryPhoto!!.url + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.myImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.myImg)
                    }

                    if (match.toUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.toUser!!.primaryPhoto!!.url + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.userImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.userImg)
                    }


                    iHolder.textStart.setOnClickListener {
                        if (myPublicProfile!!.getSexId() == 1) {
                            privateCallback?.invoke(match.toUserId!!, false)
                        } else {
                            sendMessCallBack?.invoke(match.toUserId!!)
                        }
                    }
                }
                (itemViewType == THREE_PREFS) -> {
                    // Same steps as the two-preference card, plus a third preference image in
                    // threePrefs.
                    val indexInArrayOfMatches = indexInArrayOfMatches(position)
                    val match = listOfMatches[indexInArrayOfMatches]

                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to match.title)

                    val iHolder = holder as MatchWithThreePreferencesHolder
                    iHolder.tvSubtitle.text = match.title
                    iHolder.tvTitle.text = match.subTitle

                    iHolder.tvTitle.typeface = typeBold
                    iHolder.tvSubtitle.typeface = type
                    iHolder.textStart.typeface = type
                    iHolder.text.typeface = type

                    if (myPublicProfile!!.getSexId() == 2) {
                        iHolder.textStart.text = App.getApplicationContext()!!.getString(R.string.send)
                    }

                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(0).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.onePref)
                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(1).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.twoPrefs)
                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(2).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.threePrefs)

                    if (match.fromUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.fromUser!!.primaryPhoto!!.url + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.myImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.myImg)
                    }

                    if (match.toUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.toUser!!.primaryPhoto!!.url + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.userImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.userImg)
                    }


                    iHolder.textStart.setOnClickListener {
                        if (myPublicProfile!!.getSexId() == 1) {
                            privateCallback?.invoke(match.toUserId!!, false)
                        } else {
                            sendMessCallBack?.invoke(match.toUserId!!)
                        }
                    }
                }

                (itemViewType == FOUR_PREFS) -> {
                    // Binds like the three-preference card, into the four-preference layout and
                    // its holder.
                    val indexInArrayOfMatches = indexInArrayOfMatches(position)
                    val match = listOfMatches[indexInArrayOfMatches]

                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to match.title)

                    val iHolder = holder as MatchWithFourPreferencesHolder
                    iHolder.tvSubtitle.text = match.title
                    iHolder.tvTitle.text = match.subTitle

                    iHolder.tvTitle.typeface = typeBold
                    iHolder.tvSubtitle.typeface = type
                    iHolder.textStart.typeface = type
                    iHolder.text.typeface = type

                    if (myPublicProfile!!.getSexId() == 2) {
                        iHolder.textStart.text = App.getApplicationContext()!!.getString(R.string.send)
                    }

                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(0).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.onePref)
                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(1).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.twoPrefs)
                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(2).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.threePrefs)

                    if (match.fromUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.fromUser!!.primaryPhoto!!.url + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.myImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.myImg)
                    }

                    if (match.toUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.toUser!!.primaryPhoto!!.url + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.userImg)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.userImg)
                    }


                    iHolder.textStart.setOnClickListener {
                        if (myPublicProfile!!.getSexId() == 1) {
                            privateCallback?.invoke(match.toUserId!!, false)
                        } else {
                            sendMessCallBack?.invoke(match.toUserId!!)
                        }
                    }
                }

                (itemViewType == MOTIVATION_UPLOAD_PHOTO) -> {
                    // Upload block. Both buttons pass this position to their callbacks; the value
                    // is captured in the lambdas when the row is bound.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "MOTIVATION_UPLOAD_PHOTO")

                    val iHolder = holder as MotivationUploadYourPhotoHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnChoose.typeface = type
                    iHolder.btnMake.typeface = type

                    // choosePhotoCallback and makePhotoCallback are nullable, so a screen that
                    // passes null gets buttons that do nothing.
                    iHolder.btnChoose.setOnClickListener { choosePhotoCallback?.invoke(position) }

                    iHolder.btnMake.setOnClickListener { makePhotoCallback?.invoke(position) }
                }

                (itemViewType == MOTIVATION_FILL_PUBLIC_INFO) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_fill_public_info")

                    val iHolder = holder as MotivationFillYourPublicProfileHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnText.typeface = type

                    // Here the whole block is the tap target, while the private-info,
                    // invisibility, translator, verify and moderator blocks react only to their
                    // button.
                    iHolder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            clickMotivateDialog!!.OpenPublicProfile()
                        }
                    })
                }

                (itemViewType == MOTIVATION_FILL_PRIVATE_INFO) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_filll_private_info")

                    val iHolder = holder as MotivationFillYourPrivateProfileHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnFill.typeface = type

                    iHolder.btnFill.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            clickMotivateDialog!!.EditAssociate()
                        }
                    })
                }

                (itemViewType == MOTIVATION_BUY_YAMAX) -> {
                    // Plain buy-yamax block. It is used when a block falls back to buy-yamax with
                    // a random value outside 1 to 5.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax")

                    val iHolder = holder as MotivationBuyYaMaxHolder
                    iHolder.textAD.typeface = type

                    iHolder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            clickMotivateDialog!!.BuyYaMax()
                        }
                    })
                    iHolder.itemView.visibility = View.VISIBLE
                }

                (itemViewType == MOTIVATION_BUY_YASTAR) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yastar")

                    val iHolder = holder as MotivationBuyYaStarHolder
                    iHolder.textAD.typeface = type

                    iHolder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            clickMotivateDialog!!.BuyYaStar()
                        }
                    })
                }

                (itemViewType == MOTIVATION_BUY_INVISIBILITY) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_invisbility")

                    val iHolder = holder as MotivationBuyInvisibilityHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnFill.typeface = type

                    iHolder.btnFill.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            clickMotivateDialog!!.BuyInvisibility()
                        }
                    })
                }

                (itemViewType == MOTIVATION_BUY_TRANSLATOR) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_translator")

                    val iHolder = holder as MotivationBuyTranslatorHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnFill.typeface = type

                    iHolder.btnFill.setOnClickListener { clickMotivateDialog!!.BuyTranslate() }
                }

                (itemViewType == MOTIVATION_VERIFY_ACCOUNT) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_verify_account")

                    val iHolder = holder as MotivationVerifyYourAccountHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnFill.typeface = type

                    // Verify taps go to the constructor's verifyCallback with the bound position,
                    // not to ClickMotivateDialog.
                    iHolder.btnFill.setOnClickListener { verifyCallback?.invoke(position) }
                }

                (itemViewType == MOTIVATION_BECOME_MODERATOR) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_become_moderator")

                    val iHolder = holder as MotivationBecomeModeratorHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnFill.typeface = type

                    // Moderator taps open the dialog through ClickMotivateDialog.ModeratorDialog.
                    iHolder.btnFill.setOnClickListener { clickMotivateDialog!!.ModeratorDialog() }
                }


                (itemViewType == JUST_USERS_TYPE) -> {

                }

                (itemViewType == FREE_YASTAR_TYPE) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "free_yastar")

                    val iHolder = holder as MotivationFreeYaStarHolder
                    iHolder.textAD.typeface = type

                    iHolder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            clickMotivateDialog!!.FreeYaStar()
                        }
                    })
                }

                (itemViewType == FREE_CREDITS_TYPE) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "free_credits")

                    val iHolder = holder as MotivationFreeCreditsHolder
                    iHolder.textAD.typeface = type

                    iHolder.itemView.setOnClickListener {
                        clickMotivateDialog!!.FreeCredits()
                    }

                }

                (itemViewType == MOTIVATION_BUY_YAMAX_RANDOM_1) -> {
                    // Variant 1: the button opens the yamax page at ACTIVATED_YAMAX, and the block
                    // shows the user's avatar and four random slider photos, each cropped to a
                    // circle.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random1")


                    val Holder = holder as MotivationBuyYaRandom1MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            // Updated only for accepted taps, so a burst of taps is measured from
                            // its first tap, and taps repeated inside two seconds are all dropped.
                            mLastClickTime = SystemClock.elapsedRealtime()

                            clickMotivateDialog.BuyYaMax_WD(GetYamaxPageEnum.ACTIVATED_YAMAX)
                        }
                    })

                    Holder.itemView.setVisibility(View.VISIBLE)

                    // circleCropTransform crops each image to a circle, and background_fill
                    // replaces any image that fails to load. Because these options are applied
                    // after requestOptions, they are combined with its disk-cache and decode
                    // settings.
                    val options : RequestOptions = RequestOptions.circleCropTransform()
                        .error(R.drawable.background_fill)

                    // When the profile has no primary photo, the template inserts the text "null"
                    // into the url, the load fails, and the error drawable background_fill from
                    // the options below is shown.
                    Glide.with(holder.itemView.context).load(apiChanger.getCurrentApi() + myPublicProfile!!.getPrimaryPhoto()?.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .apply(options)
                        .centerInside()
                        .into(Holder.imgAvatar)

                    // getRandomImg(false) draws a new number on every call, so the four photos are
                    // chosen independently and change whenever the block is rebound.
                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(false))
                        .apply(requestOptions)
                        .apply(options)
                        .centerInside()
                        .into(Holder.img1)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(false))
                        .apply(requestOptions)
                        .apply(options)
                        .centerInside()
                        .into(Holder.img2)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(false))
                        .apply(requestOptions)
                        .apply(options)
                        .centerInside()
                        .into(Holder.img3)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(false))
                        .apply(requestOptions)
                        .apply(options)
                        .centerInside()
                        .into(Holder.img4)

                    // Fonts for this layout are applied through FontHelper over the whole item
                    // view rather than one field at a time.
                    FontHelper.overrideTypeface(holder.itemView)

                }

                (itemViewType == MOTIVATION_BUY_YAMAX_RANDOM_2) -> {
                    // Variant 2 loads no images. The button opens the yamax page at
                    // UNLIMITED_PRIVATE_PROFILE.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random 2")

                    val Holder = holder as MotivationBuyYaRandom2MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            clickMotivateDialog.BuyYaMax_WD(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE);
                        }
                    })

                    Holder.itemView.setVisibility(View.VISIBLE)
                    FontHelper.overrideTypeface(holder.itemView)

                }

                (itemViewType == MOTIVATION_BUY_YAMAX_RANDOM_3) -> {
                    // Variant 3 uses the same holder class as variant 2, matching what
                    // onCreateViewHolder created for it, and reads only tvAction. The button opens
                    // UNLIMITED_KING_LIKE.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random 3")

                    val Holder = holder as MotivationBuyYaRandom2MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            clickMotivateDialog.BuyYaMax_WD(GetYamaxPageEnum.UNLIMITED_KING_LIKE);
                        }
                    })

                    Holder.itemView.setVisibility(View.VISIBLE)
                    FontHelper.overrideTypeface(holder.itemView)

                }

                (itemViewType == MOTIVATION_BUY_YAMAX_RANDOM_4) -> {
                    // Variant 4 opens the same page as variant 2. It loads the avatar and two
                    // photos from getRandomImg(true), the folder flipped relative to variant 1.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random4")

                    val Holder = holder as MotivationBuyYaRandom4MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            mLastClickTime = SystemClock.elapsedRealtime()

                            clickMotivateDialog!!.BuyYaMax_WD(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE)
                        }
                    })

                Holder.itemView.setVisibility(View.VISIBLE)

                // Same circle-crop and error-drawable options as variant 1, built again for this
                // bind.
                val options : RequestOptions = RequestOptions.circleCropTransform()
                    .error(R.drawable.background_fill)

                Glide.with(holder.itemView.context).load(apiChanger.getCurrentApi() + myPublicProfile!!.getPrimaryPhoto()?.url + "100?Token=" + accessToken)
                    .apply(requestOptions)
                    .apply(options)
                    .centerInside()
                    .into(Holder.imgAvatar)

                // isRevers true flips the folder chosen from the user's sexId, so these photos
                // come from the other folder than the ones in variant 1.
                Glide.with(holder.itemView.context)
                    .load(getRandomImg(true))
                    .apply(requestOptions)
                    .apply(options)
                    .centerInside()
                    .into(Holder.img1)

                Glide.with(holder.itemView.context)
                    .load(getRandomImg(true))
                    .apply(requestOptions)
                    .apply(options)
                    .centerInside()
                    .into(Holder.img2)

                FontHelper.overrideTypeface(holder.itemView)

            }

                (itemViewType == MOTIVATION_BUY_YAMAX_RANDOM_5) -> {
                    // Variant 5 opens ACTIVATED_YAMAX like variant 1. It shows the avatar at size
                    // 200 and eleven photos from getRandomImg(true). Fonts are applied before the
                    // image loads are queued here.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random5")

                    val Holder = holder as MotivationBuyYaRandom5MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            mLastClickTime = SystemClock.elapsedRealtime()

                            clickMotivateDialog!!.BuyYaMax_WD(GetYamaxPageEnum.ACTIVATED_YAMAX)
                        }
                    })
                    Holder.itemView.setVisibility(View.VISIBLE)
                    FontHelper.overrideTypeface(holder.itemView)

                    val options : RequestOptions = RequestOptions.circleCropTransform()
                        .error(R.drawable.background_fill)

                    // These loads apply only the circle options, not the adapter's requestOptions,
                    // so caching and decode format stay at Glide's defaults for this variant.
                    Glide.with(holder.itemView.context).load(apiChanger.getCurrentApi() + myPublicProfile!!.getPrimaryPhoto()?.url + "200?Token=" + accessToken)
                        .apply(options)
                        .into(Holder.imgAvatar)

                    // Every bubble draws its own random number, so two bubbles can show the same
                    // photo when the draws repeat.
                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img1)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img2)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img3)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img4)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img5)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img6)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img7)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img8)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img9)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img10)

                    Glide.with(holder.itemView.context)
                        .load(getRandomImg(true))
                        .apply(options)
                        .into(Holder.img11)

                }

                (itemViewType == MOTIVATION_SOCIAL) -> {
                    // Social block: the image comes from a bundled drawable, and a tap anywhere on
                    // the block calls MotivationSocial.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_social")

                    val Holder = holder as MotivationSocial
                    Holder.imgAD.setImageResource(R.drawable.faces_get_50_credits)
                    Holder.itemView.setOnClickListener {
                        clickMotivateDialog.MotivationSocial()
                    }
                }

            }

        } else {
            // EMPTY rows have nothing to bind. Returning here also keeps indexInArrayOfProfiles
            // from handing -1 to the list lookup below.
            if(itemViewType == EMPTY) return

            val indexInArrayOfProfiles = indexInArrayOfProfiles(position)
            // The stored profile was already translated with App.language in appendQueue, and it
            // is translated again with App.getLanguage() on every bind.
            val profile = ProfileService.translate(listOrProfiles[indexInArrayOfProfiles], App.getLanguage())

            if(itemViewType == LITTLE) {

                val littleHolder: LittleHolder = holder as LittleHolder
                littleHolder.tvUserName.typeface = type
                littleHolder.tvUserName.text = profile!!.firstName
                // The padding view shows when isAdItemType(position - 2) holds, that is when
                // position - 1 is a multiple of 25: positions 1, 26, 51 and so on. Position 26,
                // for example, checks slot 24, the first action block.
                littleHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE

                // The shared isPrivate flag decides this per bind, not per profile. Private
                // searches request the blurred photo and blur the placeholder as well.
                if (isPrivate){
                    if (profile!!.primaryPhoto?.url != null) {
                        // trimEnd('0') strips every trailing '0' character from the stored url
                        // before the size segment 100 is appended. A url ending in /0 therefore
                        // ends in /100 after the append.
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                // Both listener methods return false, which leaves Glide to set
                                // the image or the error state itself. The listener adds no
                                // handling of its own.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleHolder.ivUserPhoto)
                    } else {
                        // BlurTransformation(5, 2) blurs the bundled anonym image on the device. A
                        // local resource never goes through the blurred url form, so the blur has
                        // to happen here.
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(littleHolder.ivUserPhoto)
                    }
                } else {
                    // Non-private searches use the same url without effect=blur. A profile with no
                    // primary photo gets the unblurred anonym drawable.
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(littleHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == LITTLE_SHAPED){

                // Same binding as the LITTLE card, applied to the shaped layout. The padding rule
                // and both url forms are identical.
                val littleShapedHolder: LittleShapedHolder = holder as LittleShapedHolder
                littleShapedHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                littleShapedHolder.tvUserName.typeface = type
                littleShapedHolder.tvUserName.text = profile!!.firstName

                if (isPrivate){
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleShapedHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(littleShapedHolder.ivUserPhoto)
                    }
                } else {
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleShapedHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(littleShapedHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == LITTLE_ANIM){

                // Animated card: same binding as the LITTLE card, plus the heart pulse on
                // img_anim.
                val littleAnimHolder: LittleAnimHolder = holder as LittleAnimHolder
                littleAnimHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                // A fresh heart_pulse animation is loaded and started on every bind, so a reused
                // holder starts the pulse again.
                move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                // Transient state marks the view as being in the middle of an animation.
                // RecyclerView checks this flag before it recycles the holder's view.
                littleAnimHolder.itemAnim.setHasTransientState(true)
                littleAnimHolder.itemAnim.startAnimation(move)

                littleAnimHolder.tvUserName.typeface = type
                littleAnimHolder.tvUserName.text = profile!!.firstName

                if (isPrivate){
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleAnimHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(littleAnimHolder.ivUserPhoto)
                    }
                } else {
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleAnimHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(littleAnimHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == LITTLE_ANIM_WITH_STRAWBERRY){

                // Strawberry variant of the animated little card. Binding is the same as for
                // LITTLE_ANIM, into its own layout.
                val littleAnimWithStrawberryHolder: LittleAnimWithStrawberryHolder = holder as LittleAnimWithStrawberryHolder
                littleAnimWithStrawberryHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                littleAnimWithStrawberryHolder.itemAnim.setHasTransientState(true)
                littleAnimWithStrawberryHolder.itemAnim.startAnimation(move)

                littleAnimWithStrawberryHolder.tvUserName.typeface = type
                littleAnimWithStrawberryHolder.tvUserName.text = profile!!.firstName

                if (isPrivate){

                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleAnimWithStrawberryHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(littleAnimWithStrawberryHolder.ivUserPhoto)
                    }
                } else {
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleAnimWithStrawberryHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(littleAnimWithStrawberryHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == BIG){

                // BIG cards bind like their LITTLE counterparts; only the inflated layout differs.
                val bigHolder: BigHolder = holder as BigHolder
                bigHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                bigHolder.tvUserName.typeface = type
                bigHolder.tvUserName.text = profile!!.firstName

                if (isPrivate){

                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(bigHolder.ivUserPhoto)
                    }
                } else {
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(bigHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == BIG_SHAPED){

                // Shaped big card: same steps as the LITTLE_SHAPED branch, into the big shaped
                // layout.
                val bigShapedHolder: BigShapedHolder = holder as BigShapedHolder
                bigShapedHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                bigShapedHolder.tvUserName.typeface = type
                bigShapedHolder.tvUserName.text = profile!!.firstName

                if (isPrivate){

                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigShapedHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(bigShapedHolder.ivUserPhoto)
                    }
                } else {
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigShapedHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(bigShapedHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == BIG_ANIM){

                // Animated big card: starts the same heart_pulse animation as LITTLE_ANIM and sets
                // transient state the same way.
                val bigAnimHolder: BigAnimHolder = holder as BigAnimHolder
                bigAnimHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                bigAnimHolder.itemAnim.setHasTransientState(true)
                bigAnimHolder.itemAnim.startAnimation(move)

                bigAnimHolder.tvUserName.typeface = type
                bigAnimHolder.tvUserName.text = profile!!.firstName

                if (isPrivate){

                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigAnimHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(bigAnimHolder.ivUserPhoto)
                    }
                } else {
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigAnimHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(bigAnimHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == BIG_ANIM_WITH_STRAWBERRY){

                // Strawberry variant of the animated big card. Binding matches BIG_ANIM.
                val bigAnimWithStrawberryHolder: BigAnimWithStrawberryHolder = holder as BigAnimWithStrawberryHolder
                bigAnimWithStrawberryHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                bigAnimWithStrawberryHolder.itemAnim.setHasTransientState(true)
                bigAnimWithStrawberryHolder.itemAnim.startAnimation(move)

                bigAnimWithStrawberryHolder.tvUserName.typeface = type
                bigAnimWithStrawberryHolder.tvUserName.text = profile!!.firstName

                if (isPrivate){

                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigAnimWithStrawberryHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(bigAnimWithStrawberryHolder.ivUserPhoto)
                    }
                } else {
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(bigAnimWithStrawberryHolder.ivUserPhoto)
                    } else {
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(bigAnimWithStrawberryHolder.ivUserPhoto)
                    }
                }

            }

            // Set after the type-specific branch, so all eight profile layouts get it. A tap opens
            // the profile through privateCallback, passing its userId and isPassive.
            holder.itemView.setOnClickListener {
                privateCallback?.invoke(profile!!.userId, profile.isPassive)
            }
        }
    }

    /**
     * Removes every type-4 block by repeating the search until none is left. Each removal shifts
     * the later blocks back one slot; removing block 0, for example, moves block 1 from position
     * 49 to position 24. Because slots change meaning this way, notifyDataSetChanged redraws every
     * row instead of announcing individual removals.
     */
    fun removeYamaxBlock() {
        var position = getMOTIVATION_BUY_YAMAXIndex()
        while (position != -1) {
            listOfAds.removeAt(position)
            position = getMOTIVATION_BUY_YAMAXIndex()
        }
        notifyDataSetChanged()
    }

    // Index of the first block of type 4 (buy-yamax motivation), or -1 if there is none.
    private fun getMOTIVATION_BUY_YAMAXIndex(): Int {
        // Stays -1 when the loop finds no type-4 block, and that value ends the loop in
        // removeYamaxBlock.
        var index = -1
        for (ad in listOfAds) {
            // Blocks with a null type are skipped, so they are never removed by removeYamaxBlock.
            if (ad.type != null && ad.type == 4L) {
                index = listOfAds.indexOf(ad)
                break
            }
        }
        return index
    }

    /**
     * Holder for the plain buy-yamax layout; only its text view is touched, and the whole item is
     * the tap target.
     */
    class MotivationBuyYaMaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById<View>(R.id.textAD) as TextView
    }

    /**
     * Holder for variants 2 and 3. Both are created and bound through this class, which reads only
     * tvAction.
     */
    private class MotivationBuyYaRandom2MaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvAction: TextView = view.findViewById<View>(R.id.tvAction) as TextView
    }

    class MotivationBuyYaStarHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById<View>(R.id.textAD) as TextView

    }

    /**
     * Holder with no views to look up, used for JUST_USERS_TYPE, whose branch in onBindViewHolder
     * does nothing.
     */
    class JustUsersTypeHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Holder for any type without a layout of its own, including EMPTY. onBindViewHolder returns
     * before touching it when it sits at a profile position.
     */
    class NoCrashHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Profile card holder. Each child view is looked up once, when RecyclerView creates the
     * holder, and reused on every later bind.
     */
    class BigHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    class BigShapedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    /**
     * Animated holders add img_anim, the view the heart_pulse animation runs on.
     */
    class BigAnimHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }

    class BigAnimWithStrawberryHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }

    /**
     * Little card holder with the same four children as the big one. The layout, not the fields,
     * makes the difference.
     */
    class LittleHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    class LittleShapedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    class LittleAnimHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }

    class LittleAnimWithStrawberryHolder(view: View): RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById<View>(R.id.llPadding) as View
        internal var ivUserPhoto: ImageView = view.findViewById<View>(R.id.ivUserImage) as ImageView
        internal var tvUserName: TextView = view.findViewById<View>(R.id.tvUserName) as TextView
        internal var progressView: ProgressBar = view.findViewById<View>(R.id.progress) as ProgressBar
        internal var itemAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView

    }

    /**
     * Match card holder with one preference image. The header text views come from the layout ids
     * title and subTitle.
     */
    class MatchWithOnePreferenceHolder(view: View): RecyclerView.ViewHolder(view) {
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
        internal var myImg: ImageView = view.findViewById<View>(R.id.myImg) as ImageView
        internal var userImg: ImageView = view.findViewById<View>(R.id.userImg) as ImageView
        internal var onePref: ImageView = view.findViewById<View>(R.id.onePrefs) as ImageView
        internal var tvTitle: TextView = view.findViewById<View>(R.id.title) as TextView
        internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subTitle) as TextView
        internal var textStart: TextView = view.findViewById<View>(R.id.textStart) as TextView
        internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
    }

    class MatchWithTwoPreferencesHolder(view: View): RecyclerView.ViewHolder(view) {
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
        internal var myImg: ImageView = view.findViewById<View>(R.id.myImg) as ImageView
        internal var userImg: ImageView = view.findViewById<View>(R.id.userImg) as ImageView
        internal var onePref: ImageView = view.findViewById<View>(R.id.onePrefs) as ImageView
        internal var twoPrefs: ImageView = view.findViewById<View>(R.id.twoPrefs) as ImageView
        internal var tvTitle: TextView = view.findViewById<View>(R.id.title) as TextView
        internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subTitle) as TextView
        internal var textStart: TextView = view.findViewById<View>(R.id.textStart) as TextView
        internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
    }

    class MatchWithThreePreferencesHolder(view: View): RecyclerView.ViewHolder(view) {
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
        internal var myImg: ImageView = view.findViewById<View>(R.id.myImg) as ImageView
        internal var userImg: ImageView = view.findViewById<View>(R.id.userImg) as ImageView
        internal var onePref: ImageView = view.findViewById<View>(R.id.onePrefs) as ImageView
        internal var twoPrefs: ImageView = view.findViewById<View>(R.id.twoPrefs) as ImageView
        internal var threePrefs: ImageView = view.findViewById<View>(R.id.threePrefs) as ImageView
        internal var tvTitle: TextView = view.findViewById<View>(R.id.title) as TextView
        internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subTitle) as TextView
        internal var textStart: TextView = view.findViewById<View>(R.id.textStart) as TextView
        internal var text: TextView = view.findViewById<View>(R.id.text) as TextView

    }

    /**
     * Variant 1 holder: the action button, the avatar and four photo views.
     */
    private class MotivationBuyYaRandom1MaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvAction: TextView = view.findViewById<View>(R.id.tvAction) as TextView
        internal var imgAvatar: ImageView = view.findViewById<View>(R.id.imgAvatar) as ImageView
        internal var img1: ImageView = view.findViewById<View>(R.id.img1) as ImageView
        internal var img2: ImageView = view.findViewById<View>(R.id.img2) as ImageView
        internal var img3: ImageView = view.findViewById<View>(R.id.img3) as ImageView
        internal var img4: ImageView = view.findViewById<View>(R.id.img4) as ImageView
    }

    /**
     * Variant 4 holder: the action button, the avatar and two photo views.
     */
    private class MotivationBuyYaRandom4MaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvAction: TextView = view.findViewById<View>(R.id.tvAction) as TextView
        internal var imgAvatar: ImageView = view.findViewById<View>(R.id.imgAvatar) as ImageView
        internal var img1: ImageView = view.findViewById<View>(R.id.img1) as ImageView
        internal var img2: ImageView = view.findViewById<View>(R.id.img2) as ImageView
    }

    class MotivationFillYourPrivateProfileHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
        internal var text2: TextView = view.findViewById<View>(R.id.text2) as TextView
        internal var btnFill: TextView = view.findViewById<View>(R.id.btnFill) as TextView
    }

    class MotivationFillYourPublicProfileHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
        internal var text2: TextView = view.findViewById<View>(R.id.text2) as TextView
        internal var btnText: TextView = view.findViewById<View>(R.id.btnText) as TextView
    }

    class MotivationUploadYourPhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
        internal var text2: TextView = view.findViewById<View>(R.id.text2) as TextView
        internal var btnChoose: TextView = view.findViewById<View>(R.id.btnChoose) as TextView
        internal var btnMake: TextView = view.findViewById<View>(R.id.btnMake) as TextView
        internal var rootView: LinearLayout = view.findViewById<View>(R.id.rootView) as LinearLayout
    }

    class MatchWithFourPreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
        internal var myImg: ImageView = view.findViewById<View>(R.id.myImg) as ImageView
        internal var userImg: ImageView = view.findViewById<View>(R.id.userImg) as ImageView
        internal var onePref: ImageView = view.findViewById<View>(R.id.onePrefs) as ImageView
        internal var twoPrefs: ImageView = view.findViewById<View>(R.id.twoPrefs) as ImageView
        internal var threePrefs: ImageView = view.findViewById<View>(R.id.threePrefs) as ImageView
        internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
        internal var tvTitle: TextView = view.findViewById<View>(R.id.title) as TextView
        internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subTitle) as TextView
        internal var textStart: TextView = view.findViewById<View>(R.id.textStart) as TextView
    }

    class MotivationSocial(view: View) : RecyclerView.ViewHolder(view) {

        internal var imgAD: ImageView = view.findViewById(R.id.imgAD)

    }

    /**
     * text and text2 are looked up by ids from com.facebook.R, while btnFill uses the app's own R.
     * The same split holds for the translator, verify and moderator holders below.
     */
    class MotivationBuyInvisibilityHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }

    class MotivationBuyTranslatorHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }

    class MotivationVerifyYourAccountHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }

    class MotivationBecomeModeratorHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }

    class MotivationFreeYaStarHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById(R.id.textAD)
    }

    class MotivationFreeCreditsHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById(R.id.textAD)
    }

    /**
     * The properties are declared without initializers and assigned in init. Kotlin accepts this
     * only because init sets every one of them.
     */
    private class MotivationBuyYaRandom5MaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvAction: TextView
        internal var imgAvatar: ImageView
        internal var img1: ImageView
        internal var img2: ImageView
        internal var img3: ImageView
        internal var img4: ImageView
        internal var img5: ImageView
        internal var img6: ImageView
        internal var img7: ImageView
        internal var img8: ImageView
        internal var img9: ImageView
        internal var img10: ImageView
        internal var img11: ImageView

        init {
            tvAction = view.findViewById(R.id.tvAction)
            // Each bubble layout contains a child with the same id img, so the lookup first finds
            // the bubble by its own id and then searches inside it. buble1 holds the avatar, and
            // buble2 to buble12 hold img1 to img11.
            imgAvatar = view.findViewById<View>(R.id.buble1).findViewById(R.id.img)
            img1 = view.findViewById<View>(R.id.buble2).findViewById(R.id.img)
            img2 = view.findViewById<View>(R.id.buble3).findViewById(R.id.img)
            img3 = view.findViewById<View>(R.id.buble4).findViewById(R.id.img)
            img4 = view.findViewById<View>(R.id.buble5).findViewById(R.id.img)
            img5 = view.findViewById<View>(R.id.buble6).findViewById(R.id.img)
            img6 = view.findViewById<View>(R.id.buble7).findViewById(R.id.img)
            img7 = view.findViewById<View>(R.id.buble8).findViewById(R.id.img)
            img8 = view.findViewById<View>(R.id.buble9).findViewById(R.id.img)
            img9 = view.findViewById<View>(R.id.buble10).findViewById(R.id.img)
            img10 = view.findViewById<View>(R.id.buble11).findViewById(R.id.img)
            img11 = view.findViewById<View>(R.id.buble12).findViewById(R.id.img)
        }
    }

    /**
     * Handlers supplied by the host screen for taps on action blocks; onBindViewHolder calls them
     * from the block branches.
     */
    interface ClickMotivateDialog {
        fun ModeratorDialog()

        fun BuyYaMax()

        /**
         * Opens the yamax page at the given section. The random variants pass ACTIVATED_YAMAX,
         * UNLIMITED_PRIVATE_PROFILE or UNLIMITED_KING_LIKE.
         */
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

    /**
     * Pagination hooks that onBindViewHolder calls while rows near the end are bound.
     */
    interface ReachEndOfListListener {
        /**
         * Called on each bind within 50 positions of the end, as long as countElemtOnInit is not
         * 0.
         */
        fun onReachingEnd()
        /**
         * Called when the last position is bound, right after onReachingEnd for that same bind.
         */
        fun onReachEnd()
        /**
         * A return value of 0 turns off both calls above.
         */
        fun countElemtOnInit(): Int
    }
}
