/*
 * Turns a list of activity-feed events into RecyclerView rows. getItemViewType maps each row's
 * numeric eventType to a view type, and onCreateViewHolder inflates the matching layout inside a
 * dedicated holder class. onBindViewHolder casts that holder back and fills in titles, fonts,
 * avatar and gift images through Glide, the pulsing badge, and click handlers. Image URLs join the
 * API base from APIChanger, a media path, a size suffix and the access token read when the adapter
 * was built. Taps go to the nullable constructor lambdas or to listener objects that receive this
 * adapter, and several handlers first remove the row from activityLineObjects and call
 * notifyItemRemoved.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.Constants
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.resources
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Adapter for the activity feed. Each row's view type selects one branch in onBindViewHolder, and
 * that branch casts the holder to a single class. The holder created for a view type must be that
 * class, or the cast throws ClassCastException. Rows are read by position from
 * activityLineObjects, and several branches remove from that same list when a reply button is
 * tapped.
 */
// Adapter for the activity line: its constructor with the callbacks, its service and token setup,
// the list setter, and the lookup of the view type per item.
class ActivityLineObjectAdapter(
    private val apiChanger: APIChanger,
    private val profileCallback: ((Long) -> Unit)? = null,
    private val chatcallback: ((Long, Long) -> Unit)? = null,
    private val giftCallBack: ((Long) -> Unit)? = null,
    private val invisCallback: ((Int) -> Unit)? = null,
    private val profilePrivateCallback: ((Long) -> Unit)? = null,
    private val callback: CallbackLineObject,
    private val giftReplyCallBack: ((Long, Int, Long) -> Unit)? = null,
    private val giftReplyCallBack2: ((Long, Long) -> Unit)? = null,
    internal val obtainCallBack: ((Int) -> Unit)? = null,
    internal val dialogCallBack: ((Int) -> Unit)? = null,
    private val giftedCallBack: ((Long) -> Unit)? = null,
    internal val dialogCallBack2: ((String, String, String) -> Unit)? = null,
    private val likeCallBack: ((ActivityLineObject) -> Unit)? = null

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The signed-in user's own profile, copied from App.publicProfile on each setList call.
     * Branches 5 and 12 dereference it with !! while binding, and branches 8, 9, 12, 20 and 22 do
     * so inside click handlers. A row of those types therefore throws NullPointerException, at
     * bind or at tap, if setList found no profile. Branches 111 to 114 guard the photo with ?. and
     * fall back to the placeholder.
     */
    var publicProfile: PublicProfile? = null

    /**
     * Event codes double as view types: for codes 1 to 25 the constant equals the eventType value.
     * onBindViewHolder switches on those same numbers written as literals, so changing a value
     * here without changing the literal there leaves those rows unbound. The 111 to 114 constants
     * lie outside the event-code range, so they cannot collide with a type taken straight from an
     * eventType.
     */
    companion object {
        const val TAG = "ActivityLineObject"
        const val PROFILE_CHANGED = 1
        const val PROFILE_NEW_PHOTO = 2
        const val OPENED_PRIVATE_PROFILE: Int = 3
        const val REQUESTED_PRIVATE_PROFILE: Int = 5
        const val CHATED: Int = 9
        /**
         * MATCH is shared by event 12 and by event 13 when the match has no private preferences,
         * so both render with item_for_matches_new and MatchHolder.
         */
        const val MATCH: Int = 12
        const val GIFTED: Int = 11
        /**
         * Rows of this type load no image and show no badge; their tap checks
         * publicProfile.isYaMaxEnabled before opening anything.
         */
        const val INVISIBLE_VISITED_PROFILE: Int = 8
        const val VISITED_PROFILE: Int = 7
        const val OPENED_PRIVATE_PROFILE_FOR_GIFT: Int = 4
        /**
         * LIKED is the only type whose tap passes the whole ActivityLineObject, to likeCallBack,
         * instead of a user id.
         */
        const val LIKED: Int = 14
        const val REQUESTED_PRIVATE_PROFILE_FOR_GIFT: Int = 6
        const val SUPER_LIKED: Int = 15
        const val REJECTED_ACCESS_TO_PRIVATE_PROFILE: Int = 19
        const val REJECTED_ACCESS_FOR_GIFT_TO_PRIVATE_PROFILE: Int = 20
        const val REQUESTED_EXCHANGE_PRIVATE_PROFILE: Int = 21
        const val REJECTED_EXCHANGE_PRIVATE_PROFILE: Int = 22
        const val ACCEPTED_EXCHANGE_PRIVATE_PROFILE: Int = 23
        const val REJECTED_ACCESS_BUT_GIFT: Int = 24
        const val YOU_OPENED_PROFILE_FOR_GIFT_WOULD_YOU_LIKE_TO_EXCHANGE: Int = 25
        /**
         * ONE_PREF to FOUR_PREFS are chosen only for event 13, and the last digit equals the size
         * of the match's privatePreferences list. For example, a list of three entries yields 113,
         * THREE_PREFS.
         */
        const val ONE_PREF: Int = 111
        const val FOUR_PREFS: Int = 114
        const val TWO_PREFS: Int = 112
        const val THREE_PREFS: Int = 113
    }
    /**
     * A host hook used by the invisible-visitor row. When publicProfile.isYaMaxEnabled is false, a
     * tap calls fragmentDialogShow instead of opening the profile. Unlike the optional lambdas,
     * the adapter takes it as a required constructor argument.
     */
    interface CallbackLineObject{
        fun fragmentDialogShow()
    }

    /**
     * The token is resolved once, when the adapter is constructed, through the app-wide Kodein
     * container reached from App.applicationContext; the !! throws if that context is still null.
     * Every network image URL appends this string after ?Token=. Because it is a val copied at
     * construction, a token refreshed later in LoginService reaches the rows only through a new
     * adapter instance.
     */
    val accessToken: String =
        LazyKodein(App.applicationContext!!.appKodein).instance<LoginService>().value.accessToken
    /**
     * Both service clients are resolved eagerly in the same way as the token, so Kodein must
     * already be able to supply them when the adapter is built. They are public properties,
     * available to any code that holds the adapter, including the listener objects constructed in
     * onBindViewHolder.
     */
    val yammyService: YammyService =
        LazyKodein(App.applicationContext!!.appKodein).instance<YammyService>().value
    val yammyService2: YammyService2 =
        LazyKodein(App.applicationContext!!.appKodein).instance<YammyService2>().value

    /**
     * The rows shown; onBindViewHolder and the reply click helpers remove answered rows from it.
     */
    internal var activityLineObjects: MutableList<ActivityLineObject> = ArrayList()
    /**
     * One Animation instance, loaded from R.anim.heart_pulse, is shared by all rows. Each branch
     * that starts the pulsing badge passes this same object to startAnimation rather than loading
     * a new animation per row.
     */
    private var move: Animation = AnimationUtils.loadAnimation(App.applicationContext!!, R.anim.heart_pulse)

    /**
     * These options are applied to most network image loads. DiskCacheStrategy.ALL lets Glide
     * store both the fetched data and the decoded result on disk. Glide keys a string model by the
     * whole string, and each URL ends with the token, so the same picture requested under a
     * different token is cached as a separate entry.
     */
    private val requestOptions:RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)




    /**
     * Installs the rows and refreshes the whole list. The parameter is only cast, not copied, so
     * the adapter keeps the caller's own list object and later removes items from it. A caller
     * that still holds that list sees rows vanish as reply buttons are tapped.
     */
    fun setList(activityLineObjects: List<ActivityLineObject>) {
        this.activityLineObjects = activityLineObjects as MutableList<ActivityLineObject>
        // publicProfile is re-read from App.publicProfile only here. A profile change made
        // elsewhere, such as a new primary photo or a YaMax flag, therefore reaches the rows only
        // after the next setList call.
        publicProfile = App.publicProfile
        // notifyDataSetChanged makes RecyclerView ask getItemViewType again for every position and
        // rebind all visible rows. A row whose eventType changed can therefore get a holder of a
        // different class.
        notifyDataSetChanged()
    }
    /**
     * Maps the row's eventType, a nullable Long, to a view type through a chain of equality
     * checks. For example, eventType 7L returns VISITED_PROFILE, which is 7. eventType 13L with a
     * match holding two private preferences returns TWO_PREFS, which is 112. A position outside
     * the list throws IndexOutOfBoundsException from the list lookup.
     */
    override fun getItemViewType(position: Int): Int {

        activityLineObjects.let {
            // The row is read fresh on every call. For event 13 the chain dereferences match and
            // privatePreferences with !!, so an event-13 row lacking either throws
            // NullPointerException while RecyclerView is laying out, before any binding happens.
            val activityLineObject = activityLineObjects[position]
            activityLineObject.eventType?.let {
                // The literals are Long (1L, 2L and so on) because eventType is a Long; Kotlin
                // does not allow == between a Long? and an Int literal.
                if (activityLineObject.eventType == 1L) {
                    return PROFILE_CHANGED
                } else if (activityLineObject.eventType == 2L) {
                    return PROFILE_NEW_PHOTO
                } else if (activityLineObject.eventType == 3L) {
                    return OPENED_PRIVATE_PROFILE
                } else if (activityLineObject.eventType == 4L) {
                    return OPENED_PRIVATE_PROFILE_FOR_GIFT
                } else if (activityLineObject.eventType == 5L) {
                    return REQUESTED_PRIVATE_PROFILE
                } else if (activityLineObject.eventType == 6L) {
                    return REQUESTED_PRIVATE_PROFILE_FOR_GIFT
                } else if (activityLineObject.eventType == 7L) {
                    return VISITED_PROFILE
                } else if (activityLineObject.eventType == 8L) {
                    return INVISIBLE_VISITED_PROFILE
                } else if (activityLineObject.eventType == 9L) {
                    return CHATED
                } else if (activityLineObject.eventType == 11L) {
                    return GIFTED
                } else if (activityLineObject.eventType == 12L) {
                    return MATCH
                } else if (activityLineObject.eventType == 13L) {
                    // A match without private preferences shows as a plain match; more than four has no layout.
                    return if(activityLineObject.match!!.privatePreferences!!.isEmpty()) MATCH else if(activityLineObject.match!!.privatePreferences!!.size==1) ONE_PREF else if(activityLineObject.match!!.privatePreferences!!.size==2) TWO_PREFS else if(activityLineObject.match!!.privatePreferences!!.size==3) THREE_PREFS else if(activityLineObject.match!!.privatePreferences!!.size==4) FOUR_PREFS else 0
                } else if (activityLineObject.eventType == 14L) {
                    return LIKED
                } else if (activityLineObject.eventType == 15L) {
                    return SUPER_LIKED
                }else if (activityLineObject.eventType == 19L) {
                    return REJECTED_ACCESS_TO_PRIVATE_PROFILE
                }else if (activityLineObject.eventType == 20L) {
                    return REJECTED_ACCESS_FOR_GIFT_TO_PRIVATE_PROFILE
                }else if (activityLineObject.eventType == 21L) {
                    return REQUESTED_EXCHANGE_PRIVATE_PROFILE
                }else if (activityLineObject.eventType == 22L) {
                    return REJECTED_EXCHANGE_PRIVATE_PROFILE
                }else if (activityLineObject.eventType == 23L) {
                    return ACCEPTED_EXCHANGE_PRIVATE_PROFILE
                }else if (activityLineObject.eventType == 24L) {
                    return REJECTED_ACCESS_BUT_GIFT
                }else if (activityLineObject.eventType == 25L) {
                    return YOU_OPENED_PROFILE_FOR_GIFT_WOULD_YOU_LIKE_TO_EXCHANGE
                }

            }
        }
        // Zero is the fallback for a null event type or a code with no case (10, 16 to 18,
        // above 25), and no constant above uses it.
        return 0
    }


    // Unknown view types get an empty holder instead of crashing.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Inflating with the parent and attachToRoot false gives each row the parent's layout
        // params while leaving the attaching to RecyclerView, which adds the view itself.
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        // Each branch's inflated root is cast to ViewGroup, so every listed layout needs a
        // ViewGroup at its root, or creating the holder throws ClassCastException.
        var convertView: View

        // View types map to layouts one to one, with two exceptions: the shared private-profile
        // layout noted below, and PROFILE_CHANGED and PROFILE_NEW_PHOTO, which both inflate
        // item_for_profile_changes_new. Those two wrap it in different holder classes that look up
        // the same four ids.
        when (viewType) {
            // The gifted row inflates the layout named for gift requests, and GiftedHolder
            // requires it to contain userImg, giftImg, title, subtitle, textLoock and img_anim.
            GIFTED -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_request_private_profile_for_gift_new, viewGroup, false
                ) as ViewGroup
                return GiftedHolder(
                    convertView
                )
            }
            // This branch also serves event 13 with an empty preference list, since
            // getItemViewType folds that case into MATCH.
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
            PROFILE_CHANGED -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_profile_changes_new, viewGroup, false
                ) as ViewGroup
                return ProfileChangedHolder(
                    convertView
                )
            }
            // ProfileNewPhotoHolder reads the same views as ProfileChangedHolder; only the class
            // differs, and that keeps the cast in onBindViewHolder's branch 2 valid.
            PROFILE_NEW_PHOTO -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_profile_changes_new, viewGroup, false
                ) as ViewGroup
                return ProfileNewPhotoHolder(
                    convertView
                )
            }
            // OPENED_PRIVATE_PROFILE, OPENED_PRIVATE_PROFILE_FOR_GIFT and ACCEPTED_EXCHANGE_PRIVATE_PROFILE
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
            // item_for_request_private_profile_new must also hold textGift and a LinearLayout
            // named layout_for_woman, which RequestedPrivateProfileHolder reads in its init.
            REQUESTED_PRIVATE_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_request_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RequestedPrivateProfileHolder(
                    convertView
                )
            }
            // Event 6 uses the ready-to-show gift layout; its holder needs giftImg next to the
            // accept and decline texts.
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
            // The invisible-visitor layout needs no photo or badge view, because
            // InvisibleVisitedProfileHolder reads only title, subtitle and text.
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
            REQUESTED_EXCHANGE_PRIVATE_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_request_exchange_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RequestExchangePrivateProfileHolder(
                    convertView
                )
            }
            REJECTED_EXCHANGE_PRIVATE_PROFILE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_rejected_exchange_private_profile_new, viewGroup, false
                ) as ViewGroup
                return RejectedExchangePrivateProfileHolder(
                    convertView
                )
            }
            ACCEPTED_EXCHANGE_PRIVATE_PROFILE -> {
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
            YOU_OPENED_PROFILE_FOR_GIFT_WOULD_YOU_LIKE_TO_EXCHANGE -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_you_opened_profile_for_gift_would_you_like_to_exchange,
                    viewGroup,
                    false
                ) as ViewGroup
                return YouOpenedProfileForGiftWouldYouLikeToExchangeHolder(
                    convertView
                )
            }
            // Each preference count has its own layout, item_for_one_al through item_for_four_al.
            // Each must carry onePrefs (plus twoPrefs and threePrefs where the holder reads them),
            // myImg, userImg, textStart, subTitle, the title and text ids, and a FrameLayout named
            // rootFrame.
            ONE_PREF -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_one_al, viewGroup, false
                ) as ViewGroup
                return OneMatchByPrivatePreferencesHolder(
                    convertView
                )
            }
            TWO_PREFS -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_two_al, viewGroup, false
                ) as ViewGroup
                return TwoMatchByPrivatePreferencesHolder(
                    convertView
                )
            }
            THREE_PREFS -> {
                convertView = layoutInflater.inflate(
                    R.layout.item_for_three_al, viewGroup, false
                ) as ViewGroup
                return ThreeMatchByPrivatePreferencesHolder(
                    convertView
                )
            }
            FOUR_PREFS -> {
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

    // Binds each activity row to its holder according to the row's view type.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row object is captured here and inside every click lambda below. Handlers therefore
        // act on this object even after earlier rows are removed, and removals go by value with
        // remove(activityLineObject) rather than by index.
        val activityLineObject = activityLineObjects[position]
        // The API base is fetched on every bind, so a base switched through APIChanger reaches
        // rows as they are rebound. Images already loaded keep the URL they were built with.
        val apiChange = apiChanger.getCurrentApi()
        // App.fontNormal and App.fontBold are read on each bind and applied to the text views each
        // branch touches. Titles get the bold face, except in rows 111 to 114, where subTitle is
        // the bold one.
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        // The switch uses holder.itemViewType, the type the holder was created with. Holders are
        // reused only within their own view type, so listeners set in a branch are overwritten by
        // that same branch on rebind. View type 0 and any unlisted value match no branch, so
        // NoCrashHolder rows stay blank.
        when (holder.itemViewType) {
            //новый лайк
            14 -> (holder as LikedHolder).apply {
                title.text = activityLineObject.title
                subtitle.text = activityLineObject.subTitle
                title.typeface = fontBold
                subtitle.typeface = fontNormal
                // Most branches share this badge rule. If the sender has a private profile,
                // img_anim is shown. If not, the badge is hidden, and any animation still running
                // from the row this recycled holder showed before is cleared. The pulse starts
                // only when the sender also has private-profile preferences. Example:
                // hasPrivateProfile true with preferences false leaves the badge visible but does
                // not start it here.
                if (activityLineObject.fromUser!!.hasPrivateProfile) {
                    imgAnim.visibility = View.VISIBLE
                } else {
                    imgAnim.clearAnimation()
                    imgAnim.visibility = View.GONE
                }
                if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                    imgAnim.visibility = View.VISIBLE
                    // Marking the view as having transient state tells RecyclerView that this
                    // holder's view is mid-animation. By default RecyclerView then declines to put
                    // such a holder back into its pool for reuse.
                    imgAnim.hasTransientState = true

                    imgAnim.startAnimation(move)
                }
                // A null mediaUrl loads the bundled placeholder instead. For example, base "B",
                // mediaUrl "M/" and token "T" give "BM/200?Token=T", so the size suffix is glued
                // straight onto the media path with no separator added here.
                if (activityLineObject.mediaUrl != null) {
                    Glide.with(itemView.context)
                        .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                        .apply(requestOptions)
                        .into(userImg)
                } else {
                    // Loading into the same ImageView cancels whatever request the recycled holder
                    // had started for it, so a late network image from the previous row cannot
                    // overwrite the placeholder. This load carries no requestOptions and uses
                    // Glide's default caching.
                    Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(userImg)
                }
                // Only in this branch does the tap hand the full row object to a callback rather
                // than an id.
                itemView.setOnClickListener { likeCallBack?.invoke(activityLineObject) }

            }
            // This branch has the same layout logic as event 14, but a tap opens the sender's
            // profile by fromUserId. That !! runs on tap, not on bind, so a missing id throws only
            // when the row is touched.
            15 -> {
                (holder as SuperLikedHolder).apply {
                    title.text = activityLineObject.title
                    subtitle.text = activityLineObject.subTitle
                    title.typeface = fontBold
                    subtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(userImg)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(userImg)
                    }

                    itemView.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }

                }
            }
            // Profile-changed rows (1) and new-photo rows (2) bind identically: title, subtitle,
            // badge, the sender's photo, and a whole-row tap that opens the sender's profile
            // through profileCallback.
            1 -> {

                (holder as ProfileChangedHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }

                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    itemView.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                }
            }
            2 -> {
                (holder as ProfileNewPhotoHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    itemView.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                }
            }
            // Rows 3, 4 and 23 follow the same pattern as rows 1 and 2, except that the whole-row
            // tap goes to profilePrivateCallback with the sender id.
            3 -> {
                (holder as OpenedPrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    itemView.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.fromUserId!!)}
                }
            }
            4 -> {
                (holder as OpenedPrivateProfileForGiftHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }
                    itemView.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.fromUserId!!)}
                }
            }
            5 -> {
                (holder as RequestedPrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal

                    // The three reply texts share the regular font. textGift is wired to an inline
                    // lambda, while textObtain and textDecline get listener objects.
                    textGift.typeface = fontNormal
                    textObtain.typeface = fontNormal
                    textDecline.typeface = fontNormal

                    // layout_for_woman is shown only when the own profile's sexId equals 2, and
                    // hidden otherwise. The explicit else matters because holders are recycled:
                    // without it, a view made visible for one row would stay visible for the next.
                    // publicProfile!! throws here, at bind time, if setList copied no profile.
                    if (publicProfile!!.sexId == 2)
                        layout_for_woman.visibility = View.VISIBLE
                    else layout_for_woman.visibility = View.GONE

                    // The gift reply removes this object from the list, reports the removal at the
                    // row's current adapter position, and then calls back. Removing from
                    // the list before notifyItemRemoved keeps the list size in step with the count
                    // RecyclerView expects after the notification.
                    textGift.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(holder.adapterPosition)
                        // giftReplyCallBack receives fromUserId as likeId and the row's id as
                        // billId; the middle argument is the bound row position.
                        giftReplyCallBack?.invoke(activityLineObject.fromUserId!!, position, activityLineObject.id!!)

                    }

                    // Accept and decline answer the request on the server (ReplyRequest); the row
                    // goes once the server agrees.
                    textObtain.setOnClickListener(AcceptClickListener(this@ActivityLineObjectAdapter, activityLineObject, position, holder))

                    // Both listener objects are built fresh on every bind and replace the previous
                    // listeners. A recycled holder therefore carries no handler tied to the row it
                    // showed before. Each receives the adapter, the row, its bind-time position
                    // and this holder.
                    textDecline.setOnClickListener(DeclineClickListener(this@ActivityLineObjectAdapter, activityLineObject, position, holder))
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                }
            }
            6 -> {
                (holder as RequestedPrivateProfileForGiftHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal

                    textObtain.typeface = fontNormal
                    textDecline.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }

                    // The gift picture uses the 500 size suffix rather than 200. Each step of
                    // gift?.image?.url is guarded, so a row without a gift, image or url shows the
                    // avatar placeholder in the gift slot.
                    if (activityLineObject.gift?.image?.url != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.gift?.image?.url + "500?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(giftImg)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(giftImg)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }


                    // Type 6 replies answer the request for a gift on the server.
                    textObtain.setOnClickListener(ActivityLineObjectAdapterOnBindViewHolder57(this@ActivityLineObjectAdapter, activityLineObject, position, holder))
                    // The decline listener for type 6 receives no holder, unlike the accept
                    // listener beside it, only the adapter, the row and the bind-time position.
                    textDecline.setOnClickListener(ActivityLineObjectAdapterOnBindViewHolder58(this@ActivityLineObjectAdapter, activityLineObject, position))


                }
            }
            7 -> {
                (holder as VisitedProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    // Visitor rows open the ordinary profile through profileCallback, whereas rows
                    // 3 and 4 go through profilePrivateCallback.
                    itemView.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                }
            }
            8 -> {
                (holder as InvisibleVisitedProfileHolder).apply {
                    // The title comes from a fixed string resource rather than the row's title,
                    // looked up through the imported resources helper with this holder. The !!
                    // throws if that helper returns null.
                    tvTitle.text = resources(holder)!!.getString(R.string.invisible_title)
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    // This branch loads no image and runs no badge logic, since its holder has
                    // neither a photo nor an img_anim field.
                    tvSubtitle.typeface = fontNormal
                    text.typeface = fontNormal



                    itemView.setOnClickListener {
                        // The YaMax check runs at tap time, so it reflects publicProfile as last
                        // copied by setList, not the value it had when the row was bound.
                        if (publicProfile!!.isYaMaxEnabled) {
                            profileCallback?.invoke(activityLineObject.fromUserId!!)
                        } else callback.fragmentDialogShow()
                    }
                }
            }
            12 -> {
                (holder as MatchHolder).apply {
                    // Title and subtitle are crossed here: the row's title text goes into the
                    // subTitle view and its subTitle into the title view, which gets the bold
                    // font.
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle
                    title.typeface = fontBold
                    simpleText.typeface = fontNormal
                    subTitle.typeface = fontNormal

                    // The own photo uses the primary photo with the 200 suffix. The inner !! on
                    // primaryPhoto follows the null check on the same line, while publicProfile!!
                    // itself throws if setList copied no profile.
                    if ( publicProfile!!.primaryPhoto != null)
                        Glide.with(itemView.context)
                            .load( "$apiChange${publicProfile!!.primaryPhoto!!.url}200?Token=$accessToken")
                            .apply(requestOptions)
                            .into(ivMyImage)
                    else
                        Glide.with(itemView.context).load(R.drawable.placeholder_avatar).into(ivMyImage)

                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserImage)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserImage)
                    }


                    title.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    ivUserImage.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    subTitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    // The title, subtitle and other user's photo open the profile of fromUserId.
                    // The start-chat text instead opens a chat with toUserId and the own userId,
                    // so the two actions read different id fields of the row.
                    simpleText.setOnClickListener { chatcallback?.invoke(activityLineObject.toUserId!!, publicProfile!!.userId) }


                }
            }
            9 -> (holder as ChatedHolder).apply {
                title.text = activityLineObject.title
                subtitle.text = activityLineObject.subTitle
                title.typeface = fontBold
                subtitle.typeface = fontNormal
                if (activityLineObject.mediaUrl != null) {
                    Glide.with(itemView.context)
                        .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                        .apply(requestOptions)
                        .into(userImg)
                } else {
                    Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(userImg)
                }
                // A tap anywhere on the chat row calls chatcallback with the sender id first and
                // the own id second. Rows 20 and 22 use the same pair; row 12 puts toUserId in the
                // first slot.
                itemView.setOnClickListener {
                    chatcallback?.invoke(
                        activityLineObject.fromUserId!!,
                        publicProfile!!.userId
                    )
                }
            }
            11 -> (holder as GiftedHolder).apply {
                title.text = activityLineObject.title
                subtitle.text = activityLineObject.subTitle
                if (activityLineObject.fromUser!!.hasPrivateProfile) {
                    imgAnim.visibility = View.VISIBLE
                } else {
                    imgAnim.clearAnimation()
                    imgAnim.visibility = View.GONE
                }
                if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                    imgAnim.visibility = View.VISIBLE
                    imgAnim.hasTransientState = true

                    imgAnim.startAnimation(move)
                }
                if (activityLineObject.mediaUrl != null) {
                    Glide.with(itemView.context)
                        .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                        .apply(requestOptions)
                        .into(userImg)
                } else {
                    Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(userImg)
                }
                if (activityLineObject.gift?.image?.url != null) {
                    Glide.with(itemView.context)
                        .load(apiChange + activityLineObject.gift?.image?.url + "500?Token=" + accessToken)
                        .apply(requestOptions)
                        .into(giftImg)
                } else {
                    Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(giftImg)
                }
                // Here the fonts are set after the image loads, unlike most branches; the two
                // steps are independent, so the order does not change the result.
                title.typeface = fontBold
                subtitle.typeface = fontNormal
                textLoock.typeface = fontNormal
                userImg.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                title.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                subtitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                // textLoock hands the sender id to giftedCallBack, while the photo, title and
                // subtitle open the profile. This branch sets no whole-row listener, so taps
                // elsewhere on the card do nothing.
                textLoock.setOnClickListener { giftedCallBack?.invoke(activityLineObject.fromUserId!!) }
            }
            //открытие доступа к профилю
            21 -> {
                (holder as RequestExchangePrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textDecline.typeface = fontNormal
                    textObtain.typeface = fontNormal

                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    // Rows 21, 22, 24 and 25 attach profile taps separately to the title, subtitle
                    // and photo rather than to itemView. The reply buttons are left to handle
                    // their own taps.
                    tvTitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    tvSubtitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    ivUserPhoto.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }

                    // The exchange is answered on the server; accepting it may need YaMax (555).
                    textDecline.setOnClickListener(ActivityLineObjectAdapterOnBindViewHolder47(this@ActivityLineObjectAdapter, activityLineObject, position))

                    // Accept receives this holder while decline does not, the same split as row 6.
                    textObtain.setOnClickListener(ActivityLineObjectAdapterOnBindViewHolder48(this@ActivityLineObjectAdapter, activityLineObject, position, holder))

                }
            }
            //Запрос доступа к профилю
            19 -> {
                (holder as RejectedAccessToPrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textSend.typeface = fontNormal


                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    // A tap anywhere on this row removes it first, then passes the request level
                    // and the sender id to giftReplyCallBack2. The level is converted with toLong
                    // to fit the callback's first Long parameter. If the callback is null the row
                    // still disappears. The !! checks run after the removal, so a missing level or
                    // id throws with the row already gone.
                    itemView.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(holder.adapterPosition)
                        giftReplyCallBack2?.invoke(
                            activityLineObject.privateProfileRequestLevel!!.toLong(),
                            activityLineObject.fromUserId!!
                        )
                    }

                }
            }
            //Отказ в доступе к приватному профилудругого пользователя
            20 -> {
                (holder as RejectedAccessForGiftToPrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textStart.typeface = fontNormal


                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    tvTitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    tvSubtitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    ivUserPhoto.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    // textStart opens a chat with the sender. Unlike row 19, nothing in this
                    // branch removes the row.
                    textStart.setOnClickListener {
                        chatcallback?.invoke(
                            activityLineObject.fromUserId!!,
                            publicProfile!!.userId
                        )
                    }

                }
            }
            23 -> {
                (holder as AcceptedExchangePrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    itemView.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.fromUserId!!) }
                }
            }
            //отказ попытка входа в приватный профиль красива отправка подарка
            24 -> {
                (holder as RejectedAccessButGiftHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal

                    textObtain.typeface = fontNormal
                    textDecline.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    // As in rows 6 and 11, the gift picture is requested at size 500, with the
                    // placeholder when any part of the gift path is null.
                    if (activityLineObject.gift?.image?.url != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.gift?.image?.url + "500?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(giftImg)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(giftImg)
                    }

                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    tvTitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    tvSubtitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!)  }
                    ivUserPhoto.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!)  }

                    textObtain.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(holder.adapterPosition)
                        // Accepting sends ACCESS_LIKED_BUT_GIFT and requires a non-null
                        // giftReplyCallBack; the row is already gone when a missing one throws.
                        giftReplyCallBack!!.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_LIKED_BUT_GIFT,
                            activityLineObject.id!!
                        )
                    }

                    // Decline only removes the row from the list and notifies RecyclerView. No
                    // callback or listener object runs, so nothing in this handler passes the
                    // refusal on.
                    textDecline.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(holder.adapterPosition)

                    }

                }
            }
            25 -> {
                (holder as YouOpenedProfileForGiftWouldYouLikeToExchangeHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textDecline.typeface = fontNormal
                    textObtain.typeface = fontNormal

                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }


                    tvTitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    tvSubtitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!)  }
                    ivUserPhoto.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!)  }

                    // The same exchange answers as the type 21 buttons.
                    textDecline.setOnClickListener(ActivityLineObjectAdapterOnBindViewHolder47(this@ActivityLineObjectAdapter, activityLineObject, position))

                    textObtain.setOnClickListener(ActivityLineObjectAdapterOnBindViewHolder48(this@ActivityLineObjectAdapter, activityLineObject, position, holder))


                }
            }
            //отказ попытка входа в профиль с просьбой об обмене
            22 -> {
                (holder as RejectedExchangePrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textStart.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.clearAnimation()
                        imgAnim.visibility = View.GONE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(requestOptions)
                            .into(ivUserPhoto)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserPhoto)
                    }

                    tvTitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                    tvSubtitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!)  }
                    ivUserPhoto.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!)  }
                    // Row 22 has the same tap layout as row 20: chat on textStart, and the profile
                    // on the title, subtitle and photo.
                    textStart.setOnClickListener {
                        chatcallback?.invoke(
                            activityLineObject.fromUserId!!,
                            publicProfile!!.userId
                        )
                    }

                }
            }

            //MATCHING
            111 -> {
                (holder as OneMatchByPrivatePreferencesHolder).apply {
                    // Preference-match rows cross the texts as row 12 does, but here subTitle gets
                    // the bold font and title the regular one.
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle

                    // The other user's photo is blurred through BlurTransformation. This
                    // one-preference branch applies only the blur options, so the load uses
                    // Glide's default disk caching rather than requestOptions, unlike rows 112 to
                    // 114.
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(10, 3)))
                            .into(ivUserImage)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserImage)
                    }

                    // The own photo here has no size suffix, only ?Token=. For example, base "B"
                    // and url "U/" give "BU/?Token=T", whereas row 12 requests "BU/200?Token=T"
                    // for the same photo.
                    if (publicProfile?.primaryPhoto?.url != null) {
                        Glide.with(itemView.context)
                            .load( "$apiChange${publicProfile!!.primaryPhoto!!.url}?Token=$accessToken")
                            .apply(requestOptions)
                            .into(ivMyImage)
                    } else Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(ivMyImage)

                    // The first preference image is read with !! on match, privatePreferences and
                    // image. getItemViewType chose 111 only after finding exactly one entry, so
                    // index 0 exists, but a null image or url in it throws here.
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivOnePref)

                    title.typeface = fontNormal
                    subTitle.typeface = fontBold

                    textStart.typeface = fontNormal
                    text.typeface = fontNormal

                    // Every tap target, including the whole rootFrame, opens the private profile
                    // of toUserId rather than the sender's profile.
                    rootFrame.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    subTitle.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    title.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    textStart.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                }
            }
            112 -> {
                (holder as TwoMatchByPrivatePreferencesHolder).apply {
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle


                    if (activityLineObject.mediaUrl != null) {
                        // The blur is applied first. requestOptions sets no transformation, so
                        // applying it afterwards keeps the blur.
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(10, 3)))
                            .apply(requestOptions)
                            .into(ivUserImage)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserImage)
                    }
                    if (publicProfile?.primaryPhoto?.url != null) {
                        Glide.with(itemView.context)
                            .load( "$apiChange${publicProfile!!.primaryPhoto!!.url}?Token=$accessToken")
                            .apply(requestOptions)
                            .into(ivMyImage)
                    } else Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(ivMyImage)
                    // Each preference slot in types 112 to 114 shows the preference at its own
                    // index; the view type guarantees the list holds that many entries.
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivOnePref)

                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![1].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivTwoPref)

                    title.typeface = fontNormal
                    subTitle.typeface = fontBold

                    textStart.typeface = fontNormal
                    text.typeface = fontNormal

                    rootFrame.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    subTitle.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    title.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    textStart.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                }
            }
            113 -> {
                (holder as ThreeMatchByPrivatePreferencesHolder).apply {
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle
                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(10, 3)))
                            .apply(requestOptions)
                            .into(ivUserImage)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserImage)
                    }
                    if (publicProfile?.primaryPhoto?.url != null) {
                        Glide.with(itemView.context)
                            .load( "$apiChange${publicProfile!!.primaryPhoto!!.url}?Token=$accessToken")
                            .apply(requestOptions)
                            .into(ivMyImage)
                    } else Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(ivMyImage)
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivOnePref)
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![1].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivTwoPref)
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![2].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivThreePref)
                    title.typeface = fontNormal
                    subTitle.typeface = fontBold

                    textStart.typeface = fontNormal
                    text.typeface = fontNormal

                    // As in rows 111 and 112, all four targets forward toUserId to
                    // profilePrivateCallback; only the order of the assignments differs.
                    subTitle.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    title.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }

                    rootFrame.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    textStart.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                }
            }
            114 -> {
                (holder as FourMatchByPrivatePreferencesHolder).apply {
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle

                    if (activityLineObject.mediaUrl != null) {
                        Glide.with(itemView.context)
                            .load(apiChange + activityLineObject.mediaUrl + "200?Token=" + accessToken)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(10, 3)))
                            .apply(requestOptions)
                            .into(ivUserImage)
                    } else {
                        Glide.with(itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(ivUserImage)
                    }
                    if (publicProfile?.primaryPhoto?.url != null) {
                        Glide.with(itemView.context)
                            .load( "$apiChange${publicProfile!!.primaryPhoto!!.url}?Token=$accessToken")
                            .apply(requestOptions)
                            .into(ivMyImage)
                    } else Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(ivMyImage)
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivOnePref)
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![1].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivTwoPref)
                    // This branch binds preference indices 0 to 2 into three slots.
                    // FourMatchByPrivatePreferencesHolder declares no field for a fourth image.
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![2].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivThreePref)
                    title.typeface = fontNormal
                    subTitle.typeface = fontBold

                    textStart.typeface = fontNormal
                    text.typeface = fontNormal

                    subTitle.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    title.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }


                    rootFrame.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    textStart.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list gives zero rows.
        return activityLineObjects.size
    }

    /**
     * Views are looked up once in init and kept, so binding does no findViewById. Each lookup is
     * cast with as, which throws when the layout lacks the id or holds a different kind of view
     * under it.
     */
    class RequestedPrivateProfileHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView
        internal var textGift:TextView
        internal var tvSubtitle:TextView
        internal var textDecline:TextView
        internal var textObtain:TextView
        internal var imgAnim:ImageView

        /**
         * Branch 5 toggles the visibility of this field. It must be a LinearLayout in
         * item_for_request_private_profile_new.
         */
        internal var layout_for_woman: LinearLayout

        init {
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle = view.findViewById(R.id.subtitle) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
            this.textDecline = view.findViewById(R.id.textDecline) as TextView
            this.textObtain = view.findViewById(R.id.textObtain) as TextView
            this.textGift = view.findViewById(R.id.textGift) as TextView
            this.layout_for_woman = view.findViewById(R.id.layout_for_woman) as LinearLayout
        }

    }

    /**
     * Holder for the gift request row. giftImg receives the size-500 gift picture, and textObtain
     * and textDecline receive the type 6 listener objects.
     */
    class RequestedPrivateProfileForGiftHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var giftImg:ImageView
        internal var tvTitle:TextView
        internal var tvSubtitle:TextView
        internal var textDecline:TextView
        internal var textObtain:TextView
        internal var imgAnim: ImageView
        init {
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.giftImg = view.findViewById(R.id.giftImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle = view.findViewById(R.id.subtitle) as TextView
            this.textDecline = view.findViewById(R.id.textDecline) as TextView
            this.textObtain = view.findViewById(R.id.textObtain) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
        }
    }

    /**
     * Visitor holder, reading the same four ids as the profile-change holders and bound by branch
     * 7.
     */
    class VisitedProfileHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView
        internal var tvSubtitle:TextView
        internal var imgAnim: ImageView
        init {
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle= view.findViewById(R.id.subtitle) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
        }
    }

    /**
     * Used only by view type 3. Types 4 and 23 have their own classes with identical fields over
     * the same layout, and each branch casts to its own class.
     */
    class OpenedPrivateProfileHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView
        internal var tvSubtitle:TextView
        internal var imgAnim:ImageView
        init {
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle= view.findViewById(R.id.subtitle) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
        }
    }


    class ProfileChangedHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView

        internal var tvSubtitle:TextView

        internal var imgAnim: ImageView

        init {
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle = view.findViewById(R.id.subtitle) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
        }
    }

    class ProfileNewPhotoHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView

        internal var tvSubtitle:TextView
        internal var imgAnim:ImageView
        init {
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle = view.findViewById(R.id.subtitle) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as  ImageView
        }
    }

    class OpenedPrivateProfileForGiftHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView

        internal var tvSubtitle:TextView

        internal var imgAnim:ImageView
        init {
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle = view.findViewById(R.id.subtitle) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
        }
    }

    class ChatedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var userImg: ImageView
        internal var title: TextView
        internal var subtitle: TextView


        init {
            userImg = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
            // Ids come from three R classes (this package's, com.velrato.yammydating and
            // com.facebook), so the layout must use ids that resolve to these exact constants.
            title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
            subtitle = view.findViewById<TextView>(R.id.subtitle) as TextView
        }
    }

    class MatchHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var simpleText: TextView
        internal var ivMyImage: ImageView
        internal var ivUserImage: ImageView
        internal val title: TextView
        internal val subTitle: TextView


        init {
            // ivMyImage is read from the myImg id and ivUserImage from userImg. The preference
            // holders below take the reverse pairing. Branch 12 puts the own photo into ivMyImage.
            ivMyImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.myImg) as ImageView
            ivUserImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
            simpleText = view.findViewById<TextView>(com.velrato.yammydating.R.id.textStart) as TextView
            title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
            subTitle = view.findViewById<TextView>(com.velrato.yammydating.R.id.subTitle) as TextView

        }
    }

    /**
     * textLoock is the button that branch 11 wires to giftedCallBack. giftImg is looked up through
     * this package's R while userImg is not.
     */
    class GiftedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var userImg: ImageView
        internal var title: TextView
        internal var subtitle: TextView
        internal var textLoock: TextView
        internal var imgAnim: ImageView
        internal var giftImg: ImageView

        init {
            userImg = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
            giftImg = view.findViewById<ImageView>(R.id.giftImg) as ImageView
            title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
            subtitle = view.findViewById<TextView>(R.id.subtitle) as TextView
            textLoock = view.findViewById<TextView>(R.id.textLoock) as TextView
            imgAnim = view.findViewById<ImageView>(R.id.img_anim) as ImageView
        }
    }

    class OneMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView
        internal var ivMyImage: ImageView
        internal var ivOnePref: ImageView
        internal var textStart: TextView
        internal var title: TextView
        internal var subTitle: TextView
        internal var text: TextView
        internal var rootFrame: FrameLayout


        init {
            // Here ivMyImage is taken from the userImg id and ivUserImage from myImg. The own
            // photo bound to ivMyImage therefore lands in the view with id userImg, and the same
            // pairing holds in the two-, three- and four-preference holders.
            ivMyImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
            ivUserImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.myImg) as ImageView
            ivOnePref = view.findViewById<ImageView>(com.velrato.yammydating.R.id.onePrefs) as ImageView
            textStart = view.findViewById<TextView>(com.velrato.yammydating.R.id.textStart) as TextView
            title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
            subTitle = view.findViewById<TextView>(com.velrato.yammydating.R.id.subTitle) as TextView
            text = view.findViewById<TextView>(com.facebook.R.id.text) as TextView
            // rootFrame comes from this package's R and must be a FrameLayout; branches 111 to 114
            // give it the whole-card tap.
            rootFrame = view.findViewById<FrameLayout>(R.id.rootFrame) as FrameLayout
        }
    }

    class TwoMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView
        internal var ivMyImage: ImageView
        internal var ivOnePref: ImageView
        internal var ivTwoPref: ImageView
        internal var textStart: TextView
        internal var title: TextView
        internal var subTitle: TextView
        internal var text: TextView
        internal var rootFrame: FrameLayout


        init {
            ivMyImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
            ivUserImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.myImg) as ImageView
            ivOnePref = view.findViewById<ImageView>(com.velrato.yammydating.R.id.onePrefs) as ImageView
            ivTwoPref = view.findViewById<ImageView>(com.velrato.yammydating.R.id.twoPrefs) as ImageView
            textStart = view.findViewById<TextView>(com.velrato.yammydating.R.id.textStart) as TextView
            title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
            subTitle = view.findViewById<TextView>(com.velrato.yammydating.R.id.subTitle) as TextView
            text = view.findViewById<TextView>(com.facebook.R.id.text) as TextView
            rootFrame = view.findViewById<FrameLayout>(R.id.rootFrame) as FrameLayout
        }
    }

    /**
     * There are no image fields, because the invisible-visitor row shows only text. The holder
     * also has no img_anim, which is why branch 8 skips the badge logic.
     */
    class InvisibleVisitedProfileHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvTitle: TextView
        internal var tvSubtitle: TextView
        internal var text: TextView


        init {
            tvTitle = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
            tvSubtitle = view.findViewById<TextView>(R.id.subtitle) as TextView
            text = view.findViewById<TextView>(com.facebook.R.id.text) as TextView
        }
    }

    /**
     * Property initializers take the place of the init block used above. They run in declaration
     * order during construction and fail the same way for a missing id.
     */
    class LikedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var userImg: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subtitle: TextView = view.findViewById<View>(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView
    }

    class SuperLikedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var userImg: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subtitle: TextView = view.findViewById<View>(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView
    }

    class RejectedAccessToPrivateProfileHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var tvTitle: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var textSend: TextView = view.findViewById<View>(R.id.textSend) as TextView
        internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView
    }

    class FourMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This holder uses the same crossed pairing of myImg and userImg as the one- and
         * two-preference holders.
         */
        internal var ivUserImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.myImg) as ImageView
        internal var ivMyImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var ivOnePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.onePrefs) as ImageView
        internal var ivTwoPref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.twoPrefs) as ImageView
        /**
         * threePrefs is the last preference slot this holder exposes.
         */
        internal var ivThreePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.threePrefs) as ImageView
        internal var textStart: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.textStart) as TextView
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subTitle: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.subTitle) as TextView
        internal var text: TextView = view.findViewById<View>(com.facebook.R.id.text) as TextView
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
    }

    class ThreeMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.myImg) as ImageView
        internal var ivMyImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var ivOnePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.onePrefs) as ImageView
        internal var ivTwoPref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.twoPrefs) as ImageView
        internal var ivThreePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.threePrefs) as ImageView
        internal var textStart: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.textStart) as TextView
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subTitle: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.subTitle) as TextView
        internal var text: TextView = view.findViewById<View>(com.facebook.R.id.text) as TextView
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
    }

    /**
     * Without explicit casts, findViewById takes its type parameter from the declared property
     * type. Kotlin null-checks the platform-typed result on assignment, so a missing id still
     * fails at construction.
     */
    class RejectedAccessForGiftToPrivateProfileHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var ivUserPhoto: ImageView  = view.findViewById(R.id.userImg)
        internal var tvTitle: TextView          = view.findViewById(R.id.title)
        internal var tvSubtitle: TextView       = view.findViewById(R.id.subtitle)
        internal var textStart: TextView        = view.findViewById(R.id.textStart)
        internal var imgAnim: ImageView         = view.findViewById(R.id.img_anim)

    }

    /**
     * Branch 21 binds this holder, and branch 25's holder below has the same field set, which lets
     * both branches share listener classes 47 and 48.
     */
    class RequestExchangePrivateProfileHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var ivUserPhoto: ImageView     = view.findViewById(R.id.userImg)
        internal var tvTitle: TextView          = view.findViewById(R.id.title)
        internal var tvSubtitle: TextView       = view.findViewById(R.id.subtitle)
        internal var textDecline: TextView      = view.findViewById(R.id.textDecline)
        internal var textObtain: TextView       = view.findViewById(R.id.textObtain)
        internal var imgAnim: ImageView         = view.findViewById(R.id.img_anim)

    }

    class RejectedExchangePrivateProfileHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var ivUserPhoto: ImageView     = view.findViewById(R.id.userImg)
        internal var tvTitle: TextView          = view.findViewById(R.id.title)
        internal var tvSubtitle: TextView       = view.findViewById(R.id.subtitle)
        internal var textStart: TextView        = view.findViewById(R.id.textStart)
        internal var imgAnim: ImageView         = view.findViewById(R.id.img_anim)

    }

    class AcceptedExchangePrivateProfileHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var ivUserPhoto: ImageView     = view.findViewById(R.id.userImg)
        internal var tvTitle: TextView          = view.findViewById(R.id.title)
        internal var tvSubtitle: TextView       = view.findViewById(R.id.subtitle)
        internal var imgAnim: ImageView         = view.findViewById(R.id.img_anim)

    }


    /**
     * Holder for row 24. Its textObtain and textDecline are wired to inline lambdas that remove
     * the row before anything else runs.
     */
    class RejectedAccessButGiftHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var ivUserPhoto: ImageView     = view.findViewById(R.id.userImg)
        internal var tvTitle: TextView          = view.findViewById(R.id.title)
        internal var tvSubtitle: TextView       = view.findViewById(R.id.subtitle)
        internal var textObtain: TextView       = view.findViewById(R.id.textObtain)
        internal var textDecline: TextView      = view.findViewById(R.id.textDecline)
        internal var imgAnim: ImageView         = view.findViewById(R.id.img_anim)
        /**
         * Like the other gift rows, this holder also binds a gift image.
         */
        internal var giftImg: ImageView         = view.findViewById(R.id.giftImg)

    }

    /**
     * The fields match RequestExchangePrivateProfileHolder, so branch 25 binds this holder with
     * the same code and listener classes as branch 21.
     */
    class YouOpenedProfileForGiftWouldYouLikeToExchangeHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var ivUserPhoto: ImageView     = view.findViewById(R.id.userImg)
        internal var tvTitle: TextView          = view.findViewById(R.id.title)
        internal var tvSubtitle: TextView       = view.findViewById(R.id.subtitle)
        internal var textDecline: TextView      = view.findViewById(R.id.textDecline)
        internal var textObtain: TextView       = view.findViewById(R.id.textObtain)
        internal var imgAnim: ImageView         = view.findViewById(R.id.img_anim)

    }


    /**
     * Wraps the empty FrameLayout built for unknown view types. onBindViewHolder has no branch for
     * such types, so these rows stay blank.
     */
    class NoCrashHolder(view: View) : RecyclerView.ViewHolder(view)
}

// View has hasTransientState()/setHasTransientState() but no property of that name.
private var View.hasTransientState: Boolean
    get() = hasTransientState()
    set(value) = setHasTransientState(value)
