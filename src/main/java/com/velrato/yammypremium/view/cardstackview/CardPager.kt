package com.velrato.yammypremium.view.cardstackview

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velrato.yammypremium.view.cardstackview.internal.CardStackState
import com.velrato.yammypremium.view.cardstackview.internal.Quadrant
import com.velrato.yammypremium.view.cardstackview.internal.Util
import kotlin.math.abs

/**
 * A card stack built on ViewPager: a swipe to either side takes the top card away and shows the
 * next one, and the stack never goes back. A drag to the right is handed to the pager mirrored
 * around the point where it started, so the pager scrolls forward for both directions; virtualPos
 * keeps the real signed drag, so transformPage can send the card off to the side it was dragged to.
 */
open class CardPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Card events. positionOffsetPixels is negative while the top card goes left and positive while
     * it goes right. A drag on the last card (nothing under it) gives onCardQueueEnded instead of a
     * dismissal; a settle that stops short of the page it was heading for gives onCardFreezed.
     */
    interface OnCardChangeListener {
        fun onCardScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onCardDismissed(position: Int, right: Boolean)
        fun onCardQueueEnded(position: Int, right: Boolean)
        fun onCardFreezed(targetPage: Int, currentPage: Int)
        fun onCardScrollStateChanged(state: Int)
    }

    /**
     * Signed horizontal distance of the current (or last) drag from its start: > 0 right, < 0
     * left. It keeps its value while the pager settles and is reset on the next touch-down.
     */
    var virtualPos = 0f
        private set

    private val state = CardStackState()
    private var listener: OnCardChangeListener? = null
    private var right = false
    /** Page the pager was sent to by the last dismissal, until the scroll comes to rest. */
    private var pendingTarget = -1

    constructor(context: Context) : this(context, null)

    init {
        setPageTransformer(true) { page, position -> transformPage(page, position) }
        overScrollMode = View.OVER_SCROLL_NEVER
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                listener?.onCardScrolled(position, positionOffset,
                        if (right) positionOffsetPixels else -positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                if (position > state.topIndex) {
                    val dismissed = state.topIndex
                    state.topIndex = position
                    pendingTarget = position
                    listener?.onCardDismissed(dismissed, right)
                } else {
                    state.topIndex = position
                }
            }

            override fun onPageScrollStateChanged(scrollState: Int) {
                if (scrollState == SCROLL_STATE_IDLE && pendingTarget >= 0) {
                    val target = pendingTarget
                    pendingTarget = -1
                    // Stuck between cards while the target card still exists.
                    if (currentItem != target && target < (adapter?.count ?: 0)) {
                        listener?.onCardFreezed(target, currentItem)
                    }
                }
                listener?.onCardScrollStateChanged(scrollState)
            }
        })
    }

    fun setOnCardChangeListener(listener: OnCardChangeListener?) {
        this.listener = listener
    }

    /**
     * A new adapter starts a new stack at its first card.
     */
    override fun setAdapter(adapter: PagerAdapter?) {
        state.reset()
        pendingTarget = -1
        super.setAdapter(adapter)
        state.topIndex = currentItem
        state.isInitialized = adapter != null
    }

    /**
     * Default placement: the cards under the top one stay where they are, and the top card moves
     * to the side of the drag. position is the page's offset from the current page, as ViewPager
     * gives it (-1 the card gone left, 0 the top card, 1 the next card).
     */
    open fun transformPage(view: View?, position: Float) {
        if (view == null) return
        view.translationX = when {
            position > 0 -> -position * view.width
            position < 0 && virtualPos > 0 -> -2 * position * view.width
            else -> 0F
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                state.lastPoint = Point(ev.x.toInt(), ev.y.toInt())
                virtualPos = 0f
            }
            MotionEvent.ACTION_MOVE -> track(ev)
            MotionEvent.ACTION_UP -> {
                track(ev)
                onDragReleased()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val mirrored = mirror(ev)
        val result = super.onInterceptTouchEvent(mirrored)
        if (mirrored !== ev) mirrored.recycle()
        return result
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val mirrored = mirror(ev)
        val result = super.onTouchEvent(mirrored)
        if (mirrored !== ev) mirrored.recycle()
        return result
    }

    private fun track(ev: MotionEvent) {
        val origin = state.lastPoint ?: return
        virtualPos = ev.x - origin.x
        if (virtualPos != 0f) {
            val quadrant = Util.getQuadrant(origin.x.toFloat(), origin.y.toFloat(), ev.x, ev.y)
            right = quadrant == Quadrant.TopRight || quadrant == Quadrant.BottomRight
        }
    }

    /**
     * A right drag is given to the pager as the same drag to the left.
     */
    private fun mirror(ev: MotionEvent): MotionEvent {
        val origin = state.lastPoint ?: return ev
        val dx = ev.x - origin.x
        if (dx <= 0) return ev
        val copy = MotionEvent.obtain(ev)
        copy.offsetLocation(-2 * dx, 0f)
        return copy
    }

    /**
     * With no card under the top one the pager cannot move, so a drag of more than a quarter of
     * the card reports the end of the queue; on an empty stack it reports a freeze.
     */
    private fun onDragReleased() {
        if (abs(virtualPos) <= width / 4f) return
        val count = adapter?.count ?: 0
        if (count == 0) {
            listener?.onCardFreezed(currentItem + 1, currentItem)
        } else if (currentItem == count - 1) {
            listener?.onCardQueueEnded(currentItem, right)
        }
    }
}
