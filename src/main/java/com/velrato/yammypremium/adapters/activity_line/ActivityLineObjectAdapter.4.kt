/*
 * Holds a context, a nullable list of activity line objects, a current-user flag and optional
 * click and long-click listeners that are set through setters. Companion extension functions give
 * seven holder types the same long-click wiring: each forwards its bound position to the listener
 * and returns true so the long press counts as handled. The constructor flag reaches its property
 * only through the init block.
 */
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
     * Starts false and is replaced in init with the constructor argument, since that argument is a
     * plain parameter, not a property.
     */
    var currentUserActivity: Boolean = false

    /**
     * Stays null until the matching setter runs, so callers binding holders need a listener set
     * first to pass a non-null one.
     */
    var longClickListener : ItemLongClickListener? = null
    var clickListener : ItemClickListener? = null

    companion object {
        /**
         * The position reported is the value captured when this handler is bound, so it stays the
         * same even if the item later moves.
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

    /**
     * Initializers and init blocks run in textual order, so this assignment comes after the false
     * default above and overrides it.
     */
    init {
        this.currentUserActivity = currentUserActivity
    }
}
