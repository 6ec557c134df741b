/*
 * Maps each activity-line item in a RecyclerView to a row layout, using the layout resource id
 * itself as the view type. The choice depends only on the item's shouldTouchTriggerId and
 * accessNeedStatusId pair.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R

class ActivityLineObjectAdapter() :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This list is public and mutable, and view types are read from it by position.
     */
    var data = ArrayList<ResponseActivityLineObject>()

    companion object

    // Picks the row layout from the item's trigger and access status.
    override fun getItemViewType(position: Int): Int {
        // With getOrNull, an out-of-range position gives null for both fields, which matches no
        // branch and ends in 0.
        val shouldTouchTriggerId = data.getOrNull(position)?.shouldTouchTriggerId
        val accessNeedStatusId = data.getOrNull(position)?.accessNeedStatusId

        if(shouldTouchTriggerId == 1 && accessNeedStatusId == 1){
            return R.layout.item_activity_line_requested_exchange_private_profile
        }else if(shouldTouchTriggerId == 2 && accessNeedStatusId == 1){
            return R.layout.item_activity_line_you_opened_profile_for_gift_would_you_like_to_exchange
        }else if(shouldTouchTriggerId == 2 && accessNeedStatusId == 2){
            return R.layout.item_activity_line_rejected_access_for_gift_to_private_profile
        } else if(accessNeedStatusId == 2 && shouldTouchTriggerId == null){
            return R.layout.item_activity_line_rejected_exchange_private_profile
        } else if(shouldTouchTriggerId == 1 && accessNeedStatusId == 2){
            return R.layout.item_activity_line_rejected_you_gift
        }else if(accessNeedStatusId == 0 && shouldTouchTriggerId == null){
            return R.layout.item_activity_line_request_exchange_private_profile
        }else if(accessNeedStatusId == 3 && shouldTouchTriggerId == null){
            return R.layout.item_activity_line_accepted_exchange_private_profile
        }

        // Any pair not listed, for example trigger 1 with status 0, or any trigger of 3, returns 0
        // instead of a layout id.
        return 0
    }


    public interface CallbackLineObject {
        fun fragmentDialogShow()
    }
}
