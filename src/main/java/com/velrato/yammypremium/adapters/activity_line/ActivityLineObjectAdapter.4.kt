package com.velrato.yammypremium.adapters.activity_line

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineObject

// Adapter for the activity line list. Its view holders look up their views in the item layout.
class ActivityLineObjectAdapter(var ctx: Context, var activityLineObjects: ArrayList<ActivityLineObject>?, currentUserActivity: Boolean):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The default false is overwritten by the constructor argument in init. Because it is a var,
     * it can change after construction without any rebinding.
     */
    var currentUserActivity: Boolean = false

    /**
     * Both listeners stay null until their setters run. The bind helpers take a non-null listener,
     * so callers must check before passing one in.
     */
    var longClickListener : ItemLongClickListener? = null
    var clickListener : ItemClickListener? = null

    companion object {
        /**
         * Returning true consumes the long press, so a click listener on the same view does not
         * also fire. The position is captured at bind time, so the callback reports the index from
         * the holder's last bind.
         */
        fun ActivityLineObjectAdapter.RequestedPrivateProfileHolder.bindLongClickListener(longClickListener: ItemLongClickListener, position: Int) = itemView.setOnLongClickListener {  longClickListener.onItemLongClick(position)
        true }

        fun ActivityLineObjectAdapter.ProfileChangedHolder.bindLongClickListener(longClickListener: ItemLongClickListener, position: Int) = itemView.setOnLongClickListener { longClickListener.onItemLongClick(position)
        true }

        fun ActivityLineObjectAdapter.ProfileNewPhotoHolder.bindLongClickListener(longClickListener: ItemLongClickListener, position: Int) = itemView.setOnLongClickListener {  longClickListener.onItemLongClick(position)
       true }

        fun ActivityLineObjectAdapter.VisitedProfileHolder.bindLongClickListener(longClickListener: ItemLongClickListener, position: Int) =  itemView.setOnLongClickListener {  longClickListener.onItemLongClick(position)
        true }

        fun ActivityLineObjectAdapter.OpenedPrivateProfileHolder.bindLongClickListener(longClickListener: ItemLongClickListener, position: Int) =  itemView.setOnLongClickListener {  longClickListener.onItemLongClick(position)
        true
        }

        /**
         * Each holder type gets its own overload because the holders share no common type beyond
         * RecyclerView.ViewHolder. All of them behave identically.
         */
        fun ActivityLineObjectAdapter.OpenedPrivateProfileForGiftHolder.bindLongClickListener(longClickListener: ItemLongClickListener, position: Int) =   itemView.setOnLongClickListener {  longClickListener.onItemLongClick(position)
        true
        }
        fun ActivityLineObjectAdapter.RequestedPrivateProfileForGiftHolder.bindLongClickListener(longClickListener: ItemLongClickListener, position: Int) =   itemView.setOnLongClickListener {  longClickListener.onItemLongClick(position)
        true
        }
    }

    fun setLongClickListener(longClickListener: ItemLongClickListener) {
        this.longClickListener = longClickListener
    }
    fun setClickListener(clickListener: ItemClickListener) {
        this.clickListener = clickListener
    }

    init {
        this.currentUserActivity = currentUserActivity
    }

    class RequestedPrivateProfileHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView
        internal var textGift:TextView
        internal var tvSubtitle:TextView
        internal var textDecline:TextView
        internal var textObtain:TextView
        internal var imgAnim:ImageView

        internal var layout_for_woman: LinearLayout

        init {
            // Each cast throws if the id is absent from the inflated layout or names a view of
            // another type. Every layout used with this holder must contain all of these ids.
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

    class RequestedPrivateProfileForGiftHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var giftImg:ImageView
        internal var tvTitle:TextView
        internal var tvSubtitle:TextView
        internal var textDecline:TextView
        internal var textObtain:TextView
        internal var imgAnim: ImageView
        init {
            // Same lookups as RequestedPrivateProfileHolder, with giftImg in place of textGift and
            // layout_for_woman. The two holders therefore need different layouts.
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.giftImg = view.findViewById(R.id.giftImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle = view.findViewById(R.id.subtitle) as TextView
            this.textDecline = view.findViewById(R.id.textDecline) as TextView
            this.textObtain = view.findViewById(R.id.textObtain) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
        }
    }

    class VisitedProfileHolder(view: View):RecyclerView.ViewHolder(view){
        internal var ivUserPhoto:ImageView
        internal var tvTitle:TextView
        internal var tvSubtitle:TextView
        internal var imgAnim: ImageView
        init {
            // VisitedProfileHolder, OpenedPrivateProfileHolder, ProfileChangedHolder,
            // ProfileNewPhotoHolder and OpenedPrivateProfileForGiftHolder all look up the same
            // four ids. Their layouts must therefore share those ids.
            this.ivUserPhoto = view.findViewById(R.id.userImg) as ImageView
            this.tvTitle = view.findViewById(R.id.title) as TextView
            this.tvSubtitle= view.findViewById(R.id.subtitle) as TextView
            this.imgAnim = view.findViewById(R.id.img_anim) as ImageView
        }
    }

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

    override fun getItemCount(): Int {
        // Throws a NullPointerException when activityLineObjects is null, so the list must be set
        // before the RecyclerView asks for a count. An empty list gives zero rows.
        return activityLineObjects!!.size
    }
}
