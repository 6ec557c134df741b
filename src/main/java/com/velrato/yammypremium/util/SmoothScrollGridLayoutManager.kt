/*
 * A grid layout manager whose smoothScrollToPosition uses its own scroller with a fixed speed of
 * 100 ms per inch, so the speed in pixels depends on screen density.
 */
package com.velrato.yammypremium.util

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SmoothScrollGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    private val millisecondsPreInch: Float = 100f

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = SmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private inner class SmoothScroller
        (context: Context) : LinearSmoothScroller(context) {

        // Takes the scroll direction from the grid, so the scroller knows which way the target
        // lies.
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? = this@SmoothScrollGridLayoutManager.computeScrollVectorForPosition(targetPosition)

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            displayMetrics?.let {
                // densityDpi is pixels per inch, so this gives milliseconds per pixel: at 420 dpi,
                // 100 / 420 ≈ 0.238 ms per pixel, and 1000 px take about 238 ms.
                return millisecondsPreInch / it.densityDpi
            }

            // Without display metrics, the default speed of LinearSmoothScroller applies.
            return super.calculateSpeedPerPixel(displayMetrics)
        }
    }
}
