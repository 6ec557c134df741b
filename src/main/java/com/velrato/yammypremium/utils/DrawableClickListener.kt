package com.velrato.yammypremium.utils

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * A touch listener for a TextView (an EditText in the login screens) that calls onDrawableClick
 * when a touch goes down on one of its compound drawables. Touches elsewhere are left to the view.
 */
abstract class DrawableClickListener(private val view: TextView, private val drawableIndex: Int) : View.OnTouchListener {

    companion object {
        private const val DRAWABLE_INDEX_RIGHT = 2
        /** Extra pixels around the drawable that still count as a tap on it. */
        private const val FUZZ = 10
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val drawable = view.compoundDrawables[drawableIndex]
            if (drawable != null && isOnDrawable(event.x.toInt(), event.y.toInt(), drawable.bounds))
                return onDrawableClick()
        }
        return false
    }

    /** Whether the touch at (x, y), in the view's coordinates, falls on the drawable. */
    protected abstract fun isOnDrawable(x: Int, y: Int, bounds: Rect): Boolean

    /** Returns true to consume the touch. */
    abstract fun onDrawableClick(): Boolean

    /** Reacts to the drawable at the end (right) of the view, e.g. a password-visibility icon. */
    abstract class RightDrawableClickListener(private val view: TextView) : DrawableClickListener(view, DRAWABLE_INDEX_RIGHT) {
        override fun isOnDrawable(x: Int, y: Int, bounds: Rect): Boolean {
            val right = view.width - view.paddingRight
            val left = right - bounds.width()
            val top = view.paddingTop
            val bottom = view.height - view.paddingBottom
            return x >= left - FUZZ && x <= right + FUZZ && y >= top - FUZZ && y <= bottom + FUZZ
        }
    }
}
