package com.velrato.yammypremium.cardform

/**
 * Called by CardForm when its pay button is tapped with the typed card.
 */
interface OnPayBtnClickListner {
    fun onClick(card: Card?)
}
