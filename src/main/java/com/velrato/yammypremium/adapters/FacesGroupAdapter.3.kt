package com.velrato.yammypremium.adapters

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Match
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Binds a single staggered-grid list in which profiles from listOrProfiles, match banners from
 * listOfMatches and motivation banners are interleaved by position. Banners take the full width;
 * profiles fill the columns. itemsLeftToStartNewLoad is how many positions before the end the
 * load-more callback starts firing.
 */
class FacesGroupAdapter(
    private val reachEndOfListListener: ReachEndOfListListener,
    private val privateCallback: ((Long?, Boolean?) -> Unit?)?,
    private val clickMotivateDialog: ClickMotivateDialog,
    private val choosePhotoCallback: ((Int) -> Unit?)?,
    private val makePhotoCallback: ((Int) -> Unit?)?,
    private val verifyCallback: ((Int) -> Unit?)?,
    private val sendMessCallBack: ((Long) -> Unit?)?,
    private val type: Typeface,
    private val typeBold: Typeface,
    private val requestOptions: RequestOptions,
    private val baseUrl: String,
    private val accessToken: String,
    private val itemsLeftToStartNewLoad: Int, // items a left before end of whole scroll
    private val listOrProfiles: MutableList<PublicProfile>,
    private val listOfMatches: MutableList<Match>,
    private var myPublicProfile: PublicProfile
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The debounce timestamp is one field shared by all the yamax-random banners. A tap on any of
     * them blocks taps on every other one for the next 2000 ms. elapsedRealtime is monotonic, so
     * changing the wall clock does not affect the debounce window.
     */
    private var mLastClickTime: Long = 0
    private var move: Animation? = null

    private val apiChanger: APIChanger = APIChanger

    /**
     * View-type ids, which must stay distinct. 0 to 15 are banners, 99 is EMPTY, 1000 to 1009 are
     * the big profile cells plus the social and random banners, and 10000 to 10003 are the little
     * profile cells. They are declared as var, so reassigning one changes which branch a holder
     * takes.
     */
    companion object {
        /**
         * This lives in the companion object, so every instance of this adapter shares it. When it
         * is true, profile photos are requested with effect=blur and the anonymous placeholder is
         * blurred on the device.
         */
        private var isPrivate = false
        private val EMPTY: Int = 99
        private var ONE_PREF = 0
        private var TWO_PREFS = 1
        private var THREE_PREFS = 2
        private var FOUR_PREFS = 3
        private var MOTIVATION_UPLOAD_PHOTO = 4
        private var MOTIVATION_FILL_PUBLIC_INFO = 5
        private var MOTIVATION_FILL_PRIVATE_INFO = 6
        private var MOTIVATION_BUY_YAMAX = 7
        private var MOTIVATION_BUY_YASTAR = 8
        private var MOTIVATION_BUY_INVISIBILITY = 9
        private var MOTIVATION_BUY_TRANSLATOR = 10
        private var MOTIVATION_VERIFY_ACCOUNT = 11
        private var MOTIVATION_BECOME_MODERATOR = 12
        private var JUST_USERS_TYPE = 13
        private var FREE_YASTAR_TYPE = 14
        private var FREE_CREDITS_TYPE = 15

        private var BIG= 1000
        private var BIG_SHAPED = 1001
        private var BIG_ANIM = 1002
        private var BIG_ANIM_WITH_STRAWBERRY = 1003
        private var MOTIVATION_SOCIAL = 1004
        private var MOTIVATION_BUY_YAMAX_RANDOM_1 = 1005
        private var MOTIVATION_BUY_YAMAX_RANDOM_2 = 1006
        private var MOTIVATION_BUY_YAMAX_RANDOM_3 = 1007
        private var MOTIVATION_BUY_YAMAX_RANDOM_4 = 1008
        private var MOTIVATION_BUY_YAMAX_RANDOM_5 = 1009
        private var LITTLE = 10000
        private var LITTLE_SHAPED = 10001
        private var LITTLE_ANIM = 10002
        private var LITTLE_ANIM_WITH_STRAWBERRY = 10003
    }


    /**
     * Banner holder whose only bound view is the textAD label; the whole item acts as the button.
     */
    class MotivationBuyYaMaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById<View>(R.id.textAD) as TextView

    }

    /**
     * Shared by the Random 2 and Random 3 banners, which bind only the action button.
     */
    private class MotivationBuyYaRandom2MaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvAction: TextView = view.findViewById<View>(R.id.tvAction) as TextView
    }

    /**
     * Banner holder for the yastar purchase banner; the whole item view is the click target.
     */
    class MotivationBuyYaStarHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById<View>(R.id.textAD) as TextView

    }


    /**
     * Binding has two halves. Banner positions, decided by isAdItemType, are bound by view type
     * and laid out full width. All other positions are profile cells, bound from the translated
     * profile and made clickable.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Glide.get returns the process-wide Glide instance. The memory category is therefore
        // raised for every image load in the app, not just this list, and it is set again on every
        // bind.
        Glide.get(holder.itemView.context).setMemoryCategory(MemoryCategory.HIGH)

        // Pagination check. For itemCount 50 and itemsLeftToStartNewLoad 5, binding any position
        // from 45 to 49 calls onReachingEnd, and binding 49 also calls onReachEnd. It fires on
        // every such bind, including rebinds while scrolling back and forth, so the listener has
        // to tolerate repeated calls. Nothing fires while countElemtOnInit() returns 0.
        if (reachEndOfListListener.countElemtOnInit() != 0 && position + itemsLeftToStartNewLoad >= itemCount) {
            reachEndOfListListener.onReachingEnd()
            if (position + 1 == itemCount) {
                reachEndOfListListener.onReachEnd()
            }
        }

        // The view type is read from the holder, so it matches the type the holder was created
        // with. Each branch's cast depends on that.
        val itemViewType = holder.itemViewType

        // Banner positions span every column of the staggered grid. The cast assumes a
        // StaggeredGridLayoutManager; with any other LayoutManager the item's layout params have a
        // different class and the cast throws.
        if(isAdItemType(position)) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true

            when {
                itemViewType == ONE_PREF -> {
                    // Match banners are interleaved with profiles, so the adapter position is
                    // converted to an index in listOfMatches before reading.
                    val indexInArrayOfMatches = indexInArrayOfMatches(position)
                    val match = listOfMatches[indexInArrayOfMatches]

                    // This logs on every bind, so a banner scrolled off and back on screen is
                    // logged again.
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to match.title)

                    val iHolder = holder as MatchWithOnePreferenceHolder
                    iHolder.tvSubtitle.text = match.title
                    iHolder.tvTitle.text = match.subTitle

                    iHolder.tvTitle.typeface = typeBold
                    iHolder.tvSubtitle.typeface = type
                    iHolder.textStart.typeface = type
                    iHolder.text.typeface = type

                    // The button label is changed only for sexId 2. Any other value keeps the
                    // label the layout declares.
                    if (myPublicProfile!!.getSexId() == 2) {
                        iHolder.textStart.text = App.getApplicationContext()!!.getString(R.string.send)
                    }

                    // The view type and the match's private preferences must agree. ONE_PREF reads
                    // index 0, TWO_PREFS reads 0 and 1, and THREE_PREFS and FOUR_PREFS read 0 to
                    // 2. A shorter list, or a null list or image, throws here.
                    Glide.with(holder.itemView.context)
                        .load(baseUrl + match.privatePreferences!!.get(0).image!!.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .into(iHolder.onePref)

                    // When the sender has no primary photo, the local anonymous drawable is shown
                    // instead of building a url.
                    if (match.fromUser?.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.fromUser!!.primaryPhoto!!.url + "100?Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.myImg)
                    } else {
                        // The placeholder is loaded without requestOptions or centerInside.
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.myImg)
                    }

                    if (match.toUser?.primaryPhoto?.url != null) {
                        // The other user's photo is requested with effect=blur, so the server does
                        // the blurring. The sender's own photo above is requested without it.
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + match.toUser!!.primaryPhoto!!.url + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .into(iHolder.userImg)
                    } else {
                        // The receiver's placeholder is not blurred, unlike the url branch above.
                        Glide.with(holder.itemView.context).load(R.drawable.anonym).into(iHolder.userImg)
                    }


                    iHolder.textStart.setOnClickListener {
                        // The tap action splits on the same sexId as the label. A sexId of 1 opens
                        // privateCallback with false as the flag; every other value, including 2,
                        // goes to sendMessCallBack. toUserId must be non-null by the time of the
                        // tap.
                        if (myPublicProfile!!.getSexId() == 1) {
                            privateCallback?.invoke(match.toUserId!!, false)
                        } else {
                            sendMessCallBack?.invoke(match.toUserId!!)
                        }
                    }
                }

                (itemViewType == TWO_PREFS) -> {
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
                    // The second preference image exists only for TWO_PREFS and larger types.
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
                    // Index 2 is the last preference read; FOUR_PREFS reads the same three
                    // indexes.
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
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "MOTIVATION_UPLOAD_PHOTO")

                    val iHolder = holder as MotivationUploadYourPhotoHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnChoose.typeface = type
                    iHolder.btnMake.typeface = type

                    // The callback receives the position captured at this bind. It is not
                    // refreshed if items shift without the row being rebound.
                    iHolder.btnChoose.setOnClickListener { choosePhotoCallback?.invoke(position) }

                    iHolder.btnMake.setOnClickListener { makePhotoCallback?.invoke(position) }
                }

                (itemViewType == MOTIVATION_FILL_PUBLIC_INFO) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_fill_public_info")

                    val iHolder = holder as MotivationFillYourPublicProfileHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnText.typeface = type

                    // For this banner the whole item is the click target, not a button inside it.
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

                    // Only the button reacts here; taps elsewhere on the banner do nothing.
                    iHolder.btnFill.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            clickMotivateDialog!!.EditAssociate()
                        }
                    })
                }

                (itemViewType == MOTIVATION_BUY_YAMAX) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax")

                    val iHolder = holder as MotivationBuyYaMaxHolder
                    iHolder.textAD.typeface = type

                    iHolder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            clickMotivateDialog!!.BuyYaMax()
                        }
                    })
                    // Recycled holders keep whatever visibility they last had, so it is restored
                    // on every bind of this type.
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

                    // verifyCallback receives the position captured at bind time, the same as the
                    // photo buttons.
                    iHolder.btnFill.setOnClickListener { verifyCallback?.invoke(position) }
                }

                (itemViewType == MOTIVATION_BECOME_MODERATOR) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_become_moderator")

                    val iHolder = holder as MotivationBecomeModeratorHolder
                    iHolder.text.typeface = typeBold
                    iHolder.text2.typeface = type
                    iHolder.btnFill.typeface = type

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
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random1")


                    val Holder = holder as MotivationBuyYaRandom1MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            mLastClickTime = SystemClock.elapsedRealtime()

                            clickMotivateDialog.BuyYaMax_WD(GetYamaxPageEnum.ACTIVATED_YAMAX)
                        }
                    })

                    // Visibility is restored on every bind because a recycled holder keeps its
                    // previous state.
                    Holder.itemView.setVisibility(View.VISIBLE)

                    // These options are applied after requestOptions, so where the two overlap
                    // their circle crop and error drawable take precedence.
                    val options : RequestOptions = RequestOptions.circleCropTransform()
                        .error(R.drawable.background_fill)

                    // The own avatar is built from apiChanger.getCurrentApi(), not from baseUrl.
                    // When the profile has no primary photo, the template inserts the text "null"
                    // into the url, the load fails, and the error drawable background_fill from
                    // the options below is shown.
                    Glide.with(holder.itemView.context).load(apiChanger.getCurrentApi() + myPublicProfile!!.getPrimaryPhoto()?.url + "100?Token=" + accessToken)
                        .apply(requestOptions)
                        .apply(options)
                        .centerInside()
                        .into(Holder.imgAvatar)

                    // getRandomImg is called once per slot, so each of the four images is
                    // requested separately.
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

                    // The typeface override runs over the whole item view after binding, in place
                    // of the per-view typeface assignments used by the other banners.
                    FontHelper.overrideTypeface(holder.itemView)

                }

                (itemViewType == MOTIVATION_BUY_YAMAX_RANDOM_2) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random 2")

                    val Holder = holder as MotivationBuyYaRandom2MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // The page value is what distinguishes this banner's purchase flow
                            // from Random 1 and Random 5, which pass ACTIVATED_YAMAX.
                            clickMotivateDialog.BuyYaMax_WD(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE);
                        }
                    })

                    Holder.itemView.setVisibility(View.VISIBLE)
                    FontHelper.overrideTypeface(holder.itemView)

                }

                (itemViewType == MOTIVATION_BUY_YAMAX_RANDOM_3) -> {
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random 3")

                    // Random 3 reuses the Random 2 holder class, so the view holder created for
                    // this view type must be a MotivationBuyYaRandom2MaxHolder. The two banners
                    // differ only in the page value passed to BuyYaMax_WD.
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
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_buy_yamax_random4")

                    val Holder = holder as MotivationBuyYaRandom4MaxHolder
                    Holder.tvAction.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Ignore repeated taps within two seconds
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                return
                            }
                            mLastClickTime = SystemClock.elapsedRealtime()

                            // Random 4 opens the same page as Random 2.
                            clickMotivateDialog!!.BuyYaMax_WD(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE)
                        }
                    })

                Holder.itemView.setVisibility(View.VISIBLE)

                val options : RequestOptions = RequestOptions.circleCropTransform()
                    .error(R.drawable.background_fill)

                Glide.with(holder.itemView.context).load(apiChanger.getCurrentApi() + myPublicProfile!!.getPrimaryPhoto()?.url + "100?Token=" + accessToken)
                    .apply(requestOptions)
                    .apply(options)
                    .centerInside()
                    .into(Holder.imgAvatar)

                // Random 4 fills only two image slots besides the avatar, and it passes true to
                // getRandomImg, whereas Random 1 passes false.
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
                    // Visibility and fonts are reset before the images load; both are independent
                    // of the image results.
                    Holder.itemView.setVisibility(View.VISIBLE)
                    FontHelper.overrideTypeface(holder.itemView)

                    val options : RequestOptions = RequestOptions.circleCropTransform()
                        .error(R.drawable.background_fill)

                    // This banner uses a "200" suffix in place of "100" and applies only the
                    // circle-crop options. requestOptions and centerInside are not used for any of
                    // its images.
                    Glide.with(holder.itemView.context).load(apiChanger.getCurrentApi() + myPublicProfile!!.getPrimaryPhoto()?.url + "200?Token=" + accessToken)
                        .apply(options)
                        .into(Holder.imgAvatar)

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
                    AmplUtil.log("Banner appear", AmplEventParam.screen_name to "people", AmplEventParam.banner_name to "motivation_social")

                    val Holder = holder as MotivationSocial
                    // The image resource is set on every bind, not only in the layout, so a
                    // recycled holder always shows this drawable.
                    Holder.imgAD.setImageResource(R.drawable.faces_get_50_credits)
                    Holder.itemView.setOnClickListener {
                        clickMotivateDialog.MotivationSocial()
                    }
                }

            }

        } else {
            // EMPTY rows return before the profile lookup, so they read nothing from
            // listOrProfiles and get no click handler.
            if(itemViewType == EMPTY) return

            // The adapter position is converted to an index in listOrProfiles, because banner
            // positions are interleaved with profiles.
            val indexInArrayOfProfiles = indexInArrayOfProfiles(position)
            // The result of ProfileService.translate in App.getLanguage(), not the raw list
            // element, is what gets displayed and what is passed to privateCallback. The
            // translation runs again on every bind.
            val profile = ProfileService.translate(listOrProfiles[indexInArrayOfProfiles], App.getLanguage())

            if(itemViewType == LITTLE) {

                val littleHolder: LittleHolder = holder as LittleHolder
                littleHolder.tvUserName.typeface = type
                littleHolder.tvUserName.text = profile!!.firstName
                // The extra padding is shown only when the item two positions earlier is a
                // full-span banner. It is reset to GONE otherwise, so recycled holders don't keep
                // the previous state.
                littleHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE

                if (isPrivate){
                    if (profile!!.primaryPhoto?.url != null) {
                        Glide.with(holder.itemView.context)
                            .load(baseUrl + (profile!!.primaryPhoto)!!.url?.trimEnd('0') + "100?effect=blur&Token=" + accessToken)
                            .apply(requestOptions)
                            .centerInside()
                            .listener(object : RequestListener<Drawable> {
                                // Both listener methods return false, so Glide goes on with its
                                // default handling: it sets the drawable on success and shows any
                                // configured error drawable on failure.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(littleHolder.ivUserPhoto)
                    } else {
                        // With no photo url there is nothing for the server to blur, so the
                        // anonymous placeholder is blurred locally with radius 5 and sampling 2
                        // before requestOptions are applied.
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .centerInside()
                            .into(littleHolder.ivUserPhoto)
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
                            .into(littleHolder.ivUserPhoto)
                    } else {
                        // In the non-private case the placeholder loads without requestOptions or
                        // centerInside, unlike the url branch just above.
                        Glide.with(holder.itemView.context).load(R.drawable.anonym)
                            .into(littleHolder.ivUserPhoto)
                    }
                }

            }else if (itemViewType == LITTLE_SHAPED){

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

                val littleAnimHolder: LittleAnimHolder = holder as LittleAnimHolder
                littleAnimHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                // The move field holds only the animation from the most recent bind. Each animated
                // holder starts its own freshly loaded heart_pulse animation.
                move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                // A view marked with transient state is not recycled normally by RecyclerView,
                // which keeps the pulsing view's animation from being cut off while it runs.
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

                val littleAnimWithStrawberryHolder: LittleAnimWithStrawberryHolder = holder as LittleAnimWithStrawberryHolder
                littleAnimWithStrawberryHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                // A fresh pulse animation is loaded for this holder; move is overwritten again by
                // the next animated bind.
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

                // Big cells bind like the little ones: padding, then name, then photo chosen by
                // isPrivate and by whether a url exists.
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

                val bigAnimHolder: BigAnimHolder = holder as BigAnimHolder
                bigAnimHolder.llPadding.visibility =
                    if( isAdItemType(position-2)) View.VISIBLE else View.GONE
                // Same pulse animation and transient-state marking as the little animated cell.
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

            // Every profile cell gets this click handler, whatever its size or animation variant.
            // The handler passes the translated profile's userId and isPassive to privateCallback.
            holder.itemView.setOnClickListener {
                // profile!! requires ProfileService.translate to return non-null. The click throws
                // if it did not.
                privateCallback?.invoke(profile!!.userId, profile.isPassive)
            }
        }
    }


}
