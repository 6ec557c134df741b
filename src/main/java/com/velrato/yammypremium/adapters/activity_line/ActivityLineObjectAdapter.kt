package com.velrato.yammypremium.adapters.activity_line

import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.util.APIChanger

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
    var publicProfile: PublicProfile? = null

    /**
     * Codes 13, 111 to 114, 10 and 16 to 18 have no constant that matches an event code.
     */
    companion object {
        const val TAG = "ActivityLineObject"
        const val PROFILE_CHANGED = 1
        const val PROFILE_NEW_PHOTO = 2
        const val OPENED_PRIVATE_PROFILE: Int = 3
        const val REQUESTED_PRIVATE_PROFILE: Int = 5
        const val CHATED: Int = 9
        const val MATCH: Int = 12
        const val GIFTED: Int = 11
        const val INVISIBLE_VISITED_PROFILE: Int = 8
        const val VISITED_PROFILE: Int = 7
        const val OPENED_PRIVATE_PROFILE_FOR_GIFT: Int = 4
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
         * Preference view types are 110 plus the preference count, which keeps them clear of the
         * event codes below 26.
         */
        const val ONE_PREF: Int = 111
        const val FOUR_PREFS: Int = 114
        const val TWO_PREFS: Int = 112
        const val THREE_PREFS: Int = 113
    }
    interface CallbackLineObject{
        fun fragmentDialogShow()
    }

    /**
     * The token and services are resolved once at construction, and the adapter cannot be built
     * before App.applicationContext is set. A token changed later is not seen here.
     */
    val accessToken: String =
        LazyKodein(App.applicationContext!!.appKodein).instance<LoginService>().value.accessToken
    val yammyService: YammyService =
        LazyKodein(App.applicationContext!!.appKodein).instance<YammyService>().value
    val yammyService2: YammyService2 =
        LazyKodein(App.applicationContext!!.appKodein).instance<YammyService2>().value

    /**
     * The list may become null through internal access, and getItemViewType then falls back to
     * zero.
     */
    internal var activityLineObjects: MutableList<ActivityLineObject>? = ArrayList()
    /**
     * The pulse animation is loaded once and reused for every row.
     */
    private var move: Animation = AnimationUtils.loadAnimation(App.applicationContext!!, R.anim.heart_pulse)

    /**
     * Glide caches both the original and the transformed image on disk.
     */
    private val requestOptions:RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)




    fun setList(activityLineObjects: List<ActivityLineObject>) {
        // The cast stores the caller's list itself rather than a copy, so later changes to that
        // list show up here without another call to setList.
        this.activityLineObjects = activityLineObjects as MutableList<ActivityLineObject>
        // The profile is re-read from App on every list update, so it matches the data being
        // shown.
        publicProfile = App.publicProfile
        notifyDataSetChanged()
    }
    override fun getItemViewType(position: Int): Int {

        activityLineObjects?.let {
            // The position must be within the list, or indexing throws.
            val activityLineObject = activityLineObjects!![position]
            activityLineObject.eventType?.let {
                // Most view types equal their event code, so a new event code needs both a
                // constant and a branch here.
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
        // Zero is the fallback for a null list, a null event type, or a code with no case (10, 16
        // to 18, above 25), and no constant above uses it.
        return 0
    }


}
