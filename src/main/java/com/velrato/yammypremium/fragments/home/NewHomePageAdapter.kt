/*
 * Shows a list of public profiles as RecyclerView rows in eight layouts, choosing each row's
 * layout from its circleSize and three private-profile flags. getItemViewType maps each
 * PublicProfile to a type code from 1 to 8, or to 0 when it cannot place it. onCreateViewHolder
 * inflates the matching layout into a holder class. onBindViewHolder casts the holder back using
 * the same code and fills in the name, the font and the photo. The list and the isPrivate mode are
 * replaced together by setList, while baseUrl, accessToken and requestOptions are fixed at
 * construction and shared by every Glide photo load. Each remote load shows a spinner until Glide
 * reports success or failure.
 */
package com.velrato.yammypremium.fragments.home

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * The API base comes from apiChanger, and the login token comes from the app's Kodein container.
 * Both are read once in init and stay fixed for the life of the adapter. Rows come from list and
 * are rendered according to isPrivate, and setList is the only method that replaces either of
 * them.
 */
class NewHomePageAdapter(apiChanger: APIChanger) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 and nothing is bound until setList supplies data.
     * Positions from RecyclerView index straight into this list, so they must be in range.
     */
    private var list: List<PublicProfile> = listOf()
    /**
     * Prefix of every remote photo URL. It is assigned only in init from apiChanger.currentApi,
     * and because it is a val, later changes to the API choice do not reach this adapter.
     */
    val baseUrl: String
    /**
     * Holds the pulse animation loaded by the most recent bind of an animated row. Each such bind
     * loads a new instance and overwrites this field, so it does not belong to any one row.
     */
    private var move: Animation? = null
    /**
     * Sent as the Token query parameter on every remote photo request. As a val set in init, it
     * keeps the value the login service had when the adapter was created.
     */
    val accessToken: String
    /**
     * Glide options shared by the remote loads and by the private-mode placeholder load. The
     * public-mode placeholder load does not apply them.
     */
    val requestOptions: RequestOptions
    /**
     * When true, every row requests a server-blurred photo, or blurs its placeholder on the
     * device. It changes only together with the list, so the mode always applies to the whole list
     * at once.
     */
    var isPrivate = false

    /**
     * Requires App.applicationContext to be set before construction, because the !! throws when it
     * is null.
     */
    init {
        this.baseUrl = apiChanger.currentApi
        val kodein = LazyKodein(App.applicationContext!!.appKodein)
        // Reading .value resolves LoginService immediately rather than on first use. It must
        // therefore already be bound in the app's Kodein container when the adapter is created.
        val loginService: LoginService = kodein.instance<LoginService>().value

        this.accessToken = loginService.accessToken
        // DiskCacheStrategy.ALL makes Glide keep both the downloaded data and the decoded,
        // transformed result on disk. Rows scrolled back into view can then reuse either one.
        this.requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * Replaces the rows and the privacy mode together, then calls notifyDataSetChanged. That makes
     * RecyclerView ask for the item count and the type codes again and rebind every visible row.
     * No diff is computed, and passing an empty list leaves the adapter with no rows.
     */
    fun setList(list: List<PublicProfile>, isPrivate: Boolean) {
        this.list = list
        this.isPrivate = isPrivate
        notifyDataSetChanged()
    }

    /**
     * Type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. They run from
     * 1 to 8, leaving 0 free to mean "unplaced". They must stay distinct, because RecyclerView
     * pools recycled views by code and two layouts sharing a code would be swapped for each other.
     */
    companion object {
        private var BIG = 1
        private var BIG_SHAPED = 2
        private var BIG_ANIM = 3
        private var BIG_ANIM_WITH_STRAWBERRY = 4
        private var LITTLE = 5
        private var LITTLE_SHAPED = 6
        private var LITTLE_ANIM = 7
        private var LITTLE_ANIM_WITH_STRAWBERRY = 8
    }

    /**
     * circleSize 0 selects the little layouts, 1 selects the big ones, and null or any other value
     * falls through to 0. Within each size, hasPrivateProfile false gives the plain layout. true
     * with general info true gives the animated layout, or the strawberry variant when private
     * preferences is also true. Every other combination gives the shaped layout, for example
     * private profile true with general info false.
     */
    override fun getItemViewType(position: Int): Int {
        // list is a non-null property, so this block always runs. A position outside the list
        // throws from the index below.
        list?.let {
            it[position].let {
                it.circleSize?.let {
                    if (it == 0) {
                        // Example: hasPrivateProfile true, general info true and preferences false
                        // fails this test and matches the next one, returning LITTLE_ANIM, which
                        // is 7.
                        if (list!![position].hasPrivateProfile == false) {
                            return LITTLE
                        } else if (list!![position].hasPrivateProfile == true && list!![position].hasPrivateProfileGeneralInfo == true && list!![position].hasPrivateProfilePrivatePreferences == false) {
                            return LITTLE_ANIM
                        } else if (list!![position].hasPrivateProfile == true && list!![position].hasPrivateProfileGeneralInfo == true && list!![position].hasPrivateProfilePrivatePreferences == true) {
                            return LITTLE_ANIM_WITH_STRAWBERRY
                        } else {
                            // Reached when hasPrivateProfile is not false and neither animated
                            // test matched. Examples are general info not true, or preferences
                            // neither true nor false.
                            return LITTLE_SHAPED
                        }
                    }
                }

                // Runs only when circleSize is not 0, because every path through the block above
                // returns. The tests mirror it one for one, with the BIG codes in place of the
                // LITTLE ones.
                it.circleSize?.let {
                    if (it == 1) {
                        if (list!![position].hasPrivateProfile == false) {
                            return BIG
                        } else if (list!![position].hasPrivateProfile == true && list!![position].hasPrivateProfileGeneralInfo == true && list!![position].hasPrivateProfilePrivatePreferences == false) {
                            return BIG_ANIM
                        } else if (list!![position].hasPrivateProfile == true && list!![position].hasPrivateProfileGeneralInfo == true && list!![position].hasPrivateProfilePrivatePreferences == true) {
                            return BIG_ANIM_WITH_STRAWBERRY
                        } else {
                            return BIG_SHAPED
                        }
                    }
                }

            }
        }

        // Reached when circleSize is null or is neither 0 nor 1. onCreateViewHolder turns this
        // code into an empty NoCrashHolder.
        return 0
    }

    /**
     * Inflates the layout for the code, passing viewGroup only so the layout params resolve.
     * attachToRoot is false because RecyclerView adds the view itself. Every layout must contain
     * ivUserImage, tvUserName and progress, and the animated ones img_anim as well, or the holder
     * constructor fails.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // A when without a subject compares viewType against each code in turn. Since the codes
        // are distinct, the order of the branches does not change the result.
        return when {

            viewType == LITTLE -> {
                LittleHolder(
                    inflater.inflate(
                        R.layout.item_little,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            viewType == LITTLE_SHAPED -> {
                LittleShapedHolder(
                    inflater.inflate(
                        R.layout.item_little_red_shape,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            viewType == LITTLE_ANIM -> {
                LittleAnimHolder(
                    inflater.inflate(
                        R.layout.item_little_anim,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            viewType == LITTLE_ANIM_WITH_STRAWBERRY -> {
                LittleAnimWithStrawberryHolder(
                    inflater.inflate(
                        R.layout.item_little_anim_with_strawberry,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            viewType == BIG -> {
                BigHolder(
                    inflater.inflate(
                        R.layout.item_big,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            viewType == BIG_SHAPED -> {
                BigShapedHolder(
                    inflater.inflate(
                        R.layout.item_big_red_shape,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            viewType == BIG_ANIM -> {
                BigAnimHolder(
                    inflater.inflate(
                        R.layout.item_big_anim,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            viewType == BIG_ANIM_WITH_STRAWBERRY -> {
                BigAnimWithStrawberryHolder(
                    inflater.inflate(
                        R.layout.item_big_anim_with_strawberry,
                        viewGroup,
                        false
                    ) as ViewGroup
                )
            }
            else -> {
                // Fallback for code 0 or any unknown code: a bare FrameLayout. onBindViewHolder
                // has no branch for these codes, so the view stays empty.
                NoCrashHolder(
                    FrameLayout(viewGroup.context)
                )
            }
        }

    }

    // Hides the loading spinner once Glide has finished, whether the load succeeded or not
    private fun progressListener(progressView: ProgressBar): RequestListener<Drawable> =
        object : RequestListener<Drawable> {
            // Returning false means the listener does not consume the failure, so Glide still
            // handles the target in its usual way. The listener only clears the spinner.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                progressView.visibility = View.GONE
                return false
            }

            // Also returns false, so Glide itself places the drawable into the ImageView.
            // Returning true would mark the result as handled, and the image would never be set.
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                progressView.visibility = View.GONE
                return false
            }
        }

    /**
     * Translates the row's profile for App.language, then dispatches on the holder's type code and
     * casts the holder to the class onCreateViewHolder built for that code. The two methods must
     * agree, or the cast throws. Every branch sets the font and first name, then loads the photo
     * in one of four ways: remote blurred, blurred placeholder, remote plain, or plain
     * placeholder.
     */
    override fun onBindViewHolder(
        rawHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Runs for every row before dispatch, including rows of code 0 that no branch below binds.
        val profile = ProfileService.translate(list[position], App.language)
        val font = App.fontNormal

        // There is no else branch, so a holder with code 0 receives no binding.
        when {
            rawHolder.getItemViewType() == LITTLE -> {
                val holder = rawHolder as LittleHolder

                holder.tvUserName.typeface = font

                holder.tvUserName.text = profile.firstName
                // isPrivate decides which URL variant a remote photo uses, and whether the
                // placeholder is blurred on the device.
                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        // Set explicitly because a recycled holder may carry the spinner state
                        // left by an earlier row. progressListener hides it when this load ends.
                        holder.progressView.visibility = (View.VISIBLE)
                        // The URL is baseUrl, then the photo url with every trailing '0' stripped,
                        // then "200", then the blur effect and the token as query parameters. For
                        // example, a url ending "photo/0" becomes "photo/", so the path ends
                        // "photo/200?effect=blur&Token=" followed by accessToken.
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        // With no photo URL there is nothing to wait for, so the spinner is hidden
                        // at once. The bundled placeholder is blurred on the device by
                        // BlurTransformation instead of by the server.
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    // Public mode uses the same URL shape without the effect parameter, so the
                    // request asks for the unblurred photo.
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        // The public placeholder is loaded with Glide's defaults, without
                        // requestOptions or any transformation.
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }
            }
            // Bound exactly like LITTLE, so the shaped look comes only from the
            // item_little_red_shape layout.
            rawHolder.getItemViewType() == LITTLE_SHAPED -> {
                val holder = rawHolder as LittleShapedHolder

                holder.tvUserName.typeface = font

                holder.tvUserName.text = profile.firstName

                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )

                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        // The same blurred-placeholder path as the LITTLE branch, repeated for
                        // this holder class.
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }

            }

            // Same name and photo handling as LITTLE, plus a heart_pulse animation started on
            // img_anim. A new Animation is loaded on every bind and stored in move, replacing
            // whatever the previous animated bind left there.
            rawHolder.getItemViewType() == LITTLE_ANIM -> {
                val holder = rawHolder as LittleAnimHolder

                move = AnimationUtils.
                    loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                // Marks img_anim as having transient state. RecyclerView checks this flag before
                // recycling a view, so the pulsing row is kept rather than reused while the
                // animation runs.
                holder.itemAnim.setHasTransientState(true)
                holder.itemAnim.startAnimation(move)

                holder.tvUserName.typeface = font
                holder.tvUserName.text = profile.firstName
                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }

            }
            // Bound like LITTLE_ANIM. Nothing strawberry-specific is set in code; the only
            // difference is the inflated layout.
            rawHolder.getItemViewType() == LITTLE_ANIM_WITH_STRAWBERRY -> {
                val holder = rawHolder as LittleAnimWithStrawberryHolder

                move = AnimationUtils.
                    loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                // The same transient-state marking as in LITTLE_ANIM, applied to this holder's
                // img_anim.
                holder.itemAnim.setHasTransientState(true)
                holder.itemAnim.startAnimation(move)

                holder.tvUserName.typeface = font
                holder.tvUserName.text = profile.firstName
                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }
            }
            // Big rows bind the same fields in the same way as little rows. Their size comes only
            // from the item_big layout.
            rawHolder.getItemViewType() == BIG -> {
                val holder = rawHolder as BigHolder

                holder.tvUserName.typeface = font
                holder.tvUserName.text = profile.firstName
                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }
            }
            // Identical to BIG apart from the holder class and the item_big_red_shape layout
            // behind it.
            rawHolder.getItemViewType() == BIG_SHAPED -> {
                val holder = rawHolder as BigShapedHolder

                holder.tvUserName.typeface = font
                holder.tvUserName.text = profile.firstName
                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }
            }
            // Mirrors LITTLE_ANIM for the big layout: the pulse starts on img_anim before the name
            // and the photo are set.
            rawHolder.getItemViewType() == BIG_ANIM -> {
                val holder = rawHolder as BigAnimHolder

                move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                // Keeps this row out of recycling while its pulse runs, as in the little animated
                // branches.
                holder.itemAnim.setHasTransientState(true)
                holder.itemAnim.startAnimation(move)

                holder.tvUserName.typeface = font
                holder.tvUserName.text = profile.firstName
                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }
            }
            // Mirrors LITTLE_ANIM_WITH_STRAWBERRY for the big layout. The animation, name and
            // photo handling are the same as in BIG_ANIM.
            rawHolder.getItemViewType() == BIG_ANIM_WITH_STRAWBERRY -> {
                val holder = rawHolder as BigAnimWithStrawberryHolder

                move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
                holder.itemAnim.setHasTransientState(true)
                holder.itemAnim.startAnimation(move)

                holder.tvUserName.typeface = font
                holder.tvUserName.text = profile.firstName
                if (isPrivate) {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?effect=blur&Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(5, 2)))
                            .apply(requestOptions)
                            .into(holder.ivUserPhoto)
                    }
                } else {
                    if (profile.primaryPhoto?.url != null) {
                        holder.progressView.visibility = (View.VISIBLE)
                        Glide
                            .with(holder.itemView.context)
                            .load(
                                this.baseUrl +
                                        profile.primaryPhoto!!.url?.trimEnd('0') +
                                        "200?Token=$accessToken"
                            )
                            .apply(requestOptions)
                            .listener(progressListener(holder.progressView))
                            .into(holder.ivUserPhoto)
                    } else {
                        holder.progressView.visibility = View.GONE
                        Glide
                            .with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(holder.ivUserPhoto)
                    }
                }

            }
        }
    }

    /**
     * Counts every entry in list, including rows of code 0 that appear as empty FrameLayouts.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Wraps the bare FrameLayout used for unknown codes. It holds no view references because
     * nothing is ever bound into it.
     */
    class NoCrashHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Views are looked up once, when onCreateViewHolder builds the holder, so binds do not search
     * the view tree. The properties are non-null, so a layout lacking ivUserImage, tvUserName or
     * progress throws during construction.
     */
    class LittleHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }


    /**
     * Same lookups as LittleHolder. It is a separate class so that onBindViewHolder's cast for
     * LITTLE_SHAPED matches the holder created for that code.
     */
    class LittleShapedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    /**
     * Adds img_anim, the view that receives the heart_pulse animation and the transient-state flag
     * in onBindViewHolder.
     */
    class LittleAnimHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }

    /**
     * Same views as LittleAnimHolder. It has its own class only to match the
     * LITTLE_ANIM_WITH_STRAWBERRY code in the bind cast.
     */
    class LittleAnimWithStrawberryHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }


    /**
     * Same lookups as LittleHolder, made against the item_big layout.
     */
    class BigHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }


    /**
     * Paired with the BIG_SHAPED code. Its fields match BigHolder's.
     */
    class BigShapedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    /**
     * Big counterpart of LittleAnimHolder. img_anim must exist in item_big_anim, or construction
     * throws.
     */
    class BigAnimHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)

        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }

    /**
     * Big counterpart of LittleAnimWithStrawberryHolder, built from item_big_anim_with_strawberry.
     * It shares the animation handling of BigAnimHolder.
     */
    class BigAnimWithStrawberryHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)

        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }
}
