package com.velrato.yammypremium.view.cardstackview.internal

/**
 * Denotes the quadrants identifiers
 */
enum class Quadrant {
    /**
     * Screen y grows downward, so Bottom means touch y is greater than origin y.
     */
    TopLeft, TopRight, BottomLeft, BottomRight
}
