package com.velrato.yammypremium.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class VerticalViewPager : ViewPager {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {

        // The majority of the magic happens here
        setPageTransformer(true, VerticalPageTransformer())
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * Feeds every event to the pager's scrolling but returns false, so child views still receive
     * touches.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        onTouchEvent(event)
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(swapXY(event))
        swapXY(event)
        return false
    }

    /**
     * Swaps the X and Y coordinates of the event, scaled to the view's size, so vertical drags
     * drive the pager's horizontal scrolling. Calling it twice restores the original coordinates.
     */
    private fun swapXY(event: MotionEvent): MotionEvent {
        val w = width.toFloat()
        val h = height.toFloat()
        val newX = event.y / h * w
        val newY = event.x / w * h
        event.setLocation(newX, newY)
        return event
    }

    private inner class VerticalPageTransformer : ViewPager.PageTransformer {

        override fun transformPage(view: View, position: Float) {

            when {
                // Pages more than one page away from the current one are hidden.
                position < -1 ->view.alpha = 0f
                position <= 1 -> {
                    view.alpha = 1f

                    // Cancels the pager's own horizontal slide and shifts the page vertically
                    // instead, e.g. position 0.5 on a 1080x1920 page gives translationX -540 and
                    // translationY 960.
                    view.translationX = view.width * -position
                    view.translationY = position * view.height
                }
                else -> view.alpha = 0f
            }
        }
    }
}
