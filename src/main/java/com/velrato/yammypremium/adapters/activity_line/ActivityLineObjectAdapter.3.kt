package com.velrato.yammypremium.adapters.activity_line

import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.models.PublicProfile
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
class ActivityLineObjectAdapter(
    var publicProfile: PublicProfile?,
    private val apiChanger: APIChanger,
    private val profileCallback: ((userId: Long) -> Unit)?,
    private val chatcallback: ((userId: Long, myUserId: Long) -> Unit)?,
    private val profilePrivateCallback: ((userId: Long) -> Unit)?,
    private val callback: CallbackLineObject,
    private val giftReplyCallBack: ((likeId: Long, position: Int, billId: Long) -> Unit)?,
    private val giftReplyCallBack2: ((likeId: Long, billId: Long) -> Unit)?,
    private val giftedCallBack: ((latsId: Long) -> Unit)?,
    private val likeCallBack: ((activityLineObject: ActivityLineObject) -> Unit)?,
    private val accessToken: String,
    var activityLineObjects: MutableList<ActivityLineObject>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Animation started on imgAnim for senders who have both a private profile and private
     * preferences.
     */
    private var move: Animation? = null
    /**
     * One default RequestOptions is shared by every remote load. It sets no option, so merging it
     * into a request adds nothing and keeps any transformation applied before it, such as the blur
     * in the matching rows.
     */
    private val requestOptions: RequestOptions = RequestOptions()

    // Binds each activity row to its holder according to the row's view type.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position is used as a direct index into activityLineObjects, so the list and the
        // item count RecyclerView sees must agree or this throws.
        val activityLineObject = activityLineObjects[position]
        // The base URL is read once per bind, so a change in apiChanger shows only in rows bound
        // afterwards. Each remote image URL is this base, then a server path, then a suffix and a
        // query that carries accessToken.
        val apiChange = apiChanger.getCurrentApi()
        // Typefaces are set again on every bind, so a recycled holder always gets the bold and
        // normal pair of the branch it is bound for now.
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        // A view type with no branch below binds nothing and keeps whatever its holder showed
        // last.
        when (holder.itemViewType) {
            //новый лайк
            14 -> (holder as LikedHolder).apply {
                // These branches read fromUser with !!, so a row of these types whose fromUser is
                // null throws during bind, not at tap time.
                title.text = activityLineObject.title
                subtitle.text = activityLineObject.subTitle
                title.typeface = fontBold
                subtitle.typeface = fontNormal
                if (activityLineObject.fromUser!!.hasPrivateProfile) {
                    imgAnim.visibility = View.VISIBLE
                }
                // The animation runs only when both private flags are set on the sender. Marking
                // imgAnim as having transient state tells RecyclerView not to recycle the view
                // while the animation is running.
                if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                    imgAnim.visibility = View.VISIBLE
                    imgAnim.hasTransientState = true

                    imgAnim.startAnimation(move)
                }
                // Example: with apiChange "B/", mediaUrl "m/7/" and accessToken "T", the request
                // goes to "B/m/7/200?Token=T". The suffix is appended directly to mediaUrl, so
                // mediaUrl must end with its own separator. A null mediaUrl loads the local
                // placeholder instead, so the slot is always given a new image on rebind.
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
                // Unlike every other type, a tap here passes the whole object to likeCallBack
                // rather than an id.
                itemView.setOnClickListener { likeCallBack?.invoke(activityLineObject) }

            }
            15 -> {
                (holder as SuperLikedHolder).apply {
                    title.text = activityLineObject.title
                    subtitle.text = activityLineObject.subTitle
                    title.typeface = fontBold
                    subtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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

                    // A tap opens the sender's profile. fromUserId!! is evaluated when the row is
                    // tapped, so a null id throws then, not during bind.
                    itemView.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }

                }
            }
            1 -> {

                (holder as ProfileChangedHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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
            3 -> {
                (holder as OpenedPrivateProfileHolder).apply {
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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

                    // Opened-private-profile rows send taps to profilePrivateCallback instead of
                    // profileCallback.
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

                    textGift.typeface = fontNormal
                    textObtain.typeface = fontNormal
                    textDecline.typeface = fontNormal

                    // Only a sexId of 2 shows layout_for_woman. Both branches set the visibility,
                    // so a recycled row never keeps the previous row's state. publicProfile!!
                    // throws at bind if publicProfile has not been set.
                    if (publicProfile!!.sexId == 2)
                        layout_for_woman.visibility = View.VISIBLE
                    else layout_for_woman.visibility = View.GONE

                    // Each reply button follows the same order. It removes this object from the
                    // list, reports the removal at the position captured when the row was bound,
                    // and then calls back. Removing from the list before notifyItemRemoved keeps
                    // the list size in step with the count RecyclerView expects after the
                    // notification.
                    textGift.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        // giftReplyCallBack receives fromUserId as likeId and the row's id as
                        // billId. Here the middle argument is the bound row position, while the
                        // other replies in this adapter pass a Constants code in that slot.
                        giftReplyCallBack?.invoke(activityLineObject.fromUserId!!, position, activityLineObject.id!!)

                    }

                    textObtain.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        // The Constants code in the middle slot tells the receiver which reply was
                        // chosen. A null giftReplyCallBack skips the call, but the row has already
                        // been removed.
                        giftReplyCallBack?.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_BY_MESSAGE,
                            activityLineObject.id!!
                        )
                    }

                    textDecline.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        giftReplyCallBack?.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_DENIED,
                            activityLineObject.id!!
                        )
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
                    // In this branch the imgAnim checks run after the image loads, but they follow
                    // the same rule as the other types.
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
                    }

                    // Gift images use the same base, path and token scheme as avatars, but with a
                    // "500" suffix. A missing gift, image or url at any level falls back to the
                    // avatar placeholder.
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


                    // Type 6 replies send ACCESS_LIKED or ACCESS_DENIED_BUT_GIFT. These codes
                    // differ from the type 5 codes, so the receiver can tell which kind of request
                    // was answered.
                    textObtain.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        giftReplyCallBack?.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_LIKED,
                            activityLineObject.id!!
                        )
                    }
                    textDecline.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        giftReplyCallBack?.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_DENIED_BUT_GIFT,
                            activityLineObject.id!!
                        )
                    }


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
            8 -> {
                (holder as InvisibleVisitedProfileHolder).apply {
                    // The title comes from a string resource rather than from the object's title,
                    // and this type loads no image. resources(holder)!! throws if the helper
                    // returns null.
                    tvTitle.text = resources(holder)!!.getString(R.string.invisible_title)
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    text.typeface = fontNormal



                    itemView.setOnClickListener {
                        // isYaMaxEnabled is read when the row is tapped, not when it is bound, so
                        // replacing publicProfile takes effect without a rebind. When the flag is
                        // off, the tap shows the dialog through callback instead of opening the
                        // profile.
                        if (publicProfile!!.isYaMaxEnabled) {
                            profileCallback?.invoke(activityLineObject.fromUserId!!)
                        } else callback.fragmentDialogShow()
                    }
                }
            }
            12 -> {
                (holder as MatchHolder).apply {
                    // In this layout the view named subTitle shows the object's title, and title
                    // shows its subTitle. Typefaces are set per view, so title is bold while it
                    // holds the subtitle text.
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle
                    title.typeface = fontBold
                    simpleText.typeface = fontNormal
                    subTitle.typeface = fontNormal

                    // ivMyImage shows the primary photo of publicProfile, whose userId is passed
                    // as myUserId to chatcallback. A missing primaryPhoto falls back to the
                    // placeholder.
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
                    // Chat from a match row goes to toUserId, while taps on the name and image
                    // open fromUserId.
                    simpleText.setOnClickListener { chatcallback?.invoke(activityLineObject.toUserId!!, publicProfile!!.userId) }


                }
            }
            // Chat rows have no imgAnim handling. The chat opens with the sender first and the
            // publicProfile user second.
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
                itemView.setOnClickListener {
                    chatcallback?.invoke(
                        activityLineObject.fromUserId!!,
                        publicProfile!!.userId
                    )
                }
            }
            // On gift-received rows, taps on the photo, title or subtitle open the sender's
            // profile, while textLoock passes fromUserId to giftedCallBack.
            11 -> (holder as GiftedHolder).apply {
                title.text = activityLineObject.title
                subtitle.text = activityLineObject.subTitle
                if (activityLineObject.fromUser!!.hasPrivateProfile) {
                    imgAnim.visibility = View.VISIBLE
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
                title.typeface = fontBold
                subtitle.typeface = fontNormal
                textLoock.typeface = fontNormal
                userImg.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                title.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                subtitle.setOnClickListener { profileCallback?.invoke(activityLineObject.fromUserId!!) }
                textLoock.setOnClickListener { giftedCallBack?.invoke(activityLineObject.fromUserId!!) }
            }
            //открытие доступа к профилю
            21 -> {
                (holder as RequestExchangePrivateProfileHolder).apply {
                    // On exchange-request rows, taps on the name or photo open the profile and
                    // leave the list untouched. Only the two reply buttons remove the row.
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textDecline.typeface = fontNormal
                    textObtain.typeface = fontNormal

                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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

                    textDecline.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        giftReplyCallBack?.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_DENIED_EXCHANGE_PROFILES,
                            activityLineObject.id!!
                        )

                    }

                    textObtain.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        // giftReplyCallBack!! here, and in types 24 and 25, throws if no callback
                        // was supplied. This happens after the row has already been removed from
                        // the list. The ?. calls elsewhere simply skip the callback.
                        giftReplyCallBack!!.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_BY_MESSAGE_EXCHANGE_PROFILES,
                            activityLineObject.id!!
                        )
                    }

                }
            }
            //Запрос доступа к профилю
            19 -> {
                (holder as RejectedAccessToPrivateProfileHolder).apply {
                    // Type 19 has no separate button. The whole row acts as the reply.
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textSend.typeface = fontNormal


                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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

                    // A tap anywhere removes the row and calls giftReplyCallBack2 with
                    // privateProfileRequestLevel as likeId and fromUserId as billId. The !!
                    // arguments are evaluated after the removal, so a null level throws with the
                    // row already gone.
                    itemView.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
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
                    // Type 20 keeps the row in place. The name and photo open the profile, and
                    // textStart opens a chat.
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textStart.typeface = fontNormal


                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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
                    // Starting a chat does not remove the row. publicProfile!! is read at tap
                    // time.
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

                    // Accepted-exchange rows open the private profile through
                    // profilePrivateCallback.
                    itemView.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.fromUserId!!) }
                }
            }
            //отказ попытка входа в приватный профиль красива отправка подарка
            24 -> {
                (holder as RejectedAccessButGiftHolder).apply {
                    // Type 24 shows both the gift image and the sender photo, and offers two reply
                    // buttons.
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal

                    textObtain.typeface = fontNormal
                    textDecline.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                    }
                    if (activityLineObject.fromUser!!.hasPrivateProfilePrivatePreferences && activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.hasTransientState = true

                        imgAnim.startAnimation(move)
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
                        notifyItemRemoved(position)
                        // Accepting sends ACCESS_LIKED_BUT_GIFT and, like type 21, requires a
                        // non-null giftReplyCallBack.
                        giftReplyCallBack!!.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_LIKED_BUT_GIFT,
                            activityLineObject.id!!
                        )
                    }

                    // Declining a type 24 row only drops it from the list. No callback is invoked.
                    textDecline.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)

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

                    // Both replies here use giftReplyCallBack!! and differ only in the Constants
                    // code. textObtain sends the same ACCESS_BY_MESSAGE_EXCHANGE_PROFILES code as
                    // the type 21 accept button.
                    textDecline.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        giftReplyCallBack!!.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_DENIED_BUT_EXCHANGE_PROFILES,
                            activityLineObject.id!!
                        )
                    }

                    textObtain.setOnClickListener {
                        activityLineObjects.remove(activityLineObject)
                        notifyItemRemoved(position)
                        giftReplyCallBack!!.invoke(
                            activityLineObject.fromUserId!!,
                            Constants.ACCESS_BY_MESSAGE_EXCHANGE_PROFILES,
                            activityLineObject.id!!
                        )
                    }


                }
            }
            //отказ попытка входа в профиль с просьбой об обмене
            22 -> {
                (holder as RejectedExchangePrivateProfileHolder).apply {
                    // Type 22 mirrors type 20: profile taps on the name and photo, and chat on
                    // textStart, without removing the row.
                    tvTitle.text = activityLineObject.title
                    tvSubtitle.text = activityLineObject.subTitle
                    tvTitle.typeface = fontBold
                    tvSubtitle.typeface = fontNormal
                    textStart.typeface = fontNormal
                    if (activityLineObject.fromUser!!.hasPrivateProfile) {
                        imgAnim.visibility = View.VISIBLE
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
                    // Matching rows blur the other user's photo with BlurTransformation at radius
                    // 10 and sampling 3, while the own photo stays sharp. Every tap goes to
                    // profilePrivateCallback with toUserId, not fromUserId.
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle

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

                    if (publicProfile?.primaryPhoto?.url != null) {
                        // The own-photo URL in the matching rows has no "200" suffix: with base
                        // "B/", url "p/" and token "T" it is "B/p/?Token=T".
                        Glide.with(itemView.context)
                            .load( "$apiChange${publicProfile!!.primaryPhoto!!.url}?Token=$accessToken")
                            .apply(requestOptions)
                            .into(ivMyImage)
                    } else Glide.with(itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(ivMyImage)

                    // match and privatePreferences must be non-null, and the list must hold at
                    // least one entry with an image. Otherwise the bind throws.
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivOnePref)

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
            112 -> {
                (holder as TwoMatchByPrivatePreferencesHolder).apply {
                    subTitle.text = activityLineObject.title
                    title.text = activityLineObject.subTitle


                    if (activityLineObject.mediaUrl != null) {
                        // The blur is applied first. requestOptions sets nothing, so applying it
                        // afterwards keeps the blur.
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
                    // Each preference slot in types 112 to 114 depends on the same non-null chain
                    // and non-empty list as type 111.
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivOnePref)

                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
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
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivTwoPref)
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivThreePref)
                    title.typeface = fontNormal
                    subTitle.typeface = fontBold

                    textStart.typeface = fontNormal
                    text.typeface = fontNormal

                    subTitle.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }
                    title.setOnClickListener { profilePrivateCallback?.invoke(activityLineObject.toUserId!!) }

                    // The root frame and textStart lead to the same private-profile callback as
                    // the text views, so a tap anywhere on the card behaves the same.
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
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
                        .apply(requestOptions)
                        .into(ivTwoPref)
                    Glide.with(itemView.context)
                        .load("$apiChange${activityLineObject.match!!.privatePreferences!![0].image!!.url}200?Token=$accessToken")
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
}
