/*
 * Shows a list of Like events in a RecyclerView, with one of two row layouts chosen by each like's
 * isSuper flag. setList replaces the data, addAfter prepends items and addBefore appends them, and
 * both skip ids already in the list. getAfter and getBefore read the eventDate at the two ends of
 * the list to serve as paging bounds. onBindViewHolder fills both holder types the same way: texts
 * and fonts, a private-profile indicator that pulses only when two flags are both true, a Glide
 * avatar built from the current API base and the access token, and a click that passes fromUserId
 * to profileCallback.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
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
import com.velrato.yammypremium.models.Like
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class ActivityLineLikesAdapter(private val apiChanger: APIChanger, private val profileCallback: ((Long) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Backing list for all rows; setList replaces it, and addAfter and addBefore change it in
     * place.
     */
    private var likes: MutableList<Like> = mutableListOf() // данные

    /**
     * Reloaded from R.anim.heart_pulse on every bind, so it holds only the instance from the most
     * recent bind.
     */
    private var move : Animation? = null

    /**
     * toMutableList copies the input, so later prepends and appends do not touch the caller's
     * list; every row is then redrawn.
     */
    fun setList(likes: List<Like>){
        this.likes = likes.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * isSuper false maps to LIKED (1) and true maps to SUPER_LIKED (2); onCreateViewHolder and
     * onBindViewHolder both branch on this value.
     */
    override fun getItemViewType(position: Int): Int {
        this.likes?.let {
            return if (!likes[position].isSuper) {
                LIKED
            } else {
                SUPER_LIKED
            }
        }?:return 0
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Any view type other than LIKED gets the super-like layout.
        return if (viewType == LIKED){
            LikedHolder(
                inflater.inflate(
                    R.layout.item_for_like_new,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        }else {
            SuperLikedHolder(
                inflater.inflate(
                    R.layout.item_for_kinglike_new,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = likes[position]
        val currentApi = apiChanger.currentApi
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        // LoginService is looked up from the application's Kodein container on each bind; only its
        // accessToken is used, inside the photo URL.
        val service = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.placeholder_avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)
        when(holder.itemViewType){
            LIKED -> {
                (holder as LikedHolder).run {
                    title.text = item.title
                    subtitle.text = item.subTitle
                    title.typeface = fontBold
                    subtitle.typeface = fontNormal
                    // The indicator shows for any private profile; the next block also pulses it
                    // when private preferences are set as well.
                    if (item.fromUser!!.hasPrivateProfile == true){
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.visibility = View.GONE
                    }
                    // Holders are recycled, so one that pulsed for an earlier item has its
                    // animation cleared here. Transient state is set while pulsing and reset here,
                    // because RecyclerView keeps views with transient state out of normal
                    // recycling.
                    if (item.fromUser!!.hasPrivateProfilePrivatePreferences == true &&
                        item.fromUser!!.hasPrivateProfile == true){
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.setHasTransientState(true)
                        imgAnim.startAnimation(move)
                    } else if (imgAnim.animation != null) {
                        imgAnim.clearAnimation()
                        imgAnim.setHasTransientState(false)
                    }

                    // The load URL is the API base, then the photo path, then "200?Token=", then
                    // the token; for example base B and path P give B + P + "200?Token=" + token.
                    var url = item.fromUser?.primaryPhoto?.url

                    if (url != null) {
                        Glide.with(holder.itemView.context)
                            .load("${currentApi}${item.fromUser!!.primaryPhoto!!.url}200?Token=${service.accessToken}")
                            .apply(requestOptions)
                            .into(userImg)
                    } else {
                        // With no photo the placeholder is loaded explicitly, so a recycled view
                        // does not keep the previous user's avatar.
                        Glide.with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(userImg)
                    }

                    // The listener is set again on every bind so that a click reports the current
                    // item; fromUserId must be non-null when the row is clicked.
                    holder.itemView.setOnClickListener {
                        profileCallback?.invoke(item.fromUserId!!)
                    }
                }
            }

            // Binds exactly like the LIKED branch; only the inflated layout differs.
            SUPER_LIKED -> {
                (holder as SuperLikedHolder).run {
                    title.text = item.title
                    subtitle.text = item.subTitle
                    title.typeface = fontBold
                    subtitle.typeface = fontNormal
                    if (item.fromUser!!.hasPrivateProfile == true){
                        imgAnim.visibility = View.VISIBLE
                    } else {
                        imgAnim.visibility = View.GONE
                    }
                    if (item.fromUser!!.hasPrivateProfilePrivatePreferences == true &&
                        item.fromUser!!.hasPrivateProfile == true){
                        imgAnim.visibility = View.VISIBLE
                        imgAnim.setHasTransientState(true)
                        imgAnim.startAnimation(move)
                    } else if (imgAnim.animation != null) {
                        imgAnim.clearAnimation()
                        imgAnim.setHasTransientState(false)
                    }

                    var url = item.fromUser?.primaryPhoto?.url

                    if (url != null) {
                        Glide.with(holder.itemView.context)
                            .load("${currentApi}${item.fromUser!!.primaryPhoto!!.url}200?Token=${service.accessToken}")
                            .apply(requestOptions)
                            .into(userImg)
                    } else {
                        Glide.with(holder.itemView.context)
                            .load(R.drawable.placeholder_avatar)
                            .into(userImg)
                    }

                    holder.itemView.setOnClickListener {
                        profileCallback?.invoke(item.fromUserId!!)
                    }

                }
            }
        }


    }

    override fun getItemCount(): Int {
        likes?.let {
            return it.size
        }?:return 0
    }



    /**
     * Reads the first item, which is where addAfter inserts; returns 0 for an empty list or a null
     * date.
     */
    fun getAfter() : Long = likes?.firstOrNull()?.eventDate?:0
    /**
     * Reads the last item, which is where addBefore inserts; returns 0 for an empty list or a null
     * date.
     */
    fun getBefore() : Long = likes?.lastOrNull()?.eventDate?:0

    /**
     * Inserts the new items at the front in their given order, dropping any whose id is already
     * listed. For example, ids [5,4] plus data [7,6,5] gives [7,6,5,4]. The filter runs before
     * insertion, so repeats inside data itself are all kept, and any item with a null id throws.
     */
    fun addAfter(data: List<Like>){
        this.likes?.also { list ->
            list.addAll(0, data.filter {
                !this.likes.map { dataToFilter -> dataToFilter.id }.contains(it.id!!)
            }.toMutableList())
            notifyDataSetChanged()
        }
    }
    /**
     * Appends the new items after the existing ones with the same id filtering as addAfter; for
     * example, ids [5,4] plus data [4,3] gives [5,4,3].
     */
    fun addBefore(data: List<Like>){
        this.likes?.also { list ->
            list.addAll(data.filter {
                val ids = this.likes.map { dataToFilter -> dataToFilter.id }
                !ids.contains(it.id!!)
            }.toMutableList())
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the four row views once per inflated view; both layouts must define these ids.
     */
    class LikedHolder(view: View) : RecyclerView.ViewHolder(view){
        internal var userImg: ImageView = view.findViewById(R.id.userImg) as ImageView
        internal var title: TextView = view.findViewById(R.id.title) as TextView
        internal var subtitle: TextView = view.findViewById(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById(R.id.img_anim) as ImageView
    }
    class SuperLikedHolder(view: View) : RecyclerView.ViewHolder(view){
        internal var userImg: ImageView = view.findViewById(R.id.userImg) as ImageView
        internal var title: TextView = view.findViewById(R.id.title) as TextView
        internal var subtitle: TextView = view.findViewById(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById(R.id.img_anim) as ImageView
    }

    /**
     * View type codes returned by getItemViewType and compared in both onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object{
        private var LIKED = 1
        private var SUPER_LIKED = 2
    }

}
