/*
 * Fades, rotates and shifts each card page by its position after the base transform, keeping
 * right-side pages stacked under the current one and hiding pages further away.
 */
package com.velrato.yammypremium.view.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.View

class CardMyPager : CardPager {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)

    override fun transformPage(view: View?, position: Float) {
        super.transformPage(view, position)
        val width = view!!.width
        if (position < -1) {
            view.alpha = 0F
            view.translationX = -width.toFloat() * 2
        } else if (position <= 0) { //[-1,0]
            view.alpha = 1F
            // The sign of virtualPos flips rotation and shift: at position -0.5, a positive value
            // gives 12.5 degrees and +1.2 widths, otherwise -12.5 degrees and -0.3 widths.
            if(this.virtualPos > 0) {
                view.rotation = 25 * (-position)
                view.translationX = -position * width.toFloat() * 1.2F * 2
            }
            else {
                view.rotation = 25 * position
                view.translationX = position * width.toFloat() * 1.2F / 2
            }
        } else if (position <= 1) { // (0,1]
            // At position 0.5, alpha is 0.5 and translationX is minus half a width, which cancels
            // the page's offset so it sits beneath.
            view.alpha = 1 - position
            view.translationX = -position * width.toFloat()
        } else { // (1,+Infinity]
            view.alpha = 0F
            view.translationX = -width.toFloat() * 2
        }
    }
}
