package com.velrato.yammypremium.fragments.main.edit_profile

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps horizontal photo swipes from being taken over by the parent scroll view. It never
 * intercepts a touch itself, so the swipes still reach the list.
 */
internal class PhotoTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // The parent resets the disallow request on each new gesture, so it is sent again for
        // every event.
        rv.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
