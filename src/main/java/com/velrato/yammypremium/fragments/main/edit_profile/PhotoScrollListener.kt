package com.velrato.yammypremium.fragments.main.edit_profile

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Logs a private photo swipe once per finished swipe that lands on another photo. The last
 * reported position is kept in the fragment's lastItem, which starts at 0, so settling on the
 * first photo sends nothing.
 */
internal class PhotoScrollListener(private val outer: GetInfoCallbacks) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // With PagerSnapHelper attached, the last visible item at rest is the photo snapped to.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val position = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (outer.fragment.lastItem != position) {
                outer.fragment.sendPhotoSwipeEvent()
                outer.fragment.lastItem = position
            }
        }
    }
}
