/*
 * Holds the card stack's top index, last point and count, and its pagination and initialization
 * flags; reset puts every field back to its starting value.
 */
package com.velrato.yammypremium.view.cardstackview.internal

import android.graphics.Point

/**
 * Holds the internal state of the card stack
 */
class CardStackState {

    var topIndex: Int = 0
    var lastPoint: Point? = null
    var lastCount: Int = 0
    var isPaginationReserved = false
    var isInitialized = false

    fun reset() {
        this.topIndex = 0
        this.lastPoint = null
        this.lastCount = 0
        this.isPaginationReserved = false
        this.isInitialized = false
    }

}
