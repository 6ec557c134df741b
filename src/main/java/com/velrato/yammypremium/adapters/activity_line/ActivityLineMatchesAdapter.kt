/*
 * Shows a list of Match records as RecyclerView rows, choosing one of five row layouts, or an
 * empty fallback row, by how many private preferences each match carries. Profile and preference
 * images load through Glide from URLs built from the current API base and the login access token.
 * setList must run first: it stores the list in reversed order along with the translated
 * PublicProfile that the preference rows read when they bind and when they are tapped. getAfter
 * and getBefore read the eventDate at the two ends of that list, and addAfter and addBefore add
 * later pages at the front or the back, skipping ids already held. Row taps go to the optional
 * constructor callbacks, and a null callback makes a tap do nothing.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Match
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.getTranlited

/**
 * All four callbacks default to null and are called through ?.invoke, so a caller passes only the
 * ones it needs. profilePublicCallback and chatcallback are used only by the plain match row.
 * profilePrivateCallback and sendMessageCallback are used only by the preference rows.
 */
class ActivityLineMatchesAdapter(
    private val apiChanger: APIChanger,
    private val chatcallback: ((toUserId: Long, fromUserId: Long) -> Unit)? = null,
    private val profilePrivateCallback: ((id: Long) -> Unit)? = null,
    private val profilePublicCallback: ((id: Long) -> Unit)? = null,
    private val sendMessageCallback: ((id: Long) -> Unit)? = null
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the rows in display order, which is the reverse of the list last passed to setList.
     * Pages from addAfter go at the front and pages from addBefore at the end. setList replaces
     * this object with a new list built by reversed().toMutableList().
     */
    private var activityLineMatches = mutableListOf<Match>()
    /**
     * Every preference-row bind and tap reads this with !!, so binding a preference row before
     * setList throws a NullPointerException.
     */
    var publicProfile: PublicProfile? = null
    /**
     * Replaces the whole list and redraws every row through notifyDataSetChanged. Example: given
     * matches A, B, C, the rows show C, B, A, so getAfter then returns C's eventDate.
     */
    fun setList(activityLineMatches: List<Match>, publicProfile: PublicProfile) {
        this.activityLineMatches = activityLineMatches.reversed().toMutableList()
        this.publicProfile = publicProfile
        // The raw profile assigned on the line above is replaced at once by the result of
        // ProfileService.translate for App.language, and sexId is read from that translated
        // object.
        this.publicProfile = ProfileService.translate(publicProfile, App.language)
        notifyDataSetChanged()
    }

    /**
     * Maps the number of private preferences on the match at position to a view type: a null list
     * gives MATCH, and sizes 1 to 4 give ONE_PREF through FOUR_PREFS. An empty list also falls
     * through to the else branch. Example: a match with three preferences yields THREE_PREFS,
     * which is 4.
     */
    override fun getItemViewType(position: Int): Int {
        var layout = 0
        this.activityLineMatches.let {
            layout = when {
                // The null check has to come first, because the later branches read size through
                // requireNotNull, which throws on null.
                activityLineMatches?.get(position)!!.privatePreferences == null -> MATCH
                requireNotNull(activityLineMatches?.get(position)!!.privatePreferences).size == 1 -> ONE_PREF
                requireNotNull(activityLineMatches?.get(position)!!.privatePreferences).size == 2 -> TWO_PREFS
                requireNotNull(activityLineMatches?.get(position)!!.privatePreferences).size == 3 -> THREE_PREFS
                requireNotNull(activityLineMatches?.get(position)!!.privatePreferences).size == 4 -> FOUR_PREFS
                // any other preference count is shown with a NoCrashHolder
                else -> 0
            }
        }

        return layout
    }

    /**
     * Inflates the layout for the view type returned by getItemViewType, with attachToRoot false
     * so that RecyclerView attaches the row itself. Type 0 gets a bare FrameLayout, which gives an
     * unsupported preference count a holder; onBindViewHolder has no branch for it and leaves it
     * empty.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        when {
            viewType == MATCH -> return MatchHolder(
                inflater.inflate(
                    R.layout.item_for_matches_new,
                    viewGroup,
                    false
                ) as ViewGroup
            )
            viewType == ONE_PREF -> return OneMatchByPrivatePreferencesHolder(
                inflater.inflate(
                    R.layout.item_for_one_al,
                    viewGroup,
                    false
                ) as ViewGroup
            )
            viewType == TWO_PREFS -> return TwoMatchByPrivatePreferencesHolder(
                inflater.inflate(
                    R.layout.item_for_two_al,
                    viewGroup,
                    false
                ) as ViewGroup
            )
            viewType == THREE_PREFS -> return ThreeMatchByPrivatePreferencesHolder(
                inflater.inflate(
                    R.layout.item_for_three_al,
                    viewGroup,
                    false
                ) as ViewGroup
            )
            viewType == FOUR_PREFS -> return FourMatchByPrivatePreferencesHolder(
                inflater.inflate(
                    R.layout.item_for_four_al,
                    viewGroup,
                    false
                ) as ViewGroup
            )
            else -> return NoCrashHolder(
                FrameLayout(viewGroup.context)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activityLineMatch = activityLineMatches!![position]
        // The API base, both App fonts, the LoginService and the Glide options are fetched again
        // on every bind, so each row is built with the base URL and access token current at the
        // moment it is bound.
        val currentApi = apiChanger.getCurrentApi()
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        // Resolves LoginService from the application-level Kodein container, reached through the
        // row's context. Only its accessToken is used, and it is appended to each image URL.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value
        // DiskCacheStrategy.ALL lets Glide keep both the downloaded and the transformed images on
        // disk. The placeholder loads below do not apply these options.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        // Branches on the holder's view type rather than on the match, so the cast in each branch
        // matches the holder that onCreateViewHolder created. A type-0 holder matches no branch
        // and stays unbound.
        when (holder.itemViewType) {
            MATCH -> {
                val matchHolder = holder as MatchHolder
                // The match's subTitle field fills the title view, and the subTitle view gets the
                // getTranlited form of toUser's first name. firstName!! throws if toUser or its
                // first name is null.
                matchHolder.title.text = activityLineMatch.subTitle
                matchHolder.title.typeface = fontBold
                matchHolder.simpleText.typeface = fontNormal
                matchHolder.subTitle.text = getTranlited(activityLineMatch.toUser?.firstName!!)
                matchHolder.subTitle.typeface = fontNormal

                // The own-side image comes from fromUser and the other side from toUser. The URL
                // is the API base, the photo url, the literal 200, then ?Token= and the token:
                // with base B, url /p/7 and token T it becomes B/p/7200?Token=T.
                if (activityLineMatch.fromUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.fromUser!!.primaryPhoto!!.url}${"200"}?Token=${loginService.accessToken}")
                        .apply(options)
                        .into(matchHolder.ivMyImage)
                } else {
                    // With no photo url the placeholder is loaded explicitly, which also replaces
                    // any photo left in this recycled ImageView by an earlier row.
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(matchHolder.ivMyImage)
                }

                if (activityLineMatch.toUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.toUser!!.primaryPhoto!!.url}${"200"}?Token=${loginService.accessToken}")
                        .apply(options)
                        .into(matchHolder.ivUserImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(matchHolder.ivUserImage)
                }

                // The title, the toUser image and the subtitle all open the public profile for
                // toUserId. Each lambda captures this row's match, and rebinding the holder sets
                // new listeners that replace these.
                matchHolder.title.setOnClickListener {
                    profilePublicCallback?.invoke(activityLineMatch.toUserId!!)
                }

                matchHolder.ivUserImage.setOnClickListener {
                    profilePublicCallback?.invoke(activityLineMatch.toUserId!!)
                }

                matchHolder.subTitle.setOnClickListener {
                    profilePublicCallback?.invoke(activityLineMatch.toUserId!!)
                }

                // Passes toUserId and then fromUserId, in the order of chatcallback's parameter
                // names. Both ids are unwrapped with !! only when the tap happens.
                matchHolder.tvBeginChat.setOnClickListener {
                    chatcallback?.invoke(
                        activityLineMatch.toUserId!!,
                        activityLineMatch.fromUserId!!
                    )
                }
            }
            // All four preference rows share one shape: name and title text, the own photo, the
            // toUser photo requested with a blur effect, one image per preference, the fonts, and
            // four tap targets.
            ONE_PREF -> {
                val onePrefHolder = holder as OneMatchByPrivatePreferencesHolder
                onePrefHolder.subTitle.text = getTranlited(activityLineMatch.toUser?.firstName!!)
                onePrefHolder.title.text = activityLineMatch.subTitle
                // textStart keeps its layout text unless sexId is 2. Every row reads the same
                // publicProfile, so all recycled holders of this type get the same text.
                if (publicProfile!!.sexId == 2) {
                    onePrefHolder.textStart.text = App.applicationContext!!.getString(R.string.send)
                }
                // In this row the own photo URL has no 200 suffix: base B, url /p/7 and token T
                // give B/p/7?Token=T.
                if (activityLineMatch.fromUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.fromUser!!.primaryPhoto!!.url}?Token=${loginService.accessToken}")
                        .apply(options)
                        .into(onePrefHolder.ivMyImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(onePrefHolder.ivMyImage)
                }

                // The toUser photo uses the suffix 200?effect=blur, so the token is joined with &
                // instead of ?: base B, url /p/7 and token T give B/p/7200?effect=blur&Token=T.
                if (activityLineMatch.toUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.toUser!!.primaryPhoto!!.url}${"200?effect=blur"}&Token=${loginService.accessToken}")
                        .apply(options)
                        .into(onePrefHolder.ivUserImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(onePrefHolder.ivUserImage)
                }

                // Index 0 exists because this view type is chosen only for a list with exactly one
                // entry. A null image on that entry throws here.
                Glide.with(holder.itemView.context)
                    .load("$currentApi${activityLineMatch.privatePreferences!![0].image!!.url}${"200"}?Token=${loginService.accessToken}")
                    .apply(options)
                    .into(onePrefHolder.ivOnePref)
                onePrefHolder.title.typeface = fontBold
                onePrefHolder.subTitle.typeface = fontNormal
                onePrefHolder.textStart.typeface = fontNormal
                onePrefHolder.text.typeface = fontNormal
                // Each tap target reads publicProfile at tap time. sexId 1 calls
                // profilePrivateCallback with toUserId, and any other value calls
                // sendMessageCallback with the same id. The same rule is repeated for rootFrame,
                // subTitle, title and textStart, so a tap on any of them acts the same way.
                onePrefHolder.rootFrame.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }

                onePrefHolder.subTitle.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }

                onePrefHolder.title.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }

                onePrefHolder.textStart.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
            }
            // Binds like the one-preference row plus a second preference image. The view type
            // guarantees that indexes 0 and 1 exist.
            TWO_PREFS -> {
                val twoPrefHolder = holder as TwoMatchByPrivatePreferencesHolder
                twoPrefHolder.subTitle.text = getTranlited(activityLineMatch.toUser?.firstName!!)
                twoPrefHolder.title.text = activityLineMatch.subTitle
                if (publicProfile!!.sexId == 2) {
                    twoPrefHolder.textStart.text = App.applicationContext!!.getString(R.string.send)
                }
                // The own photo URL here is the base, the url, ?Token= and the token, with no 200
                // suffix. The ?. calls inside the template only repeat the check the if has
                // already made.
                if (activityLineMatch.fromUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load(
                            "$currentApi${activityLineMatch.fromUser?.primaryPhoto?.url}${"?Token="}${loginService.accessToken}"
                        )
                        .apply(options)
                        .into(twoPrefHolder.ivMyImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(twoPrefHolder.ivMyImage)
                }
                if (activityLineMatch.toUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.toUser!!.primaryPhoto!!.url}${"200?effect=blur"}&Token=${loginService.accessToken}")
                        .apply(options)
                        .into(twoPrefHolder.ivUserImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(twoPrefHolder.ivUserImage)
                }
                // Each preference URL is the base, the image url, 200, ?Token= and the token,
                // split into two string pieces joined with +.
                Glide.with(holder.itemView.context)
                    .load(
                        "$currentApi${activityLineMatch.privatePreferences!![0].image!!.url}" +
                                "${"200"}?Token=${loginService.accessToken}"
                    )
                    .apply(options)
                    .into(twoPrefHolder.ivOnePref)
                Glide.with(holder.itemView.context)
                    .load(
                        "$currentApi${activityLineMatch.privatePreferences!![1].image!!.url}" +
                                "${"200"}?Token=${loginService.accessToken}"
                    )
                    .apply(options)
                    .into(twoPrefHolder.ivTwoPref)
                twoPrefHolder.title.typeface = fontBold
                twoPrefHolder.subTitle.typeface = fontNormal
                twoPrefHolder.textStart.typeface = fontNormal
                twoPrefHolder.text.typeface = fontNormal

                twoPrefHolder.rootFrame.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
                twoPrefHolder.subTitle.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
                twoPrefHolder.title.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
                twoPrefHolder.textStart.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
            }
            // In the three-preference row, indexes 0 to 2 of privatePreferences fill ivOnePref,
            // ivTwoPref and ivThreePref. Taps follow the same sexId rule as in the other
            // preference rows.
            THREE_PREFS -> {
                val threePrefHolder = holder as ThreeMatchByPrivatePreferencesHolder
                threePrefHolder.subTitle.text = getTranlited(activityLineMatch.toUser?.firstName!!)
                threePrefHolder.title.text = activityLineMatch.subTitle
                if (publicProfile!!.sexId == 2) {
                    threePrefHolder.textStart.text = App.applicationContext!!.getString(R.string.send)
                }
                if (activityLineMatch.fromUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.fromUser?.primaryPhoto?.url}${"?Token="}${loginService.accessToken}")
                        .apply(options)
                        .into(threePrefHolder.ivMyImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(threePrefHolder.ivMyImage)
                }

                if (activityLineMatch.toUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.toUser!!.primaryPhoto!!.url}${"200?effect=blur"}&Token=${loginService.accessToken}")
                        .apply(options)
                        .into(threePrefHolder.ivUserImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(threePrefHolder.ivUserImage)
                }

                Glide.with(holder.itemView.context)
                    .load("$currentApi${activityLineMatch.privatePreferences!![0].image!!.url}${"200"}?Token=${loginService.accessToken}")
                    .apply(options)
                    .into(threePrefHolder.ivOnePref)
                Glide.with(holder.itemView.context)
                    .load("$currentApi${activityLineMatch.privatePreferences!![1].image!!.url}${"200"}?Token=${loginService.accessToken}")
                    .apply(options)
                    .into(threePrefHolder.ivTwoPref)
                Glide.with(holder.itemView.context)
                    .load("$currentApi${activityLineMatch.privatePreferences!![2].image!!.url}${"200"}?Token=${loginService.accessToken}")
                    .apply(options)
                    .into(threePrefHolder.ivThreePref)
                threePrefHolder.title.typeface = fontBold
                threePrefHolder.subTitle.typeface = fontNormal
                threePrefHolder.textStart.typeface = fontNormal
                threePrefHolder.text.typeface = fontNormal
                threePrefHolder.rootFrame.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }

                threePrefHolder.subTitle.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }

                threePrefHolder.title.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }

                threePrefHolder.textStart.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
            }
            // Chosen for lists of four preferences. The own photo, the blurred toUser photo, the
            // fonts and the tap routing are built as in the other preference rows.
            FOUR_PREFS -> {
                val fourPrefHolder = holder as FourMatchByPrivatePreferencesHolder
                fourPrefHolder.subTitle.text = getTranlited(activityLineMatch.toUser?.firstName!!)
                fourPrefHolder.title.text = activityLineMatch.subTitle
                if (publicProfile!!.sexId == 2) {
                    fourPrefHolder.textStart.text = App.applicationContext!!.getString(R.string.send)
                }
                if (activityLineMatch.fromUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load(
                            "$currentApi${activityLineMatch.fromUser!!.primaryPhoto!!.url}?Token=${loginService.accessToken}"
                        )
                        .apply(options)
                        .into(fourPrefHolder.ivMyImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(fourPrefHolder.ivMyImage)
                }

                if (activityLineMatch.toUser?.primaryPhoto?.url != null) {
                    Glide.with(holder.itemView.context)
                        .load("$currentApi${activityLineMatch.toUser!!.primaryPhoto!!.url}${"200?effect=blur"}&Token=${loginService.accessToken}")
                        .apply(options)
                        .into(fourPrefHolder.ivUserImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(fourPrefHolder.ivUserImage)
                }

                // Indexes 0, 1 and 2 fill ivOnePref, ivTwoPref and ivThreePref, the preference
                // ImageViews that this holder declares.
                Glide.with(holder.itemView.context)
                    .load("$currentApi${activityLineMatch.privatePreferences!![0].image!!.url}${"200"}?Token=${loginService.accessToken}")
                    .apply(options)
                    .into(fourPrefHolder.ivOnePref)
                Glide.with(holder.itemView.context)
                    .load("$currentApi${activityLineMatch.privatePreferences!![1].image!!.url}${"200"}?Token=${loginService.accessToken}")
                    .apply(options)
                    .into(fourPrefHolder.ivTwoPref)
                Glide.with(holder.itemView.context)
                    .load("$currentApi${activityLineMatch.privatePreferences!![2].image!!.url}${"200"}?Token=${loginService.accessToken}")
                    .apply(options)
                    .into(fourPrefHolder.ivThreePref)
                fourPrefHolder.title.typeface = fontBold
                fourPrefHolder.subTitle.typeface = fontNormal
                fourPrefHolder.textStart.typeface = fontNormal
                fourPrefHolder.text.typeface = fontNormal
                fourPrefHolder.rootFrame.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
                fourPrefHolder.subTitle.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
                fourPrefHolder.title.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
                fourPrefHolder.textStart.setOnClickListener {
                    if (publicProfile!!.sexId == 1) {
                        profilePrivateCallback?.invoke(activityLineMatch.toUserId!!)
                    } else {
                        sendMessageCallback?.invoke(activityLineMatch.toUserId!!)
                    }
                }
            }
        }
    }

    /**
     * Counts the rows held now, including added pages. The list starts empty, so before setList
     * the adapter shows nothing.
     */
    override fun getItemCount() = this.activityLineMatches!!.size

    /**
     * Returns the eventDate of the first displayed row, or 0 when the list is empty. After
     * setList, that row is the last element of the caller's list, and it is the end that addAfter
     * inserts at.
     */
    fun getAfter(): Long = this.activityLineMatches?.firstOrNull()?.eventDate ?: 0L

    /**
     * Returns the eventDate of the last displayed row, the end that addBefore extends, or 0 when
     * the list is empty.
     */
    fun getBefore(): Long = this.activityLineMatches?.lastOrNull()?.eventDate ?: 0L

    /**
     * Inserts the new page at index 0, in its own order, after dropping each entry whose id is
     * already shown. Example: rows with ids 5, 4 and data 7, 6, 5 end as 7, 6, 5, 4. Entries
     * inside data are not compared with each other, and a null id in data throws at it.id!!.
     */
    fun addAfter(data: List<Match>) {
        this.activityLineMatches?.addAll(
            0,
            data.filter { it.id!! !in this.activityLineMatches.map { t -> t.id } })
        // notifyDataSetChanged rebinds every row, since the insert at index 0 shifts every
        // position.
        this.notifyDataSetChanged()
    }

    /**
     * Appends the page at the end, using the same id filter as addAfter. Example: rows with ids 5,
     * 4 and data 4, 3 end as 5, 4, 3.
     */
    fun addBefore(data: List<Match>) {
        this.activityLineMatches?.addAll(
            data.filter { it.id!! !in this.activityLineMatches.map { t -> t.id } })
        this.notifyDataSetChanged()
    }

    /**
     * Holder for view type 0. Its bare FrameLayout is never bound, so the row has no visible
     * content.
     */
    class NoCrashHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Each view is looked up once, when the holder is created, so binding reuses these references
     * instead of searching the layout again. tvBeginChat is the LinearLayout with id
     * layoutStartChat, and a tap on it calls chatcallback.
     */
    class MatchHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvBeginChat: LinearLayout = view.findViewById(R.id.layoutStartChat)
        internal var simpleText: TextView = view.findViewById(R.id.textStart)
        internal var ivMyImage: ImageView = view.findViewById(R.id.myImg)
        internal var ivUserImage: ImageView = view.findViewById(R.id.userImg)
        internal val title = view.findViewById<TextView>(R.id.title)
        internal val subTitle = view.findViewById<TextView>(R.id.subTitle)
    }

    /**
     * Holder for item_for_one_al. The layout must contain userImg, myImg, onePrefs, textStart,
     * title, subTitle, text and rootFrame, because a null from findViewById fails at these
     * non-null declarations.
     */
    class OneMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView = view.findViewById(R.id.userImg)
        internal var ivMyImage: ImageView = view.findViewById(R.id.myImg)
        internal var ivOnePref: ImageView = view.findViewById(R.id.onePrefs)
        internal var textStart: TextView = view.findViewById(R.id.textStart)
        internal var title: TextView = view.findViewById(R.id.title)
        internal var subTitle: TextView = view.findViewById(R.id.subTitle)
        internal var text: TextView = view.findViewById(R.id.text)
        internal var rootFrame: FrameLayout = view.findViewById(R.id.rootFrame)
    }

    /**
     * Holder for item_for_two_al, which adds twoPrefs to the views of the one-preference holder.
     */
    class TwoMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView = view.findViewById(R.id.userImg)
        internal var ivMyImage: ImageView = view.findViewById(R.id.myImg)
        internal var ivOnePref: ImageView = view.findViewById(R.id.onePrefs)
        internal var ivTwoPref: ImageView = view.findViewById(R.id.twoPrefs)
        internal var textStart: TextView = view.findViewById(R.id.textStart)
        internal var title: TextView = view.findViewById(R.id.title)
        internal var subTitle: TextView = view.findViewById(R.id.subTitle)
        internal var text: TextView = view.findViewById(R.id.text)
        internal var rootFrame: FrameLayout = view.findViewById(R.id.rootFrame)

    }

    /**
     * Holder for item_for_three_al, which adds threePrefs to the views of the two-preference
     * holder.
     */
    class ThreeMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView = view.findViewById(R.id.userImg)
        internal var ivMyImage: ImageView = view.findViewById(R.id.myImg)
        internal var ivOnePref: ImageView = view.findViewById(R.id.onePrefs)
        internal var ivTwoPref: ImageView = view.findViewById(R.id.twoPrefs)
        internal var ivThreePref: ImageView = view.findViewById(R.id.threePrefs)
        internal var textStart: TextView = view.findViewById(R.id.textStart)
        internal var title: TextView = view.findViewById(R.id.title)
        internal var subTitle: TextView = view.findViewById(R.id.subTitle)
        internal var text: TextView = view.findViewById(R.id.text)
        internal var rootFrame: FrameLayout = view.findViewById(R.id.rootFrame)
    }

    /**
     * Holder for item_for_four_al. It declares the same views as the three-preference holder.
     */
    class FourMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView = view.findViewById(R.id.userImg)
        internal var ivMyImage: ImageView = view.findViewById(R.id.myImg)
        internal var ivOnePref: ImageView = view.findViewById(R.id.onePrefs)
        internal var ivTwoPref: ImageView = view.findViewById(R.id.twoPrefs)
        internal var ivThreePref: ImageView = view.findViewById(R.id.threePrefs)
        internal var textStart: TextView = view.findViewById(R.id.textStart)
        internal var title: TextView = view.findViewById(R.id.title)
        internal var subTitle: TextView = view.findViewById(R.id.subTitle)
        internal var text: TextView = view.findViewById(R.id.text)
        internal var rootFrame: FrameLayout = view.findViewById(R.id.rootFrame)
    }

    /**
     * View type ids returned by getItemViewType. Starting them at 1 leaves 0 for the NoCrashHolder
     * fallback. They are declared as private var, but nothing in the class assigns them, so they
     * act as constants.
     */
    companion object {
        private var MATCH = 1
        private var ONE_PREF = 2
        private var TWO_PREFS = 3
        private var THREE_PREFS = 4
        private var FOUR_PREFS = 5
    }

}
