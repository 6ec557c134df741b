package com.velrato.yammypremium.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a single tap on a row of a RecyclerView with the row's view and adapter position.
 * Scrolls and flings are left to the list; a tap between rows reports nothing.
 */
class RecyclerItemClickListener(context: Context?, private val listener: OnItemClickListener?) :
    RecyclerView.OnItemTouchListener {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    })

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val childView = view.findChildViewUnder(e.x, e.y)
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            val position = view.getChildAdapterPosition(childView)
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(childView, position)
        }
        // Never takes the gesture away from the list, so it still scrolls.
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
